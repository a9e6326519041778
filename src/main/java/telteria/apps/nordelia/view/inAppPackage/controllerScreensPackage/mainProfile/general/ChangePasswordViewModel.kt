/*
 * Sends a change-password request and reports the outcome through the apiResult held by
 * BaseViewModel. The call is built first, a blocking loading dialog is shown, and then
 * ConnectionRefresh runs the call. Every outcome closes the dialog and posts an ApiResult tagged
 * CHANGE_PASSWORD, so observers can tell it apart from other results on the same stream.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.Requestes.ChangePasswordParams
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ChangePasswordResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import retrofit2.Call

class ChangePasswordViewModel : BaseViewModel<ChangePasswordResponse>() {
    fun changePassword(context: Context, currentPassword: String, newPassword: String){
        val dialog = GeneralUtils.Loading(context, true, context.getString(R.string.loading_title))
        // The call is only built here and sent later by connectionWithRefresh, so showing the
        // dialog in between still comes before any response.
        val call: Call<ChangePasswordResponse> = InitApi.retrofitInstance.create(ApiService::class.java)
                .changePassword(ChangePasswordParams(currentPassword, newPassword))
        dialog.show()

        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<ChangePasswordResponse> {
            override fun onSuccess(response: ChangePasswordResponse) {
                dialog.dismiss()
                // On success the response is filled and the message is null; each error branch
                // below does the reverse.
                apiResult.value = ApiResult(response, null ,false, ApiResult.Type.CHANGE_PASSWORD)
            }

            override fun onError(error: ErrorResponse) {
                dialog.dismiss()
                // A server-side error passes on its combined totalMsg text as the message.
                apiResult.value = ApiResult(null, error.totalMsg, false, ApiResult.Type.CHANGE_PASSWORD)
            }

            override fun onGeneralError(error: Throwable) {
                dialog.dismiss()
                apiResult.value = ApiResult(null, error.message, false, ApiResult.Type.CHANGE_PASSWORD)
            }

            // onGeneralError and onOtherError post the same result, using the throwable's message,
            // which may be null.
            override fun onOtherError(error: Throwable) {
                dialog.dismiss()
                apiResult.value = ApiResult(null, error.message, false, ApiResult.Type.CHANGE_PASSWORD)
            }
        }, call)
    }
}
