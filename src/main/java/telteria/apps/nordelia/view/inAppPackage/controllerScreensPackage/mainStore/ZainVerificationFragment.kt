/*
 * Lets the user type a four-digit code into a Pinview and submit it, together with the "cycle"
 * argument, through UpgradeToPremiumViewModel. The confirm button is enabled only while exactly
 * four characters are entered. Two LiveData observers handle the view model's replies.
 * sendVerificationResult reports a requested code resend. A successful VerifyResult asks
 * BillingHelperConnection for the user's subscription state. Whichever of the three outcomes that
 * call reports, the fragment notifies the static verificationInterface, posts an
 * UpgradeToPremiumEvent on EventBus and leaves with onBackPressed.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.goodiebag.pinview.Pinview
import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.ScreenUtil
import telteria.apps.nordelia.utils.generalUtils.KeyboardUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.BillingHelperConnection
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumViewModel
import nordelia.telteria.net.service.store.TranslationUtils
import org.greenrobot.eventbus.EventBus

/**
 * Every view lookup goes through requireView(), so init must only run once the view is created,
 * which onViewCreated guarantees.
 */
class ZainVerificationFragment : BaseView() {
    /**
     * Called after the subscription check finishes, whether the user turns out subscribed, not
     * subscribed, or the check fails.
     */
    interface VerificationDoneInterface {
        fun onDone()
    }

     companion object{
        /**
         * Static, so it is shared by every instance of this fragment and outlives any one of them.
         * The caller must set it before the code is verified. When it is null, completion is only
         * logged and no callback runs.
         */
        var verificationInterface: VerificationDoneInterface? = null
    }

    /**
     * Read lazily, first when a code is submitted. arguments!! throws if the fragment was created
     * without a bundle, and the cast throws if "cycle" is not a String.
     */
    private val cycle: String by lazy {
        arguments!!.getSerializable("cycle") as String
    }

    /**
     * The getter runs on each access, but ViewModelProviders.of(this) returns the same instance
     * scoped to this fragment. The calls made here and the LiveData observed here therefore share
     * one view model.
     */
    val viewModel: UpgradeToPremiumViewModel
        get() = ViewModelProviders.of(this).get(UpgradeToPremiumViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_zain_verification,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }


    private fun init(){
      // Starts the one-minute resend lockout as soon as the screen opens.
      showAndHideResendVerfication()
       requireView().findViewById<Pinview>(R.id.pinview).setPinViewEventListener(object :Pinview.PinViewEventListener{
            override fun onDataEntered(pinview: Pinview, fromUser: Boolean) {
                // Re-evaluated each time the listener fires. For example, 3 characters leave the
                // confirm button disabled at alpha 0.5, and 4 enable it at alpha 1.0. The keyboard
                // is hidden in either case.
                if (requireView().findViewById<Pinview>(R.id.pinview).value.length == 4) {

                    requireView().findViewById<CustomTextView>(R.id.confirmation_code).isEnabled = true
                    requireView().findViewById<CustomTextView>(R.id.confirmation_code).alpha = 1.0F
                } else {
                    requireView().findViewById<CustomTextView>(R.id.confirmation_code).isEnabled = false
                    requireView().findViewById<CustomTextView>(R.id.confirmation_code).alpha = 0.5F
                }
                KeyboardUtils.hideSoftKeyboard(this@ZainVerificationFragment.context!! as Activity)
            }

        })


        requireView().findViewById<CustomTextView>(R.id.resendCode).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Each resend restarts the lockout. The loader shown next is dismissed by the
                // sendVerificationResult observer.
                showAndHideResendVerfication()
                ScreenUtil.showLoader(  activity!!)
                viewModel.getVerificationCode(activity!!)
            }
        })


        requireView().findViewById<ImageView>(R.id.back)?.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<CustomTextView>(R.id.confirmation_code).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Checked again at click time, so only a four-character code is ever sent. The
                // lazy cycle argument is first read inside this call.
                if (requireView().findViewById<Pinview>(R.id.pinview).value.length == 4) {

                    viewModel.sendVerificationCode(this@ZainVerificationFragment.activity!!,this@ZainVerificationFragment.cycle,requireView().findViewById<Pinview>(R.id.pinview).value.toString())
                }
            }
        })

        viewModel.sendVerificationResult.observe(this, Observer{
            // Dismisses the loader from a resend first. A non-null result takes precedence over
            // error, and when both are null nothing is shown.
            ScreenUtil.dismissLoader()
            if(this@ZainVerificationFragment.viewModel.sendVerificationResult.value?.result != null){
                GeneralUtils.alert(this@ZainVerificationFragment.context as Activity, "تم إعادة إرسال رمز التأكيد", R.color.colorAccent).show()
            }else
                if(this@ZainVerificationFragment.viewModel.sendVerificationResult.value?.error != null){
                    // error!! holds because the enclosing branch already checked it for null.
                    val message = TranslationUtils.getErrorTranslation(this@ZainVerificationFragment.viewModel.sendVerificationResult.value?.error!!)
                    GeneralUtils.alert(this@ZainVerificationFragment.context as Activity, message, R.color.alertred).show()
                }
            })

        viewModel.VerifyResult.observe(this, Observer{
            // Success branch: checks the subscription state. Failure branch: dismisses the loader
            // and shows an alert.
            if(this@ZainVerificationFragment.viewModel.VerifyResult.value?.result != null) {
                viewModel.VerifyResult.value?.result

                // This loader is dismissed as the first step of each of the three callbacks below.
                ScreenUtil.showLoader(  activity!!)
                BillingHelperConnection.getUserSubscription(
                    activity!!,
                    0,
                    object : BillingHelperConnection.OnGettingSubscriptionDetails {
                        override fun onAlreadySubscribed() {
                            ScreenUtil.dismissLoader()
                          println("ZainVerificationFragment.onAlreadySubscribed : Already onAlreadySubscribed")
                            // isPaid is set to true only here. The not-subscribed and error paths
                            // leave it unchanged.
                            TelteriaApplication.isPaid = true

                            if (verificationInterface != null) {
                                verificationInterface?.onDone()
                            } else {
                                println("ZainVerificationFragment.onAlreadySubscribed : interface not found")
                            }

                            // The event is queued on the Handler's looper 100 ms later, so it is
                            // delivered after this callback, including the onBackPressed call
                            // below, has returned.
                            Handler().postDelayed({
                                EventBus.getDefault().post(UpgradeToPremiumEvent())
                            }, 100L)
                            activity!!.onBackPressed()
                        }

                        // Same teardown as onAlreadySubscribed: callback, delayed event and back
                        // navigation. It also shows a long toast and leaves isPaid untouched.
                        override fun onNotSubscribed() {
                            ScreenUtil.dismissLoader()
                            println("ZainVerificationFragment.onAlreadySubscribed :  onNotSubscribed")
                            Toast.makeText(
                                activity,
                                "لم يتم التسجيل",
                                Toast.LENGTH_LONG
                            ).show()
                            if (verificationInterface != null) {
                                verificationInterface?.onDone()
                            } else {
                                println("ZainVerificationFragment.onAlreadySubscribed : interface not found")
                            }
                            Handler().postDelayed({
                                EventBus.getDefault().post(UpgradeToPremiumEvent())
                            }, 100L)
                            activity!!.onBackPressed()
                        }

                        // Teardown matches the other two outcomes, with a different toast text.
                        override fun onError(errorString: String?) {
                            ScreenUtil.dismissLoader()
                            println("ZainVerificationFragment.onAlreadySubscribed :  onError")
                            Toast.makeText(
                                activity,
                                "لقد حدث خطأ أثناء تحديث الموسوعة, يرجى المحاولة لاحقا",
                                Toast.LENGTH_LONG
                            ).show()
                            if (verificationInterface != null) {
                                verificationInterface?.onDone()
                            } else {
                                println("ZainVerificationFragment.onAlreadySubscribed : interface not found")
                            }
                            Handler().postDelayed({
                                EventBus.getDefault().post(UpgradeToPremiumEvent())
                            }, 100L)
                            activity!!.onBackPressed()
                        }
                    },
                    ""
                )
            }else{
                ScreenUtil.dismissLoader()
                println("ZainVerificationFragment.init: Error accurned")
                // value!! assumes the LiveData holds a value, which it does whenever this observer
                // is triggered by a posted value.
                if(this@ZainVerificationFragment.viewModel.VerifyResult.value!!.error != null){
                    val message = TranslationUtils.getErrorTranslation(this@ZainVerificationFragment.viewModel.VerifyResult.value!!.error!!)
                    // The check runs on the translated text. Any message containing "Failed
                    // Subscription" is replaced by the same generic alert used when no error is
                    // present. Every other message is shown as translated.
                    if(message.contains("Failed Subscription")){
                        GeneralUtils.alert(this@ZainVerificationFragment.context as Activity, "لقد حدث خطأ يرجى المحاولة لاحقاً", R.color.alertred).show()
                    }else{
                        GeneralUtils.alert(this@ZainVerificationFragment.context as Activity, message, R.color.alertred).show()
                    }
                }else{

                    // Reached when VerifyResult carries neither a result nor an error.
                    GeneralUtils.alert(this@ZainVerificationFragment.context as Activity, "لقد حدث خطأ يرجى المحاولة لاحقاً", R.color.alertred).show()
                }
            }

        })

    }

    // Hides the resend button and shows it again after one minute
    fun showAndHideResendVerfication(){
        requireView().findViewById<CustomTextView>(R.id.resendCode).visibility = View.GONE
        // 1000*60 is 60000 ms. The delayed action looks the view up again through view?., so if
        // the fragment's view is gone by then, nothing happens.
        requireView().findViewById<CustomTextView>(R.id.resendCode)?.postDelayed({
            view?.findViewById<CustomTextView>(R.id.resendCode)?.visibility = View.VISIBLE
        },1000*60)
    }

}
