/*
 * Signs users in and keeps their stored credentials in step with the server. It covers email and
 * password, an activation token from a deep link, and a two-step mobile flow that sends a phone
 * number and then verifies a code; it also changes the phone number and syncs the stored device
 * token. Each method builds a Retrofit call from ApiService and gives it to ConnectionRefresh with
 * a ResponseInterface callback, which answers through onSuccess, onError, onGeneralError or
 * onOtherError. Logins that return tokens write them into the user held by SharedPreferencesUtils,
 * copy the refresh token under "refreshTokenSharedPreference" in "PrefFile", and then navigate
 * through BaseActivity. Failures close the loading dialog and show a translated red alert.
 */
package telteria.apps.nordelia.view.onBoardingPackage.LogIn

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.utils.statisticsUtils.LoginTypeEnum
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.StartFragment

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.LoginTokenResponse
import nordelia.telteria.net.service.store.models.MobileData
import nordelia.telteria.net.service.store.models.ValidationMessage
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.VerficationResponse
import nordelia.telteria.net.service.store.response.VerifyResponse

import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.Requestes.ChangeMobileParams
import net.telteria.nordelia.networking.Requestes.DeviceIDParams
import net.telteria.nordelia.networking.Requestes.LoginMobileParams
import net.telteria.nordelia.networking.Requestes.LoginMobileVerfictionParams
import net.telteria.nordelia.networking.Requestes.LoginParams
import net.telteria.nordelia.networking.response.DeviceIDResponse
import net.telteria.nordelia.networking.response.LoginResponse

import okhttp3.ResponseBody

/**
 * Holds only the Context it was built with, which shows dialogs, reads and writes preferences and
 * shows alerts. The error branches cast it to Activity, so any context that can reach an error
 * path must be an Activity or the cast throws.
 */
class LoginViewModel(val context: Context) {

    /**
     * First step of the email login. Digits in the email and password pass through
     * GeneralUtils.getNumberAsEn before sending, but the email saved on success is the raw
     * argument as the user typed it.
     */
    fun logIn(email: String, password: String) {
        var deviceId = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        if (deviceId != "") {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                // Get new Instance ID token
                val mToken = instanceIdResult.token
                deviceId = mToken

            }
        }
        Log.d("deviceId", deviceId)
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)
        // The four login methods all call removeHeader("Authorization") on InitApi before building
        // their request; changeMobile, getDevice and updateDevice do not.
        InitApi.getInstance().removeHeader("Authorization")
        // LoginParams is positional: the normalized email and password go third and fourth,
        // deviceId last, and the other slots are null.
        val call = apiService.login(LoginParams(null, null, GeneralUtils.getNumberAsEn(email), GeneralUtils.getNumberAsEn(password), null, null, deviceId))
        // Every callback branch of logIn dismisses this dialog, so it never stays open once
        // ConnectionRefresh has answered.
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        ConnectionRefresh(context, false).connectionWithRefresh(object : ResponseInterface<LoginResponse> {
            override fun onSuccess(response: LoginResponse) {
                // The stored user is loaded, updated and saved back, so fields not touched here,
                // such as a userId saved earlier, are kept.
                val user = SharedPreferencesUtils.getUser(context)
                StatisticsManager.onLogin(LoginTypeEnum.BY_EMAIL,context)
                user.accessToken = response.accessToken
                // A missing paymentSourceType is written as an empty string rather than skipped,
                // so a value left from an earlier login is overwritten.
                if (response.paymentSourceType != null)
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", response.paymentSourceType)
                else
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", "")
                user.refreshToken = response.refreshToken
                user.email = email
                SharedPreferencesUtils.saveUser(context, user)
                // The refresh token is kept in two places, inside the saved user and under its own
                // key in "PrefFile"; every login path here that saves tokens writes both.
                SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", response.refreshToken)
                progressDialog.dismiss()

                // Navigation happens only after the user and tokens are persisted and the dialog
                // is closed.
                BaseActivity.addHomeScreenView()
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.totalMsg)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                // onGeneralError passes error.message with a non-null assertion, while
                // onOtherError below falls back to error.toString() when the throwable has no
                // message.
                val totalMsg = TranslationUtils.getErrorTranslation(error.message!!)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message ?: error.toString())
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }
        }, call)


    }

    /**
     * Fetches the devices whose "patient_id" is "equalTo" id. Only the first returned device is
     * compared with the stored FirebaseToken. For example, with a stored token "B" and a first
     * device holding device_id "A" and id "7", it calls updateDevice("7", "B"). An empty list does
     * nothing, and every failure is ignored.
     */
    fun getDevice(id: String) {
        val mToken = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = apiService.getDevices("patient_id", "and", "equalTo", id)
        // Logs the full request URL, which includes the patient id in the query.
        Log.d("linkk", call.request().url().toString())
        ConnectionRefresh(context, true).connectionWithRefresh(object : ResponseInterface<DeviceIDResponse> {
            override fun onSuccess(response: DeviceIDResponse) {
                Log.d("linkk", response.toString())
                // Matching device_id values mean the server already has this token, so no update
                // is sent.
                if (response.mobileDevices?.mobileDevicesArray!!.size > 0) {
                    val data = response.mobileDevices?.mobileDevicesArray!![0] as MobileData?
                    if (mToken != data?.device_id)
                        updateDevice(response.mobileDevices?.mobileDevicesArray!![0]?.id!!, mToken)
                }
            }

            override fun onError(error: ErrorResponse) {

            }

            override fun onGeneralError(error: Throwable) {

            }

            override fun onOtherError(error: Throwable) {

            }
        }, call)
    }

    /**
     * Sends DeviceIDParams("android", token) for the device record with this id. The response body
     * and all failures are discarded, so the caller never learns whether the update succeeded.
     */
    fun updateDevice(id: String, token: String) {
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = apiService.updateDeviceId(id, DeviceIDParams("android", token))
        ConnectionRefresh(context, true).connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {

            }

            override fun onError(error: ErrorResponse) {

            }

            override fun onGeneralError(error: Throwable) {

            }

            override fun onOtherError(error: Throwable) {

            }
        }, call)
    }

    /**
     * Logs in with the activation token from a deep-link event. The context parameter shadows the
     * class property, so the dialog and alerts here use the one passed in. The event's
     * notificationEvent and its activationToken must be non-null, because both are asserted before
     * the call is built.
     */
    fun logInByToken(context: Context, deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)
        InitApi.getInstance().removeHeader("Authorization")
        var deviceId = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        if (deviceId != "") {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                // Get new Instance ID token
                val mToken = instanceIdResult.token
                deviceId = mToken

            }
        }
        // Fixed strings complete the request: "app_activation", "nordelia", the package-style
        // identifier and "android", with deviceId passed before the platform.
        val call = apiService.loginByToken("app_activation",
                "nordelia", deepLinkingPayloadEvent.notificationEvent!!.activationToken!!, "net.telteria.nordelia", deviceId, "android")
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        ConnectionRefresh(context, false).connectionWithRefresh(object : ResponseInterface<LoginTokenResponse> {
            override fun onSuccess(response: LoginTokenResponse) {
                val user = SharedPreferencesUtils.getUser(context)
                // The access token is stored as the literal "expired". Only a refresh token comes
                // back, read from response.refresh, which must be non-null.
                user.accessToken = "expired"
                // The BY_POC login statistic is recorded only when paymentSourceType is present;
                // logins without it are not counted here.
                if (response.paymentSourceType != null) {
                    StatisticsManager.onLogin(LoginTypeEnum.BY_POC,context)
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", response.paymentSourceType)
                } else
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", "")
                user.refreshToken = response.refresh!!.refreshToken
                SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", response.refresh!!.refreshToken)
                progressDialog.dismiss()
                // The profile comes from the application-wide context, not the passed one. The
                // user name is set on the returned object, and this method does not call
                // saveProfile afterwards.
                val patient = CachingUtils.getProfile(TelteriaApplication.context!!)
                var profileUser: nordelia.telteria.net.service.store.models.User? = patient?.user
                if (profileUser != null) {
                    // Runs only when a cached profile with a user exists; the deep link's userName
                    // must then be non-null or the assertion throws.
                    profileUser.userName = deepLinkingPayloadEvent.notificationEvent?.userName!!
                }
                SharedPreferencesUtils.saveUser(context, user)
                println("Deeplink onDeepLinkingResultMMM: " + deepLinkingPayloadEvent.notificationEvent!!.activationToken.toString())
                val bundle = Bundle()
                // The whole event is passed to the home screen under "deep_linking_extra", so the
                // deep-link data reaches the screen opened after login.
                bundle.putSerializable("deep_linking_extra", deepLinkingPayloadEvent)
                BaseActivity.addHomeScreenView(bundle)
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.totalMsg)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message!!)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message ?: error.toString())
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }
        }, call)
    }


    /**
     * First step of the mobile login. It sends code and mobile joined with no separator: code "44"
     * and mobile "7700" give "447700". A success stores the payment source type and is passed to
     * verficationInterface. Errors are only shown as alerts and never reach the interface.
     */
    fun logInByMobile(mobile: String, code: String, verficationInterface: VerficationInterface<VerifyResponse>) {
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)
        InitApi.getInstance().removeHeader("Authorization")
        var deviceId = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        if (deviceId != "") {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                // Get new Instance ID token
                val mToken = instanceIdResult.token
                deviceId = mToken

            }
        }
        Log.d("deviceId", deviceId)
        // The first argument is the media type string "application/vnd.sms.v2+json";
        // logInByMobileVerfication sends the same value.
        val call = apiService.loginByMobile("application/vnd.sms.v2+json", LoginMobileParams(code + mobile, null, null, null, deviceId
        ))
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        ConnectionRefresh(context, false, false, false, true).connectionWithRefresh(object : ResponseInterface<VerifyResponse> {
            override fun onSuccess(response: VerifyResponse) {
                // No tokens are saved at this step, and navigation is left to the caller through
                // verficationInterface.
                progressDialog.dismiss()
                if (response.paymentSourceType != null)
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", response.paymentSourceType!!)
                else
                    SharedPreferencesUtils.getInstance().putStringValue("app_payment_source_type", "")
                verficationInterface.onSuccess(response)
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                // If any validation message contains "Invalid phone", the app's own invalid-phone
                // string is shown. Otherwise the server's detail field is translated and shown.
                var phoneError = false
                if (error.validationMessages != null && error.validationMessages!!.validationMessages != null && error.validationMessages!!.validationMessages!!.size > 0) {
                    for (m in error.validationMessages!!.validationMessages!!) {
                        if (m.message != null && (m.message)!!.contains("Invalid phone")) {
                            phoneError = true
                        }
                    }
                }
                if (phoneError) {
                    GeneralUtils.alert(context as Activity, context.getString(R.string.error_msg_invild_phone), R.color.alertred).show()
                } else {
                    val totalMsg = TranslationUtils.getErrorTranslation(error.detail)
                    GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
                }
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message!!)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message ?: error.toString())
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }
        }, call)
    }


    /**
     * Second step of the mobile login. The phone is sent exactly as given; unlike changeMobile, no
     * "+" is added here. Login succeeds only when the response carries an access token. A newly
     * created account whose patient is included goes to profile creation; every other case goes to
     * the home screen.
     */
    fun logInByMobileVerfication(phone: String, code: String) {
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)
        InitApi.getInstance().removeHeader("Authorization")
        var deviceId = SharedPreferencesUtils.getStringValue("FirebaseToken", "")
        if (deviceId != "") {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                // Get new Instance ID token
                val mToken = instanceIdResult.token
                deviceId = mToken

            }
        }
        Log.d("deviceId", deviceId)

        val call = apiService.loginByMobileVerfiy("application/vnd.sms.v2+json", LoginMobileVerfictionParams(phone, code, null, null, deviceId))
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        ConnectionRefresh(context, false, false, false, true).connectionWithRefresh(object : ResponseInterface<VerficationResponse> {
            override fun onSuccess(response: VerficationResponse) {
                // A success without an access token leaves everything unchanged and does not
                // navigate; it only closes the loading dialog.
                if (response.additionalResponse?.loginResponse?.accessToken != null) {
                    // The BY_MOBILE login is recorded only on the token branch, before anything is
                    // saved.
                    StatisticsManager.onLogin(LoginTypeEnum.BY_MOBILE,context)
                    val user = SharedPreferencesUtils.getUser(context)
                    user.accessToken = response.additionalResponse.loginResponse.accessToken
                    user.refreshToken = response.additionalResponse.loginResponse.refreshToken
                    SharedPreferencesUtils.saveUser(context, user)
                    SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", response.additionalResponse.loginResponse.refreshToken)
                    progressDialog.dismiss()
                    // new_created must be exactly true; null or false both lead to the home
                    // screen.
                    if (response.additionalResponse?.new_created != null && response.additionalResponse?.new_created == true)
                        if (response.additionalResponse?.patient != null) {
                            CachingUtils.saveProfile(context, response.additionalResponse!!.patient!!)
                            // The user is saved a second time after userId is taken from the new
                            // patient, so the stored copy includes the id. The patient's user must
                            // be non-null here.
                            user.userId = response.additionalResponse.patient?.user!!.getId()
                            SharedPreferencesUtils.saveUser(context, user)
                            // StartFragment opens with an empty Bundle, and BaseActivity.manager
                            // must already be set or the assertion throws.
                            BaseActivity.manager!!.addFragment(StartFragment().javaClass, Bundle())
                        } else
                            BaseActivity.addHomeScreenView()
                    else
                        BaseActivity.addHomeScreenView()
                } else progressDialog.dismiss()
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                // The first validation message is shown; an error without one shows its totalMsg.
                val totalMsg = TranslationUtils.getErrorTranslation(error.validationMessages?.validationMessages?.getOrNull(0)?.getMessage() ?: error.totalMsg)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message!!)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message ?: error.toString())
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }
        }, call)
    }

    /**
     * Changes the account's phone number. The number is sent as "+" plus code plus phone with the
     * verification code vcode; for example, code "44" and phone "7700" give "+447700". The
     * Authorization header is left in place. Any success reaches changeMobileInterface, with or
     * without tokens.
     */
    fun changeMobile(phone: String, code: String, vcode: String, changeMobileInterface: VerficationInterface<VerficationResponse>) {
        val apiService = InitApi.retrofitInstance.create(ApiService::class.java)

        val call = apiService.changeMobileNumber(ChangeMobileParams("+" + code + phone, vcode))
        val progressDialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        ConnectionRefresh(context, true, false, false, false).connectionWithRefresh(object : ResponseInterface<VerficationResponse> {
            override fun onSuccess(response: VerficationResponse) {
                // Nothing is updated unless the response includes new tokens; without them the
                // dialog closes and the caller is still told.
                if (response.additionalResponse?.loginResponse?.accessToken != null) {
                    StatisticsManager.onChangeMobileNumber(context)
                    // The cached profile must exist, because it is asserted non-null on save. A
                    // profile without a phone object is saved unchanged.
                    val profile = CachingUtils.getProfile(context)
                    profile?.phone?.phoneExt = code
                    profile?.phone?.phoneNumber = phone
                    CachingUtils.saveProfile(context, profile!!)

                    progressDialog.dismiss()
                    val user = SharedPreferencesUtils.getUser(context)
                    user.accessToken = response.additionalResponse.loginResponse.accessToken
                    user.refreshToken = response.additionalResponse.loginResponse.refreshToken
                    // The user's phone is stored in the same "+code+phone" form as the request.
                    user.phone = "+$code$phone"
                    SharedPreferencesUtils.saveUser(context, user)
                    SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", response.additionalResponse.loginResponse.refreshToken)
                    progressDialog.dismiss()

                    // Each of the three branches calls changeMobileInterface.onSuccess in the same
                    // way. The only difference is that a new account with a patient also caches
                    // that profile and saves the userId first.
                    if (response.additionalResponse?.new_created != null && response.additionalResponse?.new_created == true) {
                        if (response.additionalResponse?.patient != null) {
                            CachingUtils.saveProfile(context, response.additionalResponse!!.patient!!)
                            user.userId = response.additionalResponse.patient?.user!!.getId()
                            SharedPreferencesUtils.saveUser(context, user)
                            changeMobileInterface.onSuccess(response)
                        } else
                            changeMobileInterface.onSuccess(response)
                    } else
                        changeMobileInterface.onSuccess(response)
                } else {
                    progressDialog.dismiss()
                    changeMobileInterface.onSuccess(response)
                }
            }

            // The first validation message is shown if it has text; otherwise error.message is
            // shown if present. When neither exists, the dialog closes and no alert appears.
            override fun onError(error: ErrorResponse) {
                Log.d("error", error.getTotalMsg() + ",,," + error.getMessage())
                progressDialog.dismiss()
                if (error.validationMessages != null && error.validationMessages!!.validationMessages != null && error.validationMessages!!.validationMessages!!.size > 0 && error.validationMessages?.validationMessages!![0].message != null) {
                    val totalMsg = TranslationUtils.getErrorTranslation((error.validationMessages?.validationMessages!![0] as ValidationMessage).getMessage()!!)
                    GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
                } else if (error.message != null) {
                    val totalMsg = TranslationUtils.getErrorTranslation(error.message!!)
                    GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
                }
            }

            // onGeneralError asserts error.message is non-null, while onOtherError below uses
            // error.toString() when there is no message.
            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message!!)
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                val totalMsg = TranslationUtils.getErrorTranslation(error.message ?: error.toString())
                GeneralUtils.alert(context as Activity, totalMsg, R.color.alertred).show()
            }
        }, call)
    }

}
