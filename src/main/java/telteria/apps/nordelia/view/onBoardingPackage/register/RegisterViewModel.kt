/*
 * Drives sign-up and sign-in against the account API, then moves the app to its first screen.
 * register and registerWithMobile send a registration call through ConnectionRefresh, store the
 * returned user id and the submitted details via SharedPreferencesUtils, then call logIn with the
 * same credentials. logIn and logInWithFacebook send a login call and pass the response to
 * getUserIdAndOpenTheApp. That method saves the tokens, loads the profile through the fragment's
 * GeneralViewModel, caches it and opens either StartFragment or HomeScreenView. Each step shows a
 * loading dialog that every callback dismisses, and errors are shown by casting context to
 * Activity, so context has to be an Activity.
 */
package telteria.apps.nordelia.view.onBoardingPackage.register

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.io.File
import java.io.IOException

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils.alert
import telteria.apps.nordelia.utils.appUtils.GeneralUtils.getNumberAsEn
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.utils.statisticsUtils.LoginTypeEnum
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.GeneralViewModel
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.StartFragment

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.Requestes.RegisterParams
import nordelia.telteria.net.service.store.Requestes.RegisterParamsPhone
import nordelia.telteria.net.service.store.Requestes.RegisterParamsWithOutPhone
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.RegisterResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse

import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.Requestes.LoginParams
import net.telteria.nordelia.networking.Requestes.LoginWithFacebookParams
import net.telteria.nordelia.networking.response.LoginResponse

import retrofit2.Call

/**
 * Holds only the Context. Each call builds its own dialog, API service and callback, so calls
 * share state only through what SharedPreferencesUtils and InitApi store.
 */
class RegisterViewModel(val context: Context) {

    /**
     * Registers with email, full name, password and an optional phone. It picks one of three
     * request shapes, and on success logs straight in with the identifier that was registered.
     */
    fun register(email: String, fullName: String, password: String, phone: String, fragment: BaseView) {
        val loading = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        loading.show()

        //Split fullName
        var finalFirstName = fullName
        var finalLastName = ""
        if (fullName.contains(" ")) {
            // Only the first two space-separated words are used. "John Paul Smith" gives first
            // name "John" and last name "Paul"; "John" alone gives "John" and "". A leading space
            // gives an empty first name.
            finalFirstName = fullName.split(" ")[0]
            finalLastName = fullName.split(" ")[1]
        }

        //Create an empty file; failures are only printed
        val dir = File(Environment.getExternalStorageState() + File.separator + "new_file.png")
        try {
            dir.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        //Check if phone number existed; if so it becomes the user name
        var userName = email
        var finalMobileNum = phone
        // A phone longer than five characters becomes the user name. Anything of five characters
        // or fewer, such as "12345", is blanked and treated as no phone.
        if (phone.length > 5) {
            userName = phone
        } else {
            finalMobileNum = ""
        }

        val user = SharedPreferencesUtils.getUser(context)
        // Tokens are cleared and saved back before the request, so the stored user carries no
        // access or refresh token from an earlier session while registering.
        user.accessToken = null
        user.refreshToken = null
        SharedPreferencesUtils.saveUser(context, user)

        Log.d("paramsanderror", email + "," + email + "," + finalFirstName + "," + finalLastName)
        // Default request with email, user name, name parts, password and mobile. getNumberAsEn is
        // applied to every field except the two name parts.
        var api: Call<*> = InitApi.getRetrofitInstance().create(ApiService::class.java).register(RegisterParams(getNumberAsEn(email), getNumberAsEn(userName), finalFirstName, finalLastName, getNumberAsEn(password), getNumberAsEn(finalMobileNum)))
        // Later checks override earlier ones. An empty mobile switches to the phone-less request.
        // An empty email together with an empty first name switches to the phone-only request,
        // which wins over both.
        if (finalMobileNum == null || finalMobileNum.trim().isEmpty()) {
            api = InitApi.getRetrofitInstance().create(ApiService::class.java).registerWithOutPhone(RegisterParamsWithOutPhone(getNumberAsEn(email), getNumberAsEn(userName), finalFirstName, finalLastName, getNumberAsEn(password)))
        }
        if (email.trim().isEmpty() && finalFirstName.trim().isEmpty()) {
            // The phone-only request sends the original phone twice, as the first and the third
            // argument.
            api = InitApi.getRetrofitInstance().create(ApiService::class.java).registerPhone(RegisterParamsPhone(getNumberAsEn(phone), getNumberAsEn(password), getNumberAsEn(phone)))

        }

        // Removes the Authorization header from the shared API instance, so the registration call
        // goes out without one left over from a previous session.
        InitApi.getInstance().removeHeader("Authorization")
        ConnectionRefresh(context, false).connectionWithRefresh(object : ResponseInterface<RegisterResponse> {
            override fun onSuccess(response: RegisterResponse) {

                // Re-reads the stored user instead of reusing the earlier copy, then overwrites
                // its identity fields with the submitted values.
                val user = SharedPreferencesUtils.getUser(context)
                user.userId = response.userId
                user.fullName = fullName
                user.firstName = finalFirstName
                user.lastName = finalLastName
                user.password = password
                user.email = email

                // Same five-character rule as before. A mobile "5551234" is stored in phone as
                // "+5551234", while user name keeps "5551234". Otherwise phone is empty and user
                // name is the email.
                val usePhone = if (finalMobileNum.length > 5) {
                    user.userName = finalMobileNum
                    user.phone = if (finalMobileNum.startsWith("+")) {
                        finalMobileNum
                    } else {
                        "+$finalMobileNum"
                    }
                    true
                } else {
                    user.phone = ""

                    user.userName = email
                    false
                }

                SharedPreferencesUtils.saveUser(context, user)
                Log.d("paramsanderror", email + "," + email + "," + finalFirstName + "," + finalLastName)
                loading.dismiss()
                // Logs in with the unprefixed mobile when one was used, else with the email. The
                // same fragment is passed on so the profile observer can attach to it.
                if (usePhone) {
                    logIn(finalMobileNum, password,false, fragment)
                } else {
                    logIn(email, password,false, fragment)
                }
            }

            override fun onError(error: ErrorResponse) {
                loading.dismiss()
                // The server's error text goes through TranslationUtils before being shown. Every
                // callback dismisses the loading dialog first.
                var errorTransaltedMsg = TranslationUtils.getErrorTranslation(error.totalMsg)
                alert((context as Activity), errorTransaltedMsg, R.color.alertred).show()
                Log.d("paramsanderror", error.totalMsg)
            }

            override fun onGeneralError(error: Throwable) {
                loading.dismiss()
                // Here the throwable's message must be non-null. onOtherError falls back to
                // toString() instead.
                var errorTransaltedMsg = TranslationUtils.getErrorTranslation(error.message!!)
                alert((context as Activity), errorTransaltedMsg, R.color.alertred).show()
                Log.d("paramsanderror", error.message)
            }

            override fun onOtherError(error: Throwable) {
                loading.dismiss()
                var errorTransaltedMsg = TranslationUtils.getErrorTranslation(error.message ?: error.toString())
                alert((context as Activity), errorTransaltedMsg, R.color.alertred).show()
                Log.d("paramsanderror", error.message ?: error.toString())
            }
        },api)

    }

    /**
     * Registers using only the phone-only request, sending the phone without getNumberAsEn. On
     * success it stores the user and logs in with mobileVerfication set.
     */
    fun registerWithMobile(email: String, fullName: String, password: String, phone: String) {
        val loading = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        loading.show()
        var mobileNumber = phone

        val call:Call<*> = InitApi.getRetrofitInstance().create(ApiService::class.java).registerPhone(RegisterParamsPhone(phone, password, phone))

        ConnectionRefresh(context, false).connectionWithRefresh(object : ResponseInterface<RegisterResponse> {
            override fun onSuccess(response: RegisterResponse) {

                val user = SharedPreferencesUtils.getUser(context)
                user.userId = response.userId
                user.fullName = fullName
                // Only fullName is recorded on this path; the stored first and last names are
                // blanked.
                user.firstName = ""
                user.lastName = ""
                user.password = password
                user.email = email
                // Same rule as in register: more than five characters makes the phone the user
                // name, with a "+" added to the stored phone if it has none.
                if (mobileNumber.length > 5) {
                    user.userName = mobileNumber
                    user.phone = if (mobileNumber.startsWith("+")) {
                        mobileNumber
                    } else {
                        "+$mobileNumber"
                    }
                } else {
                    user.phone = ""
                    user.userName = email
                }
                SharedPreferencesUtils.saveUser(context, user)
                loading.dismiss()
                // Logs in with the phone exactly as entered. A newly constructed BaseView is
                // passed as the fragment, which logIn casts to Fragment.
                logIn(mobileNumber, password, mobileVerfication = true, fragment = BaseView())
            }

            override fun onError(error: ErrorResponse) {
                loading.dismiss()
                // Unlike register, these error texts are shown without TranslationUtils.
                alert((context as Activity), error.totalMsg, R.color.alertred).show()
                Log.d("paramsanderror", error.totalMsg)
            }

            override fun onGeneralError(error: Throwable) {
                loading.dismiss()
                alert((context as Activity), error.message!!, R.color.alertred).show()
                Log.d("paramsanderror", error.message)
            }

            override fun onOtherError(error: Throwable) {
                loading.dismiss()
                alert((context as Activity), error.message ?: error.toString(), R.color.alertred).show()
                Log.d("paramsanderror", error.message ?: error.toString())
            }
        },call)

    }

    /**
     * Signs in with a user name (email or phone) and password, attaching the stored Firebase
     * token. It then calls getUserIdAndOpenTheApp with isNewUser true, so a successful profile
     * load here always leads to StartFragment.
     */
    @SuppressLint("HardwareIds")
    fun logIn(email: String, password: String, mobileVerfication: Boolean = false, fragment: BaseView) {
        val model= ViewModelProviders.of(fragment as Fragment)[GeneralViewModel::class.java]
        val api = InitApi.getRetrofitInstance().create(ApiService::class.java)
        // The listener replaces token with a fresh instance-id token only when a non-empty token
        // was stored, and only once the Firebase task completes. The request on the following
        // lines is built immediately with whatever value token holds then.
        var token = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        if(!token.equals("")){
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult) {
                    val newToken = instanceIdResult.token
                    token = newToken
                }
            })
        }
        // Email and password pass through getNumberAsEn. The other positional fields are null
        // apart from the token.
        val call:Call<*> = api.login(LoginParams(null, null, getNumberAsEn(email), getNumberAsEn(password), null, null,token))
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        ConnectionRefresh(context, false).connectionWithRefresh(object : ResponseInterface<LoginResponse> {
            override fun onSuccess(response: LoginResponse) {
                getUserIdAndOpenTheApp(fragment, response, progressDialog, true)
                // A login event is recorded only when the response has a payment source type.
                // Otherwise the stored type is reset to an empty string, so a value saved by an
                // earlier login does not remain.
                if (response.paymentSourceType != null) {
                    StatisticsManager.onLogin(LoginTypeEnum.BY_EMAIL, context)
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", response.paymentSourceType)
                } else {
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", "")
                }
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                alert((context as Activity), error.totalMsg!!, R.color.alertred).show()
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                alert((context as Activity), error.message!!, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                alert((context as Activity), error.message ?: error.toString(), R.color.alertred).show()
            }

        },call)
    }

    /**
     * Exchanges a Facebook access token for app tokens, using the same Firebase token handling as
     * logIn. It then opens the app with isNewUser false, so StartFragment appears only when the
     * server reports a newly created account that has a patient.
     */
    @SuppressLint("HardwareIds")
    fun logInWithFacebook(facebookAccessToken: String, fragment: BaseView) {
        val api = InitApi.getRetrofitInstance().create(ApiService::class.java)
        var token = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        if(!token.equals("")){
            FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                        override fun onSuccess(instanceIdResult: InstanceIdResult) {
                            val newToken = instanceIdResult.token
                            token = newToken
                        }
                    })
        }
        val call:Call<*> = api.loginWithFacebook(LoginWithFacebookParams(facebookAccessToken, null, null, null,token))
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        // Clears Authorization and sets the content-type header on the shared instance before
        // connectionWithRefresh sends the call.
        InitApi.getInstance().removeHeader("Authorization")
        InitApi.getInstance().addContentTypeHeader()

        ConnectionRefresh(context, false).connectionWithRefresh(object : ResponseInterface<LoginResponse> {
            override fun onSuccess(response: LoginResponse) {
                // Unlike logIn, the login event is recorded on every successful response.
                StatisticsManager.onLogin(LoginTypeEnum.BY_FACEBOOK,context)
                getUserIdAndOpenTheApp(fragment, response, progressDialog)
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                alert((context as Activity), error.totalMsg!!, R.color.alertred).show()
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                alert((context as Activity), error.message!!, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                alert((context as Activity), error.message ?: error.toString(), R.color.alertred).show()
            }
        },call)
    }

    /**
     * Stores the access token and the refresh token, then loads the profile through the fragment's
     * GeneralViewModel and navigates once it arrives. The observer is attached before
     * getUserProfile starts the request.
     */
    private fun getUserIdAndOpenTheApp(fragment: BaseView, response: LoginResponse, progressDialog: Dialog, isNewUser: Boolean = false, email: String = "") {
        val model=ViewModelProviders.of(fragment as Fragment)[GeneralViewModel::class.java]
        val user = SharedPreferencesUtils.getUser(context)
        user.accessToken = response.accessToken
        // userName is overwritten with the email argument; both callers shown leave it at its
        // default.
        user.userName = email
        SharedPreferencesUtils.saveUser(context, user)
        // The refresh token is kept in the separate "PrefFile" preferences rather than in the
        // saved user object.
        SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", response.refreshToken)

        progressDialog.dismiss()
        model.apiResult.observe(fragment, Observer<ApiResult<UserProfileResponse?>> {
            // A non-null result counts as success: the profile is cached and a screen is chosen. A
            // null result shows the error text held in apiResult.
            if(model.apiResult.value!!.result != null){
                println("RegisterViewModel.onProfileReceived")
                progressDialog.dismiss()
                CachingUtils.saveProfile(context, model.apiResult.value!!.result!!)
                // new_created true with a non-null patient always opens StartFragment. Otherwise
                // isNewUser decides: true, as from logIn, gives StartFragment, and false, as from
                // Facebook login, gives HomeScreenView.
                if(response.additionalResponse?.new_created != null && response.additionalResponse?.new_created == true && response.additionalResponse?.patient != null) {
                    BaseActivity.manager!!.addFragment(StartFragment().javaClass, Bundle())
                }else{
                    if (isNewUser) {
                        BaseActivity.manager!!.addFragment(StartFragment().javaClass, Bundle())
                    } else {
                        BaseActivity.manager!!.addFragment(HomeScreenView().javaClass, Bundle())
                    }
                }
            }else{
                println("RegisterViewModel.onFailed")
                alert((context as Activity), model.apiResult.value!!.error!!, R.color.alertred).show()
                progressDialog.dismiss()
            }
        })
        // Starts the profile request. Its outcome reaches the code only through the observer
        // registered above.
        model.getUserProfile(context)
    }
}
