/*
 * Runs the login screen, where the user signs in with email or phone and password, with Facebook,
 * or moves to the screens for password reset, registration or mobile-number login. Both text
 * fields get inline validation that shows or clears an error. Credentials go to LoginViewModel
 * from either the login button or the keyboard's Done action. A Facebook login goes through the
 * host BaseActivity's callFacebook, and the returned token goes to RegisterViewModel together with
 * this fragment. Navigation calls BaseActivity.manager, so the host must be a BaseActivity and the
 * manager must already be set.
 */
package telteria.apps.nordelia.view.onBoardingPackage.LogIn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

import kotlinx.android.synthetic.main.fragment_log_in.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.PocSetPassword.SetPasswordFragment
import telteria.apps.nordelia.view.onBoardingPackage.register.RegisterFragment
import telteria.apps.nordelia.view.onBoardingPackage.register.RegisterViewModel

import org.json.JSONException

class LogInFragment : BaseView() {
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Lazy, so the activity is read on first use, after the fragment is attached; reading it
     * before attachment would fail the cast on a null activity.
     */
    private val viewModel by lazy { LoginViewModel(activity as Context) }
    private val registerViewModel by lazy { RegisterViewModel(activity as Context) }
    private var mAccessToken: AccessToken? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_log_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Safe call, because the layout may have no mainScreen view, and then findViewById returns
        // null.
        requireView().findViewById<RelativeLayout>(R.id.mainScreen)?.visibility= View.GONE
        email.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The listener callbacks check isVisible and isAdded, so focus-driven error updates that
        // arrive after the fragment is hidden or detached leave the views alone.
        email.validate(String.format(getString(R.string.can_not_be_empty),getString(R.string.email_or_phone_number)), "username",true, object : CustomEditTextWithErrorIcon.OnFocusChangeListenerInterFace {
            override fun setError(msg: String,errorIcon: ImageView?) {
                if (this@LogInFragment.isVisible&&this@LogInFragment.isAdded)
                    email.setError(msg)
            }
            override fun removeError(errorIcon: ImageView?) {
                if (this@LogInFragment.isVisible&&this@LogInFragment.isAdded)
                    email.removeError()
            }
        })
        password.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // A password input type switches the field to a monospace typeface by default, so copying
        // the email field's typeface keeps both fields looking the same.
        password.editText.typeface = email.editText.typeface
        password.validate(String.format(getString(R.string.can_not_be_empty_for_password),getString(R.string.password)), "pass",true, object : CustomEditTextWithErrorIcon.OnFocusChangeListenerInterFace {
            override fun setError(msg: String,errorIcon: ImageView?) {
                if (this@LogInFragment.isVisible&&this@LogInFragment.isAdded)
                    password.setError(msg)
            }
            override fun removeError(errorIcon: ImageView?) {
                if (this@LogInFragment.isVisible&&this@LogInFragment.isAdded)
                    password.removeError()
            }
        })
        scrollView.isEnabled = false

        tv_log_in.setOnClickListener {
            // Sends a request only when validate passes, which means neither field is blank after
            // trimming.
            if (validate(email.editText.text.toString(), password.editText.text.toString()))
                viewModel.logIn(email.editText.text.toString(), password.editText.text.toString())
        }

        backButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        forget_password.setOnClickListener {
            // addFragment takes a class, so the new instance exists only to supply
            // SetPasswordFragment's class.
            BaseActivity.manager!!.addFragment(SetPasswordFragment()::class.java,Bundle())
        }

        register_now.setOnClickListener {
            BaseActivity.manager!!.addFragment(RegisterFragment()::class.java,Bundle())
        }

        // The callback is passed to the activity, which runs the Facebook login; the outcome
        // arrives in one of the three overrides below.
        log_in_facebook.setOnClickListener{
            (activity as BaseActivity).callFacebook(object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    println("RegisterFragment.onSuccess")
                    logIn(loginResult!!)
                }

                override fun onCancel() {
                    GeneralUtils.alert(
                        context as Activity,
                        getString(R.string.facebookLoginCancelled),
                        R.color.alertred
                    ).show()
                    println("RegisterFragment.onCancel")
                }

                override fun onError(exception: FacebookException?) {
                    GeneralUtils.alert(context as Activity, getString(R.string.cannotConnectToFacebook), R.color.alertred).show()
                    println("RegisterFragment.onError" + exception?.message)
                }
            })
        }

        log_in_mobilenumber.setOnClickListener{
            BaseActivity.manager!!.addFragment(LogInWithMobileFragment()::class.java, Bundle())
        }

        // Repeats the login button's check and submit, so pressing Done on the keyboard logs in
        // without tapping the button.
        password.editText.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validate(email.editText.text.toString(), password.editText.text.toString()))
                    viewModel.logIn(email.editText.text.toString(), password.editText.text.toString())
                handled = true
            }
            // Returns true only for IME_ACTION_DONE, so every other editor action keeps its
            // default handling.
            handled
        }
    }

    /**
     * Shows the cannot-connect alert when the result, its access token, or the token string is
     * null. Otherwise it passes the token string and this fragment to
     * registerViewModel.logInWithFacebook.
     */
    fun logIn(result: LoginResult?) {
        if (result == null || result.accessToken == null || result.accessToken.token == null)
            GeneralUtils.alert(activity!!, getString(R.string.cannotConnectToFacebook), R.color.alertred).show()
        else {
            registerViewModel.logInWithFacebook(result.accessToken.token,this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the Facebook CallbackManager, so SDK results that reach
        // this fragment are passed on to it.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Checks the email field first and returns at the first blank field. For example, an email of
     * "  " trims to empty, the email error is set and false is returned, and the password field's
     * error state is left as it was.
     */
    private fun validate(emailString: String, passwordString: String): Boolean {
        if (emailString.trim().isEmpty()) {
            email.setError(String.format(getString(R.string.can_not_be_empty),getString(R.string.email_or_phone_number)))
            return false
        } else
            email.removeError()

        if (passwordString.trim().isEmpty()) {
            password.setError(String.format(getString(R.string.can_not_be_empty_for_password),getString(R.string.password)))
            return false
        } else
            password.removeError()
        return true
    }

    private fun getUserProfile(currentAccessToken: AccessToken) {
        val request:GraphRequest = GraphRequest.newMeRequest(currentAccessToken
        ) { getObject, res ->
            try {
                val data = getObject.getJSONObject("interestData").getString("url")
            } catch (e: JSONException) {
            e.printStackTrace()
        }
        }

        val parameters = Bundle()
        // Asks the Graph "me" request for id, name, email and a picture 200 pixels wide.
        parameters.putString("fields", "id,name,email,picture.width(200)")
        request.parameters = parameters
        // Returns at once; the lambda above runs when the response arrives, and a JSONException
        // there is printed rather than thrown.
        request.executeAsync()
    }
}
