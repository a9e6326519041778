/*
 * Fetches the privacy policy through ApiService and caches it in shared preferences under
 * "terms"/"privacy". The two-argument getPrivacyPolicy shows a loading dialog and runs the call
 * through ConnectionRefresh. On success it stores the TermsResponse before handing it to the
 * AbstractView. The one-argument getter reads that cached copy back, so it depends on an earlier
 * successful fetch.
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

class PrivacyPolicyViewModel {

    fun setPrivacyPolicy(context: Context, privacyPolicyResponse: TermsResponse){
        SharedPreferencesUtils.saveObjectToSharedPreference(context, "terms", "privacy",privacyPolicyResponse)
    }

    /**
     * The !! throws a NullPointerException if nothing has been saved yet, so call this only after
     * setPrivacyPolicy has run.
     */
    fun getPrivacyPolicy(context: Context): TermsResponse = SharedPreferencesUtils.getSavedObjectFromPreference(context,"terms",
            "privacy",TermsResponse::class.java)!!

    fun getPrivacyPolicy(context: Context, abstractView: AbstractView<TermsResponse>) {
        // The dialog is shown before the request starts, and each of the four callbacks dismisses
        // it, so it never stays up after either outcome.
        val loadingDialog= GeneralUtils.Loading(context, true,context.getString(R.string.loading_title))
        loadingDialog.show()
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).privacyPolicy()
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<TermsResponse>{
            override fun onSuccess(response: TermsResponse) {
                // Saving before notifying the view lets the view's handler already read the cached
                // copy through the one-argument getter.
                setPrivacyPolicy(context, response)
                abstractView.addSubscriptions(response)

                loadingDialog.dismiss()
            }

            // Failures only close the dialog; the view receives no callback and keeps whatever it
            // showed before.
            override fun onError(error: ErrorResponse) {
                loadingDialog.dismiss()
            }

            override fun onGeneralError(error: Throwable) {
                loadingDialog.dismiss()
            }

            override fun onOtherError(error: Throwable) {
                loadingDialog.dismiss()
            }

        }, call)
    }

}
