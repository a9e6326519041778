/*
 * Drives the password-reset flow: resetPasword asks the server for a reset link for a user name
 * and method, and submitPasword sends a new password for an account. Both show a loading dialog,
 * build the Retrofit call from ApiService and run it through ConnectionRefresh. Each callback
 * dismisses the dialog and reports through apiResult, tagged FORGET_PASSWORD or SUBMIT_PASSWORD so
 * one observer can tell the two requests apart.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.app.Activity
import android.app.Dialog
import android.content.Context

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.ResponseBody

class ResetPasswordViewModel : BaseViewModel<ResponseBody>()
{
    fun resetPasword(context: Context, userName: String, method: String) {
        // Shown before the call starts and dismissed in all four callbacks, so it stays up only
        // while the request is pending.
        val loading: Dialog = GeneralUtils.Loading(context , true, context.getString(R.string.loading_title))
        val resetPassword = InitApi.getRetrofitInstance()
                .create(ApiService::class.java)
                .resetPassword("nordelia" , "reset_link" , method , userName)

        loading!!.show()
        ConnectionRefresh(context, false, true).connectionWithRefresh(object : ResponseInterface<ResponseBody>
        {
            override fun onSuccess(response: ResponseBody) {
                loading!!.dismiss()
                // Success carries the response body and no message; the failure branches below
                // carry a null body and the error text.
                apiResult.value = ApiResult(response , null , false , ApiResult.Type.FORGET_PASSWORD)
            }
            override fun onError(error: ErrorResponse) {
                loading!!.dismiss()
                apiResult.value = ApiResult(null , error.totalMsg, false , ApiResult.Type.FORGET_PASSWORD)
            }
            override fun onGeneralError(error: Throwable) {
                loading!!.dismiss()
                apiResult.value = ApiResult(null , error.message, false , ApiResult.Type.FORGET_PASSWORD)
            }
            override fun onOtherError(error: Throwable) {
                loading!!.dismiss()
                apiResult.value = ApiResult(null , error.message, false , ApiResult.Type.FORGET_PASSWORD)
            }
        }, resetPassword)
    }

    fun submitPasword(context: Context, password: String, account: String) {
        val loading: Dialog = GeneralUtils.Loading(context , true, context.getString(R.string.loading_title))
        // The map supplies the account and new_password values; the leading strings are passed to
        // submitPassword exactly as written.
        val submitPassword = InitApi.getRetrofitInstance()
                .create(ApiService::class.java)
                .submitPassword("application/vnd.customer.v2+json" , "reset_link" ,
                        hashMapOf(
                                "account" to account,
                                "new_password" to password)
                )

        loading!!.show()
        ConnectionRefresh(context, false, true).connectionWithRefresh(object : ResponseInterface<ResponseBody>
        {
            override fun onSuccess(response: ResponseBody) {
                loading!!.dismiss()
                apiResult.value = ApiResult(response , null , false , ApiResult.Type.SUBMIT_PASSWORD)

            }
            // Server errors are not published to apiResult. Instead the detail is translated and
            // shown as a red alert, which needs context to be an Activity, or the cast throws
            // ClassCastException.
            override fun onError(error: ErrorResponse) {
                loading!!.dismiss()
                val errorMessage = TranslationUtils.getErrorTranslation(error.detail)
                GeneralUtils.alert(context as Activity , errorMessage , R.color.alertred)!!.show()

            }
            override fun onGeneralError(error: Throwable) {
                loading!!.dismiss()
                // Network-level failures still go through apiResult, carrying the throwable's
                // message.
                apiResult.value = ApiResult(null , error.message, false , ApiResult.Type.SUBMIT_PASSWORD)
            }
            override fun onOtherError(error: Throwable) {
                loading!!.dismiss()
                apiResult.value = ApiResult(null , error.message, false , ApiResult.Type.SUBMIT_PASSWORD)
            }
        }, submitPassword)
    }
}
