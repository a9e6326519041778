package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.content.Context

import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests.InterestsListCallBack

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.response.CategoryResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

/**
 * Loads the interest categories for the profile-creation step and hands them to the callback.
 */
class InterestsViewModel(private val context: Context) {

    fun getInterestsList(callback: InterestsListCallBack) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).interestsList()
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<CategoryResponse> {
            override fun onSuccess(response: CategoryResponse) {
                callback.onInterestsReceived(response.result)
            }

            override fun onError(error: ErrorResponse) {
                callback.onFailed(error.totalMsg)
            }

            override fun onGeneralError(error: Throwable) {
                callback.onFailed(error.message ?: "")
            }

            override fun onOtherError(error: Throwable) {
                callback.onFailed(error.message ?: "")
            }
        }, call)
    }
}
