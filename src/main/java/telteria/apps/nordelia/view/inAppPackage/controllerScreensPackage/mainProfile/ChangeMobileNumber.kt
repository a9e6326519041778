/*
 * Lets the user replace their mobile number. The screen is prefilled from a "phone" argument made
 * of a country code, a space and the number. The submit button stays disabled while the field and
 * the country picker still match that original pair. On submit, valdite checks the length and
 * either shows an error on the custom field or asks LoginViewModel to send the number; on success,
 * OpenVerfication pushes VerficationCodeFragment with screenType "ChangeMobile". While the
 * fragment is started it is registered on the default EventBus, and an isNeedRefresh event makes
 * it go back.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.facebook.CallbackManager
import com.hbb20.CountryCodePicker

import kotlinx.android.synthetic.main.fragment_change_mobile.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.utils.generalUtils.KeyboardUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.VerficationCodeFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.VerficationInterface

import nordelia.telteria.net.service.store.response.VerifyResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangeMobileNumber : BaseView() {
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Read lazily on first use in init, so the fragment must be created with an arguments bundle
     * holding a "phone" entry.
     */
    private val phoneNumber: String by lazy { arguments!!.getSerializable("phone") as String }
    private val viewModel: LoginViewModel by lazy { LoginViewModel(activity!!) }
    /**
     * code and phone hold the original values from the argument and are the baseline that
     * checkCurrentPhone compares against; they stay null if the argument is blank.
     */
    private var code: String? = null
    private var phone: String? = null
    /**
     * The country code currently chosen in the picker, starting as the original code, so the
     * button starts disabled when nothing has changed.
     */
    var selectedCode: String? = null;
    var errorIcon: ImageView? = null
    /**
     * Kept so that each submit can remove the watcher added by the previous submit before adding a
     * new one.
     */
    private var submitWatcher: TextWatcher? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    private fun init(view: View) {
        // The phone argument holds the country code and the number separated by a space
        if (!phoneNumber.isBlank() && phoneNumber.split(" ").size > 0) {
            // For example, "20 1001234567" gives code "20" and phone "1001234567".
            code = phoneNumber.split(" ")[0]
            phone = phoneNumber.split(" ")[1]
        }
        errorIcon = view.findViewById(R.id.error_icon)

        if (phone != null)
            phoneNo.editText.setText(phone)

        if (code != null) {
            selectedCode = code
            // The code string is parsed as a numeric calling code, so "20" becomes 20, and the
            // picker is then reset to show that country.
            phone_picker.setDefaultCountryUsingPhoneCode(code!!.toInt())
            phone_picker.resetToDefaultCountry()
        } else {
            // Without an original code, the picker detects the country itself and leaves out the
            // "il" entry.
            phone_picker.setAutoDetectedCountry(true)
            phone_picker.changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
            phone_picker.setExcludedCountries("il")
        }
        // Caps input at 10 characters, so the upper length bound in valdite can never be reached
        // from typing.
        phoneNo.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        phoneNo.editText.setSelection(0)

        // Applied in both branches, since the Arabic setting above runs only when no code was
        // passed.
        phone_picker.changeDefaultLanguage(CountryCodePicker.Language.ARABIC)

        tv_log_in.setOnClickListener {
            valdite()
        }
        back?.setOnClickListener {
            activity?.onBackPressed()
        }
        phone_picker.setOnCountryChangeListener {
            selectedCode = phone_picker.selectedCountryCode
            checkCurrentPhone()
        }
        // Any edit clears a shown error once text exists and re-evaluates whether the number
        // differs from the original.
        phoneNo.editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty())
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).hideErrorIcon(errorIcon!!)
                checkCurrentPhone()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Sets the initial button state after the field and the picker have been filled.
        checkCurrentPhone()

    }

    fun valdite() {
        val code = phone_picker.selectedCountryCode
        val CountryIso = phone_picker.selectedCountryNameCode
        val mobileNumber = phoneNo.editText.text.toString()
        // Without this removal, repeated taps would stack identical watchers on the field.
        submitWatcher?.let { phoneNo.editText.removeTextChangedListener(it) }
        submitWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty())
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).hideErrorIcon(errorIcon!!)
                checkCurrentPhone()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        }
        submitWatcher?.let { phoneNo.editText.addTextChangedListener(it) }
        // Accepts lengths 4 to 11: "0512" is sent, "123" gets the invalid-number message, and an
        // empty field gets the empty-number message.
        if (!mobileNumber.isNullOrEmpty() && mobileNumber!!.length > 3 && mobileNumber.length < 12) {
            viewModel.logInByMobile(mobileNumber, code, object : VerficationInterface<VerifyResponse> {
                override fun onSuccess(response: VerifyResponse) {

                    // Only the success path is handled here, which passes the number, the code and
                    // the country ISO on to the verification screen.
                    OpenVerfication(mobileNumber, code, CountryIso)

                }
            })
        } else if (mobileNumber.isNullOrEmpty() || mobileNumber.length == 0)
            requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).setErrorIcon(
                    getString(R.string.erorr_msg_empty_phone),
                    errorIcon!!
            )
        else
            requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).setErrorIcon(
                    getString(R.string.error_msg_invild_phone),
                    errorIcon!!
            )
    }

    fun OpenVerfication(mobile: String, code: String, iso: String) {
        val bundle = Bundle()
        bundle.putSerializable("code", code)
        bundle.putSerializable("phone", mobile)
        bundle.putSerializable("screenType", "ChangeMobile")

        // The ISO name code of the selected country is cached before the verification screen
        // opens.
        CachingUtils.saveCountry(requireContext(), iso)
        KeyboardUtils.hideSoftKeyboard(requireContext() as Activity)

        BaseActivity.manager!!.addFragment(VerficationCodeFragment()::class.java, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the Facebook CallbackManager created with the fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data)

    }


    fun checkCurrentPhone() {
        // Disables the button only when both the typed number and the selected code equal the
        // originals. If phone is null, equals is false and the button stays enabled.
        if (requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.text.toString().equals(phone) && selectedCode.equals(code)) {
            tv_log_in.isEnabled = false
            tv_log_in.background = ContextCompat.getDrawable(requireContext(), R.drawable.disabled_background)
        } else {
            tv_log_in.isEnabled = true
            tv_log_in.background =  ContextCompat.getDrawable(requireContext(), R.drawable.gradient_log_in_background)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Registration in onStart pairs with unregistration in onStop, so events are received
            // only while the fragment is visible; failures are printed and ignored.
            EventBus.getDefault().register(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefresh(refresh: isNeedRefresh) {
        activity?.onBackPressed()
    }

}
