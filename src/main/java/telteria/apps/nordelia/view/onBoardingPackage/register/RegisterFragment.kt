/*
 * Runs the sign-up screen. When the view is created it wires up inline validation for the name,
 * email and password fields and configures the country picker. It also attaches click handlers for
 * back, mobile login, terms and Facebook, then sets each field's input type. On submit, validate
 * checks the fields in order; only if all pass does the fragment store the chosen country and
 * first name in the saved user and hand email, name, password and the full international phone
 * number to RegisterViewModel.register. Facebook sign-in goes through BaseActivity.callFacebook; a
 * successful result reaches logIn, which forwards the access token to
 * RegisterViewModel.logInWithFacebook. init and setEditTextsType both call requireView, so they
 * can only run after onCreateView has returned a view.
 */
package telteria.apps.nordelia.view.onBoardingPackage.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.hbb20.CountryCodePicker
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LogInWithMobileFragment
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.TermsConditionFragment

class RegisterFragment : BaseView() {
    /**
     * Built lazily on first use, which happens inside click handlers, so the activity is attached
     * by the time it is cast to Context here.
     */
    private val viewModel: RegisterViewModel by lazy { RegisterViewModel(activity as Context) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    /**
     * init runs before setEditTextsType, so the field listeners and picker settings are in place
     * before input types and typefaces are adjusted.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setEditTextsType()
    }


    var errorIcon: ImageView? = null
    @SuppressLint("ResourceAsColor")
    private fun init(view: View) {
        GeneralUtils.setContextWrapper(context!!, "ar")
        errorIcon = view.findViewById(R.id.error_icon)

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).validate(String.format(getString(R.string.can_not_be_empty),
            getString(R.string.full_name)),
            "name", true, object : CustomEditTextWithErrorIcon.OnFocusChangeListenerInterFace {
                // The checks in these callbacks matter because requireView throws
                // IllegalStateException once the fragment's view is gone. A focus change that
                // arrives after the fragment is hidden or detached is ignored instead of crashing.
                // The same pattern repeats for every field below.
                override fun setError(msg: String, errorIcon: ImageView?) {
                    if (isVisible && isAdded)
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).setError(msg)
                }

                override fun removeError(errorIcon: ImageView?) {
                    if (isVisible && isAdded)
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).removeError()
                }
            })
        // The email field uses the "email" rule key and the shared empty-field message filled with
        // the email label.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).validate(String.format(getString(R.string.can_not_be_empty),
            getString(R.string.email)),
            "email", true, object : CustomEditTextWithErrorIcon.OnFocusChangeListenerInterFace {
                override fun setError(msg: String, errorIcon: ImageView?) {
                    if (isVisible && isAdded)
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).setError(msg)
                }

                override fun removeError(errorIcon: ImageView?) {
                    if (isVisible && isAdded)
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).removeError()
                }
            })
        // The password field uses its own empty-message string, formatted with the password label.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).validate(String.format(getString(R.string.can_not_be_empty_for_password),
            getString(R.string.password)),
            "password", true, object : CustomEditTextWithErrorIcon.OnFocusChangeListenerInterFace {
                override fun setError(msg: String, errorIcon: ImageView?) {
                    if (isVisible && isAdded)
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).setError(msg)
                }

                override fun removeError(errorIcon: ImageView?) {
                    if (isVisible && isAdded)
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).removeError()
                }
            })

        // The cursor starts in the full-name field so typing begins there.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).requestFocus()

        val locale = context!!.resources.configuration.locale
        val countryCode: String = locale.country
        val manager: TelephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager


        val backBtn = requireView().findViewById<ImageView>(R.id.backButton)
        if (backBtn != null) {
            backBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.onBackPressed()
                    // Clears the full-name field's listener after back is pressed. The safe call
                    // leaves this harmless if the lookup returns null.
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name)?.removeListner()
                }
            })
        }
        val countryCodePicker = requireView().findViewById<CountryCodePicker>(R.id.phone_picker)
        var code = countryCodePicker.defaultCountryName
        // Caps the phone field at 10 characters; the country dialing code is added separately at
        // submit time.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phone).editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
        // The picker is set to show Arabic names, hide the "il" entry and pick a country
        // automatically; the check below handles a detected "il".
        requireView().findViewById<CountryCodePicker>(R.id.phone_picker).changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
        requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setExcludedCountries("il")
        requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setAutoDetectedCountry(true)
        // "il" is excluded; if it was auto-detected anyway, fall back to "PS"
        if (requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode.equals("il", true)) {
            Log.d("codeee",requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode)
           requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setAutoDetectedCountry(false)
            requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setDefaultCountryUsingNameCode("PS")

        }
        // Pushes the mobile-number login screen through the activity's shared fragment manager
        // with an empty Bundle; the !! throws if that manager was never set.
        requireView().findViewById<FrameLayout>(R.id.log_in_mobilenumber).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.manager!!.addFragment(LogInWithMobileFragment().javaClass, Bundle())
            }
        })
        requireView().findViewById<CustomTextView>(R.id.tv_log_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Submission proceeds only when validate returns true. validate reports the first
                // failing field itself, so a false result needs no further handling here.
                if (validate(requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.getText().toString(),
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.getText().toString(),
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phone).editText.getText().toString(),
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).editText.getText().toString())) {
                    // The keyboard is hidden using the view passed to onViewCreated, which the
                    // listener keeps.
                    GeneralUtils.hideKeyboardFrom(activity!!, view)
                    var phoneCode = requireView().findViewById<CountryCodePicker>(R.id.phone_picker).getSelectedCountryCode()
                    // The stored country is the picker's two-letter name code, except that "il" in
                    // any case is replaced by "PS". For example, "IL" becomes "PS", while "JO"
                    // stays "JO".
                    var phoneCountryCode = if(requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode.equals("il", true)) "PS" else requireView().findViewById<CountryCodePicker>(R.id.phone_picker).selectedCountryNameCode

                    // The saved user gets its country and first name before register is called, so
                    // they are stored whatever register then does.
                    val user = SharedPreferencesUtils.getUser(activity as Context)
                    user.country = phoneCountryCode
                    // Keeps only the text before the first space: "Sara Ali" becomes "Sara". The
                    // full name still goes to register.
                    user.fullName = requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.getText().toString().split(" ")[0]
                    SharedPreferencesUtils.saveUser(activity as Context, user)
                    // The phone argument is "+" followed by the picker's dialing code and the
                    // typed digits. For example, code "970" and "599123456" give "+970599123456".
                    viewModel.register(requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.getText().toString(),
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.getText().toString(),
                        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).editText.getText().toString(),
                        "+$phoneCode${requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phone).editText.getText().toString()}",
                        this@RegisterFragment)


                }


            }
        })
        // Opens the terms screen the same way as the mobile-login link.
        requireView().findViewById<CustomTextView>(R.id.txt_termsCondition).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.manager!!.addFragment(TermsConditionFragment().javaClass, Bundle())

            }
        })
        requireView().findViewById<FrameLayout>(R.id.login_fb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (activity as BaseActivity).callFacebook(object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult?) {
                        println("RegisterFragment.onSuccess")
                        // The !! throws if the SDK reports success with a null result; otherwise
                        // the result goes to logIn.
                        logIn(loginResult!!)
                    }

                    override fun onCancel() {
                        // A cancelled login shows a red alert; context must be an Activity for
                        // this cast to succeed.
                        GeneralUtils.alert(context as Activity, getString(R.string.facebookLoginCancelled), R.color.alertred).show()
                        println("RegisterFragment.onCancel")

                    }

                    override fun onError(exception: FacebookException?) {
                        GeneralUtils.alert(context as Activity, getString(R.string.cannotConnectToFacebook), R.color.alertred).show()
                        println("RegisterFragment.onError")
                    }

                })
            }
        })

    }



    /**
     * Checks fields in a fixed order (name, then email, then password) and stops at the first
     * failure. Each field that passes has its error cleared; fields after a failure are left
     * untouched. Example: a filled name with email "abc" clears the name error, shows emailMsg on
     * the email field, skips the password check and returns false. Only the trimmed length decides
     * emptiness, so "   " counts as empty.
     */
    private fun validate(fullNameString: String, emailString: String, phoneString: String, passwordString: String): Boolean {
        errorIcon = requireView().findViewById(R.id.error_icon)
        when {
            fullNameString.trim().isEmpty() -> {

                requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).setError(String.format(getString(R.string.can_not_be_empty),
                    getString(R.string.full_name)))
                return false
            }
            else -> requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).removeError()
        }
        when {
            // An empty email gets the generic empty message. Only a non-empty address reaches
            // GeneralUtils.emailValdition, which decides whether emailMsg is shown.
            emailString.trim().isEmpty() -> {

                requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).setError(String.format(getString(R.string.can_not_be_empty),
                    getString(R.string.email)))
                return false
            }
            emailString.trim().isNotEmpty() && !GeneralUtils.emailValdition(emailString) -> {
                requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).setError(context!!.getString(R.string.emailMsg))

                return false
            }
            else -> requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).removeError()
        }
        when {
            passwordString.trim().isEmpty() -> {

                requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).setError(String.format(getString(R.string.can_not_be_empty_for_password),
                    getString(R.string.password)))
                return false
            }

            else -> requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).removeError()
        }


        return true
    }

    /**
     * Android can change an EditText's typeface when its input type is set; the password variation
     * in particular switches to monospace. So each field's typeface is reapplied after its type is
     * set.
     */
    fun setEditTextsType() {

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
        // Email and phone take the full-name field's typeface while that field still has its
        // original type.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.typeface = requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.getTypeface()

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.password).editText.typeface = requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.getTypeface()

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phone).editText.inputType = InputType.TYPE_CLASS_PHONE
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.phone).editText.typeface = requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.getTypeface()

        // Full name is changed last, then given back the email field's typeface, which was copied
        // from full name earlier. This leaves all four fields sharing full name's original face.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.inputType = InputType.TYPE_CLASS_TEXT
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.full_name).editText.typeface = requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.getTypeface()
    }


    /**
     * Each link in the chain result, access token, token string is null-checked in turn. A null at
     * any level shows the cannot-connect alert; otherwise the token string is passed to the view
     * model along with this fragment.
     */
    fun logIn(loginResult: LoginResult?) {
        if (loginResult == null || loginResult.accessToken == null || loginResult.accessToken.token == null) {
            GeneralUtils.alert(activity!!, getString(R.string.cannotConnectToFacebook), R.color.alertred).show()
        } else {
            val fb_token = loginResult.accessToken.token
            viewModel.logInWithFacebook(fb_token,this)
        }
    }


}
