/*
 * Drives a phone-number sign-in screen that also offers Facebook sign-in and a route to
 * registration. Setup in onViewCreated configures the phone field and country picker and wires
 * every button; tapping log in runs valdite, which checks the number's length and asks
 * LoginViewModel to send it. Only when that request reports success does OpenVerfication store the
 * country and push the verification screen with the phone, dial code and a screen-type marker.
 * Facebook results reach logIn through the host activity's callback, and logIn hands the token to
 * RegisterViewModel together with this fragment. The errorIcon view, set up in init, is shared by
 * every error show and hide call.
 */
package telteria.apps.nordelia.view.onBoardingPackage.LogIn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.hbb20.CountryCodePicker

import kotlin.text.equals

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.utils.fragmentManager.AppFragmentManager
import telteria.apps.nordelia.utils.generalUtils.KeyboardUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.register.RegisterFragment
import telteria.apps.nordelia.view.onBoardingPackage.register.RegisterViewModel

import nordelia.telteria.net.service.store.response.VerifyResponse

class LogInWithMobileFragment : BaseView() {
    /**
     * Built on first access from the host activity, so the first use has to happen while the
     * fragment is attached.
     */
    private val viewModel: LoginViewModel by lazy {
        LoginViewModel(activity as Context)
    }
    private val registerViewModel: RegisterViewModel by lazy {
        RegisterViewModel(activity as Context)
    }
    /**
     * Filled in init and passed to both setErrorIcon and hideErrorIcon on the phone field, so init
     * must run before valdite.
     */
    var errorIcon: ImageView? = null
    /**
     * Holds the watcher added by the latest valdite call so the next call can remove it.
     */
    private var phoneWatcher: TextWatcher? = null
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()


    ////////////////////// configurations///////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_log_in_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }


    private fun init(view: View) {

        errorIcon = view.findViewById<ImageView>(R.id.error_icon)

        // Limits typed input to 10 characters, so the 12-character upper bound checked in valdite
        // can never be reached.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)));
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.setSelection(0)

        requireView().findViewById<CountryCodePicker>(R.id.phone_picker).changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
        requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setExcludedCountries("il");
        requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setAutoDetectedCountry(true)
        requireView().findViewById<CustomTextView>(R.id.tv_log_in).setOnClickListener {
            valdite()

        }
        requireView().findViewById<FrameLayout>(R.id.create_user_email).setOnClickListener {
            // Navigation goes through the activity-wide fragment manager held on BaseActivity
            // rather than this fragment's own manager.
            var mLoginManager: AppFragmentManager? = BaseActivity.manager
            mLoginManager!!.addFragment(RegisterFragment().javaClass, Bundle())
        }
        requireView().findViewById<FrameLayout>(R.id.log_in_facebook).setOnClickListener {
            (activity as BaseActivity).callFacebook(object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    println("RegisterFragment.onSuccess")
                    logIn(loginResult!!)
                }

                override fun onCancel() {
                    GeneralUtils.alert(
                        context as Activity,
                        getString(R.string.facebookLoginCancelled), R.color.alertred).show()
                    println("RegisterFragment.onCancel")
                }

                override fun onError(exception: FacebookException?) {
                    GeneralUtils.alert(context as Activity, getString(R.string.cannotConnectToFacebook), R.color.alertred).show()
                    println("RegisterFragment.onError" + exception?.message)
                }
            })
        }
        val back = requireView().findViewById<ImageView>(R.id.back)
        back?.setOnClickListener {   activity?.onBackPressed()}

        // If Israel was auto-detected, switch the default country to Palestine
        val isocode = requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode
        if(isocode.equals("il", true)){
            Log.d("codeee",requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode)
            requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setAutoDetectedCountry(false)
            requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setDefaultCountryUsingNameCode("PS")
        }

    }

    /**
     * Runs on every tap of the log in button: it reads the dial code, country name code and
     * number, then either sends the login request or shows one of two error messages.
     */
    fun valdite() {
        val code = requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryCode
        val  isocode=requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode
        val phone = requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.text.toString()
        // Removes the watcher from the previous tap before adding a new one; without this each tap
        // would stack another listener on the same field.
        phoneWatcher?.let { requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text clears the error icon, so the icon disappears as soon as the
                // user starts correcting the number.
                if (s.length > 0) {

                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).hideErrorIcon(errorIcon!!)
                }

            }
        }
        phoneWatcher = watcher
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.addTextChangedListener(watcher)

        // Accepts 4 to 11 characters; because of the length filter the real range is 4 to 10. For
        // example "12345" sends the request, "123" shows the invalid-number message, and an empty
        // field shows the empty-number message.
        if (phone.length > 3 && phone.length < 12) {
            viewModel.logInByMobile(
                phone,
                code,
                object : VerficationInterface<VerifyResponse> {
                    // Only success is handled here; the verification screen opens only after the
                    // server accepts the number.
                    override fun onSuccess(response: VerifyResponse) {
                        OpenVerfication(phone, code, isocode)
                    }

                })
        }
        else if (phone.length != 0)  requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).setErrorIcon(
            getString(R.string.error_msg_invild_phone),errorIcon!!)
        else  requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).setErrorIcon(getString(R.string.erorr_msg_empty_phone),
            errorIcon!!)

    }

    /**
     * Packs the values the verification screen reads under the keys code, phone and screenType,
     * with screenType "loginMobile" marking this sign-in path.
     */
    fun OpenVerfication(mobile: String, code: String, iso: String) {
        var bundle = Bundle()
        bundle.putSerializable("code", code)
        bundle.putSerializable("phone", mobile)
        bundle.putSerializable("screenType", "loginMobile")
        // Saves the picker's country name code before leaving this screen.
        CachingUtils.saveCountry(context!!, iso)
        KeyboardUtils.hideSoftKeyboard(context!! as Activity)
        var mLoginManager: AppFragmentManager? = BaseActivity.manager
        mLoginManager!!.addFragment(VerficationCodeFragment().javaClass, bundle)
    }

    internal fun logIn(loginResult: LoginResult?) {
        // Checks the result, its access token and the token string in turn, showing the connection
        // alert and stopping if any of them is missing.
        if (loginResult == null || loginResult.accessToken == null || loginResult.accessToken.token == null) {
            GeneralUtils.alert(activity!!, getString(R.string.cannotConnectToFacebook), R.color.alertred).show()
            return
        }
        val facebookToken: String = loginResult.accessToken.token

        // Passes this fragment along with the token, so the view model can report back to this
        // screen.
        registerViewModel.logInWithFacebook(facebookToken, this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the base handling, forwards the request code, result code and data to this
        // fragment's Facebook CallbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data)

    }
}
