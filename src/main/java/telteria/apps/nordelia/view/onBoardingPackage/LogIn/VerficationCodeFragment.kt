/*
 * Lets a user enter a four-character code sent to their phone and submits it either to log in or
 * to confirm a changed mobile number, depending on the screenType argument. The code, phone and
 * screenType values are read lazily from the fragment's arguments. Once the view exists, init
 * wires up the pin view and the confirm, back and resend controls. The confirm button's look and
 * enabled state follow the pin length through showAndDisabledButton. Resend asks the login view
 * model for a new code and hides itself for a minute.
 */
package telteria.apps.nordelia.view.onBoardingPackage.LogIn

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.goodiebag.pinview.Pinview

import kotlinx.android.synthetic.main.fragment_verficy_code.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.customViews.OnOtpCompletionListener
import telteria.apps.nordelia.utils.generalUtils.KeyboardUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.ProfileCreationViewModel

import nordelia.telteria.net.service.store.response.VerficationResponse
import nordelia.telteria.net.service.store.response.VerifyResponse

import org.greenrobot.eventbus.EventBus

class VerficationCodeFragment : BaseView(), OnOtpCompletionListener {

    /**
     * Built on first use with the hosting activity as its context, so it must not be touched
     * before the fragment is attached.
     */
    private val viewModel by lazy {
        LoginViewModel(
            activity as Context
        )
    }
    /**
     * The fragment must be created with arguments holding code and phone as Strings; a missing
     * bundle or missing key throws here.
     */
    private val code by lazy { arguments!!.getSerializable("code") as String }
    private val phone by lazy { arguments!!.getSerializable("phone") as String }
    private val screenType by lazy { arguments!!.getSerializable("screenType") as String? }

    override fun onOtpCompleted(otp: String?) {
        Toast.makeText(context, "OnOtpCompletionListener called", Toast.LENGTH_SHORT).show()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        return inflater.inflate(
            R.layout.fragment_verficy_code, container,
            false
        )
    }

    private fun getUserViewModel(): ProfileCreationViewModel {
        return ViewModelProviders.of(this).get(ProfileCreationViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Dialling code and number are joined with no separator, e.g. code "44" and phone "7700"
        // give "+447700".
        val mobileNo = "+" + code + phone

        // Until the pin changes, the button only gets the disabled background.
        view!!.confirmation_code.background = ContextCompat.getDrawable(context!!, R.drawable.disabled_background)

        view!!.pinview.setPinViewEventListener(object : Pinview.PinViewEventListener{
            override fun onDataEntered(pinview: Pinview?, fromUser: Boolean) {
                // After each entry the button is restyled for the current length and the keyboard
                // is hidden; this needs the context to be an Activity.
                showAndDisabledButton(pinview!!.value.length)
                KeyboardUtils.hideSoftKeyboard(context!! as Activity)
            }
        })

        showAndHideResendVerfication()

        view!!.confirmation_code.setOnClickListener {
            // Lengths other than four do nothing.
            if (view!!.pinview.value.length == 4) {

                // The change-mobile path sends phone and code separately. On success it leaves the
                // screen and posts a refresh event whose number is formatted as "+code phone",
                // with a space.
                if (screenType != null && screenType == "ChangeMobile") {
                    viewModel.changeMobile(phone, code, view!!.pinview.value.toString(),
                            object : VerficationInterface<VerficationResponse> {
                                override fun onSuccess(response: VerficationResponse) {
                                    activity?.onBackPressed()
                                    val need =  isNeedRefresh()
                                    need.phoneNumber = "+$code $phone"
                                    EventBus.getDefault().post(need)

                                }
                            })
                } else {
                    // The login path sends the joined number; no result is handled here.
                    viewModel.logInByMobileVerfication(mobileNo, view!!.pinview.value.toString())
                }


            }
        }

        view!!.confirmation_code.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Re-applies the length rule whenever the button gains or loses focus.
                showAndDisabledButton(view!!.pinview.value.length)
            }

        })

        view!!.back?.setOnClickListener {
            activity?.onBackPressed()
        }

        view!!.resendCode.setOnClickListener {
            // On a successful resend the button is hidden again, which restarts the one-minute
            // wait.
            viewModel.logInByMobile(phone, code, object : VerficationInterface<VerifyResponse> {
                override fun onSuccess(response: VerifyResponse) {
                   showAndHideResendVerfication()
                }


            })
        }

        if (screenType != null && screenType == "ChangeMobile") {
            view!!.info_msg.text = getString(R.string.change_mobile_number)
        } else {
            view!!.info_msg.text = getString(R.string.login_with_mobile_number)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Requires the fragment to still have an Activity context when it is destroyed.
        KeyboardUtils.hideSoftKeyboard(context!! as Activity)
    }

    // Hides the resend button and shows it again after one minute
    fun showAndHideResendVerfication() {
        view!!.resendCode.visibility = View.GONE
        // The safe calls let the delayed restore skip quietly if the view is gone by then.
        view?.resendCode?.postDelayed({
            view?.resendCode?.visibility = View.VISIBLE
        }, 60000)
    }

    fun showAndDisabledButton(painValueCount: Int) {
        // Exactly four enables the button with the gradient background. Any other count, e.g. 3,
        // disables it with the disabled background.
        if (painValueCount == 4) {
            view!!.confirmation_code.background = ContextCompat.getDrawable(context!!, R.drawable.gradient_log_in_background)
            view!!.confirmation_code.isEnabled = true
        } else {
            view!!.confirmation_code.background = ContextCompat.getDrawable(context!!, R.drawable.disabled_background)
            view!!.confirmation_code.isEnabled = false
        }
    }
}
