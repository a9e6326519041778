/*
 * Shows a change-password screen with three masked fields, a back button and a save button. Save
 * validates the fields and then passes the old and new passwords to
 * ChangePasswordViewModel.changePassword. The outcome arrives through the view model's apiResult,
 * which is observed in onViewCreated before init wires the controls. A non-null result shows its
 * translated detail in a green alert and closes the screen when status is 200. A null result shows
 * the error text in a red alert.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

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
import telteria.apps.nordelia.view.BaseActivity

import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ChangePasswordResponse

class ChangePasswordFragment : BaseView() {

    /**
     * Each access asks ViewModelProviders for the instance scoped to this fragment, so every
     * access returns the same view model and the same apiResult.
     */
    private val viewModel: ChangePasswordViewModel
        get() = ViewModelProviders.of(this)[ChangePasswordViewModel::class.java]

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed; it
        // reads the value from the view model rather than from the lambda argument.
        viewModel.apiResult.observe(viewLifecycleOwner, Observer<ApiResult<ChangePasswordResponse>> {
            val result = viewModel.apiResult.value!!.result
            // A null result is treated as failure, and the else branch expects error to be set in
            // that case.
            if (result != null) {
                GeneralUtils.alert(
                    context as Activity,
                    TranslationUtils.getErrorTranslation(
                        result.detail
                    ), R.color.alertGreen
                ).show()
                // Any other status still shows its detail in green but keeps the screen open.
                if (result.status == 200)
                    (context as BaseActivity).removeLastFragment()

            } else {
                GeneralUtils.alert(
                    context as Activity,
                    viewModel.apiResult.value!!.error!!,
                    R.color.alertred
                ).show()
            }
        })
        init()
    }

    private fun init() {
        // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_old_password).editText.inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).editText.inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

        // The font is loaded from the assets at CustomTextView.FONT_PATH, once for each field.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_old_password).editText.typeface =
            Typeface.createFromAsset(context?.assets, CustomTextView.FONT_PATH)
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.typeface =
            Typeface.createFromAsset(context?.assets, CustomTextView.FONT_PATH)
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).editText.typeface =
            Typeface.createFromAsset(context?.assets, CustomTextView.FONT_PATH)

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        requireView().findViewById<CustomTextView>(R.id.save).setOnClickListener {

            // The request is sent only when validation passes, and the confirmation text is not
            // sent.
            if (validate(
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_old_password).editText.text.toString(),
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.text.toString(),
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).editText.text.toString()
                )
            ) {
                viewModel.changePassword(
                    activity as Context,
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_old_password).editText.text.toString(),
                    requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).editText.text.toString()
                )
            }
        }
    }

    /**
     * Checks run in order: old, new and confirm non-empty, then a match, stopping at the first
     * failure. A passing field has its error cleared before the next check. Example: old "a" and
     * new "" clears the old field's error and sets the new field's error, leaving any earlier
     * error on confirm in place.
     */
    private fun validate(
        oldPassword: String,
        newPassword: String,
        confirmNewPassword: String
    ): Boolean {
        if (oldPassword.isEmpty()) {
            // All three empty-field messages use the same format string filled with the password
            // label.
            requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_old_password).setError(
                String.format(
                    getString(R.string.can_not_be_empty_for_password),
                    getString(R.string.password)
                )
            )
            return false
        }

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_old_password).removeError()

        if (newPassword.isEmpty()) {
            requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).setError(
                String.format(
                    getString(R.string.can_not_be_empty_for_password),
                    getString(R.string.password)
                )
            )
            return false
        }

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_new_password).removeError()

        if (confirmNewPassword.isEmpty()) {
            requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).setError(
                String.format(
                    getString(R.string.can_not_be_empty_for_password),
                    getString(R.string.password)
                )
            )
            return false
        }

        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).removeError()

        // The comparison is exact and case-sensitive, so "Abc" and "abc" mismatch; a mismatch
        // shows both an inline error and a red alert.
        if (confirmNewPassword != newPassword) {
            requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).setError(
                getString(R.string.password_mismatch)
            )

            GeneralUtils.alert(
                activity!!,
                getString(R.string.password_mismatch),
                R.color.alertred
            ).show()
            return false
        }

        // Reached only when every check passes, so the confirm field is cleared last.
        requireView().findViewById<CustomEditTextWithErrorIcon>(R.id.et_confirm_password).removeError()

        return true
    }
}
