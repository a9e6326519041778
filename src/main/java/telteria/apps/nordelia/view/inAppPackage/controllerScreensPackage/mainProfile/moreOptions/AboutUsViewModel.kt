/*
 * Fetches the about text over the network and caches it in shared preferences under the
 * "terms"/"about" pair. The two-argument getAboutUs drives the request, and setAboutUs stores each
 * successful response. The one-argument getAboutUs reads the cached copy back, so both must keep
 * using the same keys.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.moreOptions

import android.content.Context

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.AbstractView

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.response.TermsResponse

class AboutUsViewModel {

    fun setAboutUs(context: Context, aboutUsResponse: TermsResponse) {
        SharedPreferencesUtils.saveObjectToSharedPreference(context,"terms","about", aboutUsResponse)
    }

    /**
     * Reads the copy written by setAboutUs under the same keys. The !! throws if the stored lookup
     * yields null.
     */
    fun getAboutUs(context: Context): TermsResponse {
        return SharedPreferencesUtils.getSavedObjectFromPreference(context,"terms","about",
            TermsResponse::class.java)!!
    }


    fun getAboutUs(context: Context, abstractView: AbstractView<TermsResponse>) {
        // The dialog is shown before the request starts and is dismissed in each of the four
        // callbacks.
        val progressDialog = GeneralUtils.Loading(context,true,context.getString(R.string.loading_title))
        progressDialog.show()
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).aboutUs()
        ConnectionRefresh(context).connectionWithRefresh(
            object : ResponseInterface<TermsResponse> {
                override fun onSuccess(response: TermsResponse) {

                    // Caches the response first, then passes it to the view to render.
                    setAboutUs(context,response)
                    abstractView.addSubscriptions(response)
                    progressDialog.dismiss()

                }

                // On each error path only the dialog is closed. The view gets no callback and
                // keeps its empty WebView.
                override fun onError(error: ErrorResponse) {
                    progressDialog.dismiss()
                }

                override fun onGeneralError(error: Throwable) {
                    progressDialog.dismiss()
                }

                override fun onOtherError(error: Throwable) {
                    progressDialog.dismiss()
                }
            }, call)
    }
}
