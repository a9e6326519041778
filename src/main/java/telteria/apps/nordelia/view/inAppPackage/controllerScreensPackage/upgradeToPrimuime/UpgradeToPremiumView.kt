/*
 * Shows the premium upgrade screen in one of two modes chosen by the "isZain" fragment argument.
 * In isZain mode it loads package prices and requests a verification code. Otherwise it starts a
 * subscription purchase through the activity's billing manager. In isZain mode, tapping a duration
 * stores `cycle`, and the sendVerificationResult observer opens ZainVerificationFragment with it;
 * that fragment's onDone callback then posts UpgradeToPremiumEvent. In the purchase mode, a
 * successful purchase (or error code 7) syncs with the backend, marks the app paid, pops the
 * screen and posts the same event. While started, this fragment is registered on EventBus, and its
 * subscriber pops the screen when the event arrives.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.anjlab.android.iab.v3.TransactionDetails

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.billingUtils.BillingInterface
import telteria.apps.nordelia.utils.billingUtils.BillingProduct
import telteria.apps.nordelia.utils.dialogs.ZainOptionsDialogFragment
import telteria.apps.nordelia.utils.generalUtils.KeyboardUtils
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.ZainVerificationFragment

import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.models.ApiResult

@ALayoutableView(layoutId = R.layout.payment_screen)
class UpgradeToPremiumView :BaseView(),
    ZainVerificationFragment.VerificationDoneInterface {

    /**
     * Filled by the packagesResult observer and read by index 0, 1 and 3, so a non-null result
     * must hold at least four entries.
     */
    var packagesList: ArrayList<String>? = null
    /**
     * Lazy, so the arguments bundle is read on first access only; arguments must be set before
     * onViewCreated, or the `!!` throws.
     */
    private val isZain by lazy {
        arguments!!.getBoolean("isZain")
    }
    /**
     * Duration code handed to ZainVerificationFragment as "cycle": "1" for zain_duration1, "7" for
     * zain_duration2. Each tap overwrites it before requesting a code, so the observer forwards
     * the latest choice.
     */
    var cycle : String = "7"
    /**
     * ViewModelProviders.of(this) scopes the ViewModel to this fragment, so every call returns the
     * same instance and the observers see the results of getPackages and getVerificationCode.
     */
    fun getViewModel():UpgradeToPremiumViewModel{
        return ViewModelProviders.of(this).get(UpgradeToPremiumViewModel::class.java)
    }
    /**
     * Adds one calendar month to the current time before formatting; Calendar clamps the day, so a
     * date on the 31st lands on the last day of a shorter following month.
     */
    private fun getNextSubScriptionDate(): String{
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA)

        val cal = Calendar.getInstance()
        cal.add(Calendar.MONTH, 1)

        return dateFormat.format(cal.time)
    }
    /**
     * Reached through the static ZainVerificationFragment.verificationInterface set in the
     * sendVerificationResult observer. Handler() uses the current thread's looper, and the event
     * is posted after 100 ms.
     */
    override fun onDone() {
        Handler().postDelayed({
            EventBus.getDefault().post(UpgradeToPremiumEvent())
        }, 100)
    }

    override fun onStart() {
        super.onStart()
        try {
            // Registering in onStart and unregistering in onStop means isNeedRefersh only fires
            // while the screen is started; exceptions such as a repeated registration are caught
            // and printed.
            EventBus.getDefault().register(this@UpgradeToPremiumView)
        }catch (e :Exception){e.printStackTrace()}
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this@UpgradeToPremiumView)

        }catch (e :Exception){e.printStackTrace()}
    }

    /**
     * Delivered on the main thread, so it can call onBackPressed directly to close this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefersh(upgradeToPremiumEvent: UpgradeToPremiumEvent) {
        try {
            activity!!.onBackPressed()
        }catch (e :Exception){e.printStackTrace()}
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.close_view).setOnClickListener {
            activity!!.onBackPressed()
        }
        // Reports the upgrade source label to StatisticsManager before any other setup.
        if (isZain) {
            StatisticsManager.onUpgradeToPrimuime("Zain Iraq",activity!!)
        } else {
            StatisticsManager.onUpgradeToPrimuime("Google Play",activity!!)
        }
        // Loading labels are shown and packages requested in both modes, but only isZain mode
        // attaches the observer that replaces them.
        view.findViewById<CustomTextViewBold>(R.id.loadingForMonthly).setVisibility(View.VISIBLE)
        view.findViewById<CustomTextViewBold>(R.id.loadingForDaily).setVisibility(View.VISIBLE)
        getViewModel().getPackages(activity!!)
        view.findViewById<TextView>(R.id.txt_seeAll).setAllCaps(false)
        // HtmlCompat with flag 0 (legacy mode) renders the text underlined.
        view.findViewById<TextView>(R.id.txt_seeAll).text = HtmlCompat.fromHtml("<u>مشاهدة الشروط والأحكام</u>",0)
        view.findViewById<TextView>(R.id.txt_seeAll).setTypeface(Typeface.createFromAsset(context!!.getAssets(), "DroidKufi-Regular.ttf"), Typeface.BOLD)
        view.findViewById<TextView>(R.id.txt_seeAll).setOnClickListener {
            // Reveals the terms layout first, so its x/y are then used as the scroll target within
            // the ScrollView.
            view.findViewById<ConstraintLayout>(R.id.terms_and_conditions_layout).setVisibility(View.VISIBLE)
            val x = view.findViewById<ConstraintLayout>(R.id.terms_and_conditions_layout).x.toInt()
            val y = view.findViewById<ConstraintLayout>(R.id.terms_and_conditions_layout).y.toInt()
            view.findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(x,y)
        }
        // isZain mode hides the Play section and the upgrade button layout, shows the two duration
        // options, and clears the Play price fields.
        if (isZain){
            view.findViewById<ImageView>(R.id.zainIcon).setVisibility(View.VISIBLE)
            view.findViewById<ConstraintLayout>(R.id.upgrade_to_premiumLayout).setVisibility(View.GONE)
            view.findViewById<ConstraintLayout>(R.id.zain_duration1).setVisibility(View.VISIBLE)
            view.findViewById<ConstraintLayout>(R.id.zain_duration2).setVisibility(View.VISIBLE)
            view.findViewById<CustomTextView>(R.id.moreDetailes1).setVisibility(View.VISIBLE)
            view.findViewById<CustomTextView>(R.id.willSendText).setVisibility(View.VISIBLE)
            view.findViewById<ConstraintLayout>(R.id.googlePlayDetailsSection).setVisibility(View.GONE)
            view.findViewById<CustomTextView>(R.id.moreDetailes).setText("")
            view.findViewById<CustomTextViewBold>(R.id.txt_price).setText("")
            view.findViewById<CustomTextView>(R.id.period).setText("")

            // Api Observables
            initPackagesObservers()
        }else{
            // The purchase mode is the mirror image: the Play details and upgrade layout are shown
            // and every isZain-only view is hidden.
            view.findViewById<ConstraintLayout>(R.id.googlePlayDetailsSection).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.zainIcon).setVisibility(View.GONE)
            view.findViewById<ConstraintLayout>(R.id.upgrade_to_premiumLayout).setVisibility(View.VISIBLE)
            view.findViewById<ConstraintLayout>(R.id.zain_duration1).setVisibility(View.GONE)
            view.findViewById<ConstraintLayout>(R.id.zain_duration2).setVisibility(View.GONE)
            view.findViewById<CustomTextView>(R.id.moreDetailes1).setVisibility(View.GONE)
            view.findViewById<CustomTextView>(R.id.willSendText).setVisibility(View.GONE)


        }
        view.findViewById<CustomTextView>(R.id.upgrade_to_premium).apply {
            this?.setOnClickListener {
                System.out.println("UpgradeToPremiumView.onViewCreated : clicked")
                onUpgradeButtonClicked()
            }
        }
        // Setting `cycle` before getVerificationCode matters, because the sendVerificationResult
        // observer reads it when the code request succeeds.
        requireView().findViewById<ConstraintLayout>(R.id.zain_duration2).setOnClickListener {
            System.out.println("UpgradeToPremiumView.onViewCreated")
            cycle="7"
            getViewModel().getVerificationCode(activity!!)
        }
        requireView().findViewById<ConstraintLayout>(R.id.zain_duration1).setOnClickListener {
            System.out.println("UpgradeToPremiumView.onViewCreated : 1")
            cycle="1"
            getViewModel().getVerificationCode(activity!!)
        }
    }
    private fun initPackagesObservers() {

        // A non-null value fills both prices. A null value shows an unavailable message and turns
        // both loading labels into retry buttons that call getPackages again.
        getViewModel().packagesResult.observe(this,object : Observer<ApiResult<ArrayList<String>>>{
            override fun onChanged(result: ApiResult<ArrayList<String>>) {
                if (getViewModel().packagesResult.value != null) {
                    packagesList = getViewModel().packagesResult.value!!.result
                    (view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly)).text = ""
                    (view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily)).text = ""
                    (view!!.findViewById<CustomTextViewBold>(R.id.txt_price1)).text = packagesList!![3] + " "+ packagesList!![0]
                    view!!.findViewById<CustomTextView>(R.id.period1).text = "اليوم"
                    (view!!.findViewById<CustomTextViewBold>(R.id.txt_price2)).text = packagesList!![3] + " "+ packagesList!![1]
                    view!!.findViewById<CustomTextView>(R.id.period2).text = "الأسبوع"

                    // Hiding the labels and replacing their listeners with empty ones stops a
                    // retry listener from a previous failure from reloading prices.
                    view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly).setVisibility(View.GONE)
                    view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily).setVisibility(View.GONE)
                    view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly).setOnClickListener {
                    }
                    view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily).setOnClickListener {

                    }
                }
                else {
                    (view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly)).setVisibility(View.VISIBLE)
                    (view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily)).setVisibility(View.VISIBLE)
                    (view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly)).setText("الأسعار غير متوافرة")
                    (view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily)).setText("الأسعار غير متوافرة")

                    // Either label retries: both show a loading text, then getPackages runs, and
                    // its next result re-enters this observer.
                    view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily).setOnClickListener {
                        view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly).setText("جاري التحميل..")
                        view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily).setText("جاري التحميل..")
                        getViewModel().getPackages(activity!!)
                    }
                    view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly).setOnClickListener {
                        view!!.findViewById<CustomTextViewBold>(R.id.loadingForMonthly).setText("جاري التحميل..")
                        view!!.findViewById<CustomTextViewBold>(R.id.loadingForDaily).setText("جاري التحميل..")
                        getViewModel().getPackages(activity!!)
                    }

                }

            }
        })

        // Opens verification only when the result string equals "success" ignoring case; any other
        // outcome falls through to the error alert below.
        getViewModel().sendVerificationResult.observe(this,object : Observer<ApiResult<String>>{
            override fun onChanged(result: ApiResult<String>) {
                if (getViewModel().sendVerificationResult.value != null && getViewModel().sendVerificationResult.value!!.result != null) {
                    if ("success".equals(getViewModel().sendVerificationResult.value!!.result,ignoreCase = true)) {
                        val params = Bundle()
                        params.putString("cycle",cycle)
                        // The keyboard is hidden before ZainVerificationFragment is pushed with
                        // the chosen cycle in its arguments.
                        KeyboardUtils.hideSoftKeyboard(context!! as Activity)
                        BaseActivity.manager!!.addFragment(ZainVerificationFragment().javaClass,params)
                        // This view becomes the static callback target so ZainVerificationFragment
                        // can call onDone when verification finishes.
                        ZainVerificationFragment.verificationInterface = this@UpgradeToPremiumView
                        return
                    }
                }
                // Runs only when the result was not "success" and an error is present; the error
                // is translated before being shown in a red alert.
                getViewModel().sendVerificationResult.value?.error?.let {
                    GeneralUtils.alert(context as Activity, TranslationUtils.getErrorTranslation(getViewModel().sendVerificationResult.value?.error!!),R.color.alertred).show()
                }

            }
        })
    }
    /**
     * Passes the cached profile's user id as the last subscribe argument; it is null when no
     * profile is cached.
     */
    private fun onUpgradeButtonClicked() {
        val profile = CachingUtils.getProfile(activity!!)
        val email = profile?.user?.id

        val billingManager = (activity as BaseActivity).billingManager
        // Describes the single subscription product bought here; the billing manager reports the
        // outcome through the BillingInterface callbacks below.
        val monthSubs = BillingProduct("telteria.apps.nordelia.premium_subscription", "Upgrade to premium plan", true)
        billingManager?.subscribe(object : BillingInterface {
            // Only this success overload triggers the backend sync; the overload without
            // transaction details just logs.
            override fun onPurchaseSuccess(productId: String, transactionDetails: TransactionDetails?) {
                System.out.println("payment: ProfileView.onPurchaseSuccess")
                syncWithTheBackEnd()
            }

            override fun onPurchaseSuccess(productId: String) {
                System.out.println("payment: ProfileView.onPurchaseSuccess")
            }

            override fun onPurchaseUnSuccessful(errorCode: Int, exception: Throwable?) {
                System.out.println("payment: ProfileView.onPurchaseUnSuccessful")
                if (exception != null) {
                    (exception as java.lang.Throwable).printStackTrace()

                } else {
                    println("payment: ProfileView.onPurchaseUnSuccessful Exception is null")
                }
                // Error code 7 is treated as an existing subscription: a toast is shown and the
                // backend is synced as if the purchase had succeeded.
                if (errorCode == 7) {
                    Toast.makeText(context, "Already subscribed",Toast.LENGTH_SHORT).show()
                    syncWithTheBackEnd()
                }
                println("payment: ProfileView.onPurchaseUnSuccessful :  error Code = $errorCode")
            }

            override fun notInitialized() {
                println("payment: ProfileView.notInitialized")
            }

            override fun error(e: Exception) {
                println("payment: ProfileView.error")
                e.printStackTrace()
            }

            override fun unknownError(error: String, productId: String?) {
                println("payment: ProfileView.unknownError")
            }
        }, monthSubs, email )
    }

    /**
     * Sends the subscription with the next-renewal date from getNextSubScriptionDate. On success
     * it saves the payment flag, sets TelteriaApplication.isPaid, pops this screen, and posts
     * UpgradeToPremiumEvent 100 ms later for any subscribers still registered.
     */
    private fun syncWithTheBackEnd() {
        BillingHelperConnection.sendSubscriptionToTheBackend(getNextSubScriptionDate(), activity!!, 0, false, object : BillingHelperConnection.OnSyncDoneListener {
            override fun onSuccess() {
                System.out.println("UpgradeToPremiumView.onSuccess")
                SharedPreferencesUtils.getInstance().savePayment(true, activity!!)
                TelteriaApplication.isPaid = true
                activity!!.onBackPressed()
                Handler().postDelayed(Runnable {  EventBus.getDefault().post(UpgradeToPremiumEvent()) },100)
            }

            override fun onError(error: String?) {
                System.out.println("UpgradeToPremiumView.onError")
            }
        }, "")
    }
    /**
     * Clears the static isZainDialogShown flag before the default back handling runs.
     */
    override fun onBack(): Boolean {
        ZainOptionsDialogFragment.isZainDialogShown = false
        return super.onBack()
    }
}
