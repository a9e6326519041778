/*
 * A password-reset screen that lets the user pick phone or email, builds a user name from the
 * visible input, and asks ResetPasswordViewModel to send the reset request. The resetType view's
 * tag holds the current mode; the toggle flips it, and resetPassword reads it to build the user
 * name and to pick a method of "sms" or "email". The outcome comes back through the view model's
 * apiResult LiveData, observed for the view's lifecycle. On success a green alert worded for the
 * method is shown and the screen goes back; on failure the error text is shown in red.
 */
package telteria.apps.nordelia.view.onBoardingPackage.PocSetPassword

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.hbb20.CountryCodePicker

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.ResetPasswordViewModel

import nordelia.telteria.net.service.store.models.ApiResult

import okhttp3.ResponseBody

class SetPasswordFragment : BaseView() {
    var code: String? = null
    var userName: String = ""
    /**
     * Set by resetPassword just before the request, so the success alert in the observer matches
     * the channel of the most recent request.
     */
    var method: String = ""
    /**
     * Each access runs the provider lookup, which returns the same instance for this fragment, so
     * the observer and resetPassword share one apiResult.
     */
    private val viewModel: ResetPasswordViewModel
        get() = ViewModelProviders.of(this).get(ResetPasswordViewModel::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_set_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // Bound to the view's lifecycle. A non-null result counts as success, and anything
        // else shows the error text from the same value. A result already held before this view
        // was created is not shown again.
        val staleResult = viewModel.apiResult.value
        viewModel.apiResult.observe(viewLifecycleOwner, object : Observer<ApiResult<ResponseBody>> {
            // LiveData hands its current value to a new observer once it starts, so only the first
            // callback is checked. It is dropped only if it is the very same object (===), so a
            // newer result arriving first is still shown.
            var skipStale = staleResult != null
            override fun onChanged(t: ApiResult<ResponseBody>?) {
                if (skipStale) {
                    skipStale = false
                    if (t === staleResult) return
                }
                // This branch reads the LiveData's current value rather than the parameter t.
                if (viewModel.apiResult.value!!.result != null) {
                    if (method == "email") {
                        GeneralUtils.alert(
                            context as Activity,
                            getString(R.string.pls_check_youre_email_for_more_info),
                            R.color.alertGreen
                        ).show()
                    } else {
                        GeneralUtils.alert(
                            context as Activity,
                            getString(R.string.pls_check_your_mobile_for_more_info),
                            R.color.alertGreen
                        ).show()
                    }
                    activity?.onBackPressed()
                } else {
                    GeneralUtils.alert(
                        context as Activity,
                        viewModel.apiResult.value!!.error!!,
                        R.color.alertred
                    ).show()
                }
            }
        })

        // Only the local number is limited to 10 characters; the country code comes from the
        // picker and is added in resetPassword.
        view.findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.apply {
            filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        }
        view.findViewById<CountryCodePicker>(R.id.phone_picker)
            .changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
        // The picker takes ISO country codes, so this removes that one entry from the selectable
        // list.
        view.findViewById<CountryCodePicker>(R.id.phone_picker).setExcludedCountries("il")
        view.findViewById<CountryCodePicker>(R.id.phone_picker).setAutoDetectedCountry(true)

        view.findViewById<CustomTextView>(R.id.resetType).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Any tag other than the localized phone string, including a null tag, counts as
                // email mode, so the click switches to phone.
                if (view.findViewById<CustomTextView>(R.id.resetType).tag == context?.getString(R.string.phone))
                {
                    view.findViewById<CustomTextView>(R.id.resetType).tag = context?.getString(R.string.email)
                    view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).visibility = View.VISIBLE
                    view.findViewById<ConstraintLayout>(R.id.phoneLayout).visibility = View.GONE
                    // The email field is read in both branches; resetPassword overwrites userName
                    // before any request, so this value only lasts until then.
                    userName = view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.text.toString()
                    view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.isEnabled = true
                    view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.isCursorVisible = true
                    view.findViewById<CustomTextView>(R.id.resetType).text = getString(R.string.restore_password_using_phone)
                }
                else
                {
                    view.findViewById<CustomTextView>(R.id.resetType).tag = context?.getString(R.string.phone)
                    view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).visibility = View.GONE
                    view.findViewById<ConstraintLayout>(R.id.phoneLayout).visibility = View.VISIBLE
                    userName = view.findViewById<CustomEditTextWithErrorIcon>(R.id.email).editText.text.toString()
                    view.findViewById<CustomEditTextWithErrorIcon>(R.id.phoneNo).editText.isCursorVisible = true
                    view.findViewById<CustomTextView>(R.id.resetType).text = getString(R.string.restore_password_using_email)
                }
            }
        })

        view.findViewById<CustomTextView>(R.id.btn_continue).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                resetPassword()
            }
        })

        // The back arrow triggers the same back navigation as the one used after a successful
        // reset.
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    private fun resetPassword() {
        if (view?.findViewById<CustomTextView>(R.id.resetType)!!.tag == context?.getString(R.string.phone))
            // The country code and local number are joined with no separator; for example, code
            // "20" and number "1001234567" give "201001234567".
            userName =
                view?.findViewById<CountryCodePicker>(R.id.phone_picker)!!.selectedCountryCode + view?.findViewById<CustomEditTextWithErrorIcon>(
                    R.id.phoneNo
                )!!.editText.text.toString()
        else
            userName =
                view?.findViewById<CustomEditTextWithErrorIcon>(R.id.email)!!.editText.text.toString()

        // The same tag test as above picks "sms" for phone mode and "email" for everything else.
        method = if (view?.findViewById<CustomTextView>(R.id.resetType)!!.tag == context?.getString(R.string.phone)) "sms"
        else "email"

        // Returns at once, and the outcome arrives through the apiResult observer registered in
        // onViewCreated.
        viewModel.resetPasword(activity as Context, userName, method)
    }
}
