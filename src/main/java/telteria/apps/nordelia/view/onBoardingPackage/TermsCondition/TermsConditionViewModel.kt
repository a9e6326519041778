/*
 * Fetches the terms from the server, caches them in shared preferences and publishes the outcome
 * through the inherited apiResult. terms() shows a loading dialog, builds the Retrofit call and
 * hands it to ConnectionRefresh with a callback. Each of the four callback paths publishes an
 * ApiResult tagged TERMS and then dismisses the dialog. Only the success path carries a response
 * and writes the cache; the three error paths carry only a message.
 */
package telteria.apps.nordelia.view.onBoardingPackage.TermsCondition

import android.app.Dialog
import android.content.Context

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.response.TermsResponse

class TermsConditionViewModel : BaseViewModel<TermsResponse>() {

    // save api response to shared preference
    fun setTerms(context: Context, termsResponse: TermsResponse) {
        SharedPreferencesUtils.saveObjectToSharedPreference(
            context,
            "terms",
            "terms", termsResponse
        )
    }

    // get api response from shared preference
    fun getTerms(context: Context): TermsResponse {
        return SharedPreferencesUtils.getSavedObjectFromPreference(
            context,
            "terms",
            "terms",
            TermsResponse::class.java
        )!!
    }

    fun terms(context: Context) {
        // show dialog here
        val dialog: Dialog =
            GeneralUtils.Loading(context, true, context.getString(R.string.loading_title))
        dialog.show()
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).terms()
        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<TermsResponse> {
            override fun onSuccess(response: TermsResponse) {
                setTerms(context, response)
                apiResult.value =
                    ApiResult(response, null, false, ApiResult.Type.TERMS)
                dialog.dismiss()
            }

            // Server errors pass their totalMsg, while the two Throwable paths below pass the
            // exception message, which may be null.
            override fun onError(error: ErrorResponse) {
                apiResult.value = ApiResult(null, error.totalMsg, false, ApiResult.Type.TERMS)
                dialog.dismiss()
            }

            override fun onGeneralError(error: Throwable) {
                apiResult.value = ApiResult(null, error.message, false, ApiResult.Type.TERMS)
                dialog.dismiss()
            }

            override fun onOtherError(error: Throwable) {
                apiResult.value = ApiResult(null, error.message, false, ApiResult.Type.TERMS)
                dialog.dismiss()
            }
        }, call)
    }
}
