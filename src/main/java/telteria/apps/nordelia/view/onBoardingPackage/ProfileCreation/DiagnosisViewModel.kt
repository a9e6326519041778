/*
 * Loads the diagnosis categories through ConnectionRefresh and passes them to a
 * DiagnosisListCallBack. The loadCategories helper below is shared with InterestsViewModel. It
 * reduces the four ResponseInterface outcomes to one success callback and one failure callback
 * that takes a message.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.content.Context

import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.DiagnosisListCallBack

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.Category
import nordelia.telteria.net.service.store.response.CategoryResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import retrofit2.Call

/**
 * Loads the diagnosis categories for the profile-creation step and hands them to the callback.
 */
class DiagnosisViewModel(private val context: Context) {

    fun getDiagnosisList(callback: DiagnosisListCallBack) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).diagnosisList()
        // Bound method references turn the callback's two methods into the lambdas that
        // loadCategories expects.
        loadCategories(context, call, callback::onDiagnosisReceived, callback::onFailed)
    }
}

/** Runs a category-tree call and hands the categories, or the error message, to the callbacks. */
internal fun loadCategories(context: Context, call: Call<CategoryResponse>, onReceived: (ArrayList<Category>) -> Unit, onFailed: (String) -> Unit) {
    ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<CategoryResponse> {
        override fun onSuccess(response: CategoryResponse) {
            // response.result is passed on as it is, with no check for null or empty.
            onReceived(response.result)
        }

        override fun onError(error: ErrorResponse) {
            // ConnectionRefresh falls back to detail for totalMsg, so a message is set even when
            // the error body cannot be parsed.
            onFailed(error.totalMsg)
        }

        override fun onGeneralError(error: Throwable) {
            // A throwable without a message is reported as "", so onFailed can receive an empty
            // string.
            onFailed(error.message ?: "")
        }

        override fun onOtherError(error: Throwable) {
            onFailed(error.message ?: "")
        }
    }, call)
}
