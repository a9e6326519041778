/*
 * Screen where the user sets a new password for an account passed in as an argument. On view
 * creation, init registers one observer on the reset view model's result, makes both fields masked
 * password inputs in the app font, and wires the back and continue buttons. Continue validates the
 * two fields and submits the new password with the account. When a result arrives, success shows a
 * green alert and logs in with the stored user name and the typed password; failure shows the
 * returned error in red.
 */
package telteria.apps.nordelia.view.onBoardingPackage.forgetPassword

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.ResetPasswordViewModel
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel

class ForgetPasswordFragment : BaseView() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forget_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Read lazily from the fragment arguments; arguments!! throws if the fragment was created
     * without a bundle.
     */
    private val account: String? by lazy {
            arguments!!.getSerializable("account") as String?
    }
    private val userName: String? by lazy {
        arguments!!.getSerializable("UserName") as String?
    }

    /**
     * Each access asks the provider again, but it returns the one instance scoped to this
     * fragment, so the observer and the submit call share the same view model.
     */
    private val viewModel: ResetPasswordViewModel
        get() = ViewModelProviders.of(this)
                .get(ResetPasswordViewModel::class.java)
    /**
     * Built directly with the activity as context rather than through a provider, and only on
     * first use.
     */
    private val loginModel by lazy {
        LoginViewModel(activity as Context)
    }

    private fun init() {
        // The observer's owner is the fragment, not its view, so it stays registered if the view
        // is recreated; the guard keeps a second observer from being added and firing each alert
        // twice.
        if (!viewModel.apiResult.hasObservers()) viewModel.apiResult.observe(this, Observer {
            // A non-null result is treated as success; the else branch then expects error to be
            // set.
            if (viewModel.apiResult.value!!.result != null) {
                GeneralUtils.alert(
                    context as Activity,
                    getString(R.string.new_password_set_for_your_account),
                    R.color.alertGreen
                ).show()
                // The password is read from the field when the result arrives, so it is whatever
                // the field holds then; userName!! throws if no UserName argument was given.
                loginModel.logIn(
                    userName!!,
                    view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.text.toString()
                )

            } else {
                GeneralUtils.alert(
                    context as Activity,
                    viewModel.apiResult.value!!.error!!,
                    R.color.alertred
                ).show()
            }
        })

        view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The font is applied after the input type, since a password input type can switch the
        // field to a monospace face.
        view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.typeface =
            Typeface.createFromAsset(context?.assets, CustomTextView.FONT_PATH)
        view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).editText.typeface =
            Typeface.createFromAsset(context?.assets, CustomTextView.FONT_PATH)
        view!!.findViewById<ImageView>(R.id.back).setOnClickListener {
            activity!!.onBackPressed()
        }
        // Without an account argument the continue button gets no listener, so nothing can be
        // submitted.
        if (account != null) {
            view!!.findViewById<CustomTextView>(R.id.btn_continue).setOnClickListener {
                if (validate(
                        view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.text.toString(),
                        view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).editText.text.toString()
                    )
                ) {

                    viewModel.submitPasword(
                        activity as Context, view!!.findViewById<CustomEditTextWithErrorIcon>(
                            R.id.et_new_password
                        ).editText.text.toString(), account!!
                    )

                }

            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, clearing the error of each field that
     * passed. For "abc" and "", the new-password error is cleared and the confirm field shows the
     * empty message. For "abc" and "abd", both checks pass and the mismatch rule fails.
     */
    private fun validate(newPassword: String, confirmNewPassword: String): Boolean {
        return if (newPassword.isEmpty()) {

            view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).setError(String.format(getString(
                R.string.can_not_be_empty_for_password),
                getString(R.string.password))
            )
            false
        } else {
            view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).removeError()
            if (confirmNewPassword.isEmpty()) {
                view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).setError(
                    String.format(getString(R.string.can_not_be_empty_for_password),
                    getString(R.string.password))
                )
                false
            } else {
                view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password)
                    .removeError()
                // A mismatch marks the confirm field and also raises a red alert, unlike the empty
                // cases.
                if (confirmNewPassword != newPassword) {
                    view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).setError(
                        getString(R.string.password_mismatch)
                    )
                    GeneralUtils.alert(
                        activity!!,
                        getString(R.string.password_mismatch),
                        R.color.alertred
                    ).show()
                    false
                } else {
                    view!!.findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password)
                        .removeError()
                    true
                }
            }
        }
    }


}
