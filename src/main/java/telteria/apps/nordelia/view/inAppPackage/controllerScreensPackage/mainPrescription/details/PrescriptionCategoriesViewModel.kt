/*
 * Fetches prescription categories, topic pages, single topics and self-select categories, and
 * sends subscription requests. Each fetch builds a Retrofit call, hands it to ConnectionRefresh
 * with a ResponseInterface callback, and on success publishes the response to a LiveData and
 * caches it. On any failure it reads the cached copy back and publishes that with the error flag
 * set and a message. Category and self-select results share the inherited apiResult and the same
 * type tag. Subscriptions skip LiveData and report to a caller-supplied callback while managing a
 * loading dialog.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.OnSubscribtionInterface

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Subscriptions
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse
import nordelia.telteria.net.service.store.response.SubscriptionResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.ResponseBody

class PrescriptionCategoriesViewModel : BaseViewModel<MyPrescriptionCategoriesResponse>() {
    /**
     * Sent as the page size with both paged requests, so each page asks for up to 30 items.
     */
    val pageSize = 30

    /**
     * Kept apart from apiResult so topic pages and category pages reach different observers.
     */
    var topicDetailsResult =
        MutableLiveData<ApiResult<MyPrescriptionCategoriesResponse>>()
    /**
     * Its value may be null, because the failure paths publish whatever the cache returns for the
     * topic.
     */
    var topicResult =
        MutableLiveData<ApiResult<Topic?>>()

    /**
     * The page is sent to the server and also decides how the result is cached.
     */
    fun getCategoryDetails(context: Context, doctorId: String, categoryId: String, page: Int) {

        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .myPrescriptionCategory(doctorId, categoryId, page, pageSize)

        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<MyPrescriptionCategoriesResponse> {
            override fun onSuccess(response: MyPrescriptionCategoriesResponse) {
                // Published before caching, with a null message and the error flag false.
                // LiveData.setValue must run on the main thread, so these callbacks are expected
                // there.
                apiResult.value = ApiResult(
                    response, null, false, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )
                // Only page 1 passes false. Every other page passes true, including 0 or negative
                // values. For example, page 1 gives false and page 3 gives true.
                if (page == 1) {
                    CachingUtils.savePrescriptionCategory(
                        context,
                        response,
                        categoryId,
                        false
                    )
                } else {
                    CachingUtils.savePrescriptionCategory(
                        context,
                        response,
                        categoryId,
                        true
                    )
                }

            }

            override fun onError(error: ErrorResponse) {

                // Failure falls back to the copy cached under categoryId, so the screen can still
                // show earlier data alongside the server message.
                val response = CachingUtils.getPrescriptionCategory(context, categoryId)

                apiResult.value = ApiResult(
                    response, error.totalMsg, true, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )

            }

            override fun onGeneralError(error: Throwable) {

                val response = CachingUtils.getPrescriptionCategory(context, categoryId)

                // The elvis fallback keeps the message non-null when the throwable has no message
                // of its own.
                apiResult.value = ApiResult(
                    response, error.message ?: error.toString(), true, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )

            }

            override fun onOtherError(error: Throwable) {

                val response = CachingUtils.getPrescriptionCategory(context, categoryId)

                apiResult.value = ApiResult(
                    response, error.message ?: error.toString(), true, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )
            }

        }, call)

    }

    /**
     * Mirrors getCategoryDetails, but categoryId is used only in the request. Caching and fallback
     * are keyed by topicId, and results go to topicDetailsResult.
     */
    fun getTopicDetails(
        context: Context,
        doctorId: String,
        categoryId: String,
        topicId: String,
        page: Int
    ) {

        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .myPrescriptionTopic(doctorId, categoryId, topicId, page, pageSize)

        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<MyPrescriptionCategoriesResponse> {
            override fun onSuccess(response: MyPrescriptionCategoriesResponse) {
                topicDetailsResult.value = ApiResult(
                    response, null, false, ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS
                )
                // Same first-page rule as categories: false for page 1 and true for any other
                // page.
                if (page == 1) {
                    CachingUtils.savePrescriptionTopic(
                        context,
                        response,
                        topicId,
                        false
                    )
                } else {
                    CachingUtils.savePrescriptionTopic(
                        context,
                        response,
                        topicId,
                        true
                    )
                }
            }

            override fun onError(error: ErrorResponse) {

                // Reads the cache under topicId, the same key the success path wrote.
                val response = CachingUtils.getPrescriptionTopic(context, topicId)

                topicDetailsResult.value = ApiResult(
                    response, error.totalMsg, true, ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS
                )

            }

            override fun onGeneralError(error: Throwable) {

                val response = CachingUtils.getPrescriptionTopic(context, topicId)
                topicDetailsResult.value = ApiResult(
                    response,
                    error.message ?: error.toString(),
                    true,
                    ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS)
            }

            override fun onOtherError(error: Throwable) {
                val response = CachingUtils.getPrescriptionTopic(context, topicId)
                topicDetailsResult.value = ApiResult(
                    response,
                    error.message ?: error.toString(),
                    true,
                    ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS)

            }
        }, call)
    }

    /**
     * Receives the raw body and parses it itself instead of letting the converter build a Topic.
     */
    fun getTopic(context: Context, topicId: String) {

        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .getTopic(topicId)

        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {

                // An OkHttp ResponseBody can be read only once, so the text is captured here and
                // parsed from the string.
                val res = response.string()
                val gson = Gson()
                val getData = gson.fromJson(res, Topic::class.java)
                topicResult.value =
                    ApiResult(getData, null, false, ApiResult.Type.PRESCRIPTION_TOPIC)
                // The parsed Topic is cached under topicId with saveTrailerVideo. Every failure
                // path reads it back with getTrailerVideo.
                CachingUtils.saveTrailerVideo(context, getData, topicId)

            }

            // The server error's totalMsg becomes the published message, with the cached Topic as
            // the data.
            override fun onError(error: ErrorResponse) {

                val response = CachingUtils.getTrailerVideo(context, topicId)
                topicResult.value =
                    ApiResult(response, error.totalMsg, true, ApiResult.Type.PRESCRIPTION_TOPIC)
            }

            override fun onGeneralError(error: Throwable) {
                val response = CachingUtils.getTrailerVideo(context, topicId)
                // Unlike the other methods, this passes error.message directly, so the published
                // message can be null.
                topicResult.value =
                    ApiResult(
                        response,
                        error.message,
                        true,
                        ApiResult.Type.PRESCRIPTION_TOPIC
                    )
            }

            override fun onOtherError(error: Throwable) {

                val response = CachingUtils.getTrailerVideo(context, topicId)
                topicResult.value =
                    ApiResult(response, error.message, true, ApiResult.Type.PRESCRIPTION_TOPIC)
            }
        }, call)
    }

    /**
     * This fetch has no paging. The cache is keyed by doctorId, and the save always passes true.
     */
    fun getSelfSelectCategory(context: Context, doctorId: String) {

        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .getPocCategory(doctorId)

        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<MyPrescriptionCategoriesResponse> {
            override fun onSuccess(response: MyPrescriptionCategoriesResponse) {
                // Uses the same LiveData and type tag as getCategoryDetails, so an observer
                // receives both kinds of result on one stream.
                apiResult.value = ApiResult(
                    response, null, false, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )
                CachingUtils.saveSelfCategory(
                    context,
                    response,
                    doctorId,
                    true
                )


            }

            override fun onError(error: ErrorResponse) {

                // The fallback reads the self-select cache for this doctorId, not the category
                // cache.
                val response = CachingUtils.getSelfCategory(context, doctorId)

                apiResult.value = ApiResult(
                    response, error.totalMsg, true, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )

            }

            override fun onGeneralError(error: Throwable) {

                val response = CachingUtils.getSelfCategory(context, doctorId)

                apiResult.value = ApiResult(
                    response, error.message ?: error.toString(), true, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )

            }

            override fun onOtherError(error: Throwable) {

                val response = CachingUtils.getSelfCategory(context, doctorId)

                apiResult.value = ApiResult(
                    response, error.message ?: error.toString(), true, ApiResult.Type.PRESCRIPTION_CATEGORY_DETAILS
                )
            }

        }, call)


    }

    /**
     * Reports only through onSubscribtionInterface, so the caller gets onSuccess with the response
     * or onFailure with no detail.
     */
    fun subscribtion(
        context: Context, subscriptions: Subscriptions,
        onSubscribtionInterface: OnSubscribtionInterface,
        isNeedLoading:Boolean = true
    ) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .subscription(subscriptions)

        // The dialog is always built but shown only when isNeedLoading is true. Every outcome
        // dismisses it, so nothing is left on screen either way.
        val progressDialog =
            GeneralUtils.Loading(
                context,
                false,
                context.getString(R.string.loading_title)
            )
        if(isNeedLoading){
            progressDialog.show()
        }


        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<SubscriptionResponse> {

            override fun onSuccess(response: SubscriptionResponse) {
                // The caller is notified before the dialog is dismissed.
                onSubscribtionInterface.onSuccess(response)
                progressDialog.dismiss()
            }

            // The dialog is dismissed before the alert appears. The cast means context must be an
            // Activity on this path, or a ClassCastException is thrown.
            override fun onError(error: ErrorResponse) { progressDialog.dismiss()
                GeneralUtils.alert(
                    context as Activity,
                    TranslationUtils.getErrorTranslation(error.totalMsg),
                    R.color.alertred
                ).show()
                // Failure is signalled only after the alert has been shown.
                onSubscribtionInterface.onFailure()
            }

            override fun onGeneralError(error: Throwable) { progressDialog.dismiss()
                // This handles the general-error case the same way as onError, using the
                // throwable's message or its toString.
                GeneralUtils.alert(
                    context as Activity,
                    TranslationUtils.getErrorTranslation(error.message ?: error.toString()),
                    R.color.alertred
                ).show()
                onSubscribtionInterface.onFailure()
            }

            override fun onOtherError(error: Throwable) { progressDialog.dismiss()
                // This handles the other-error case identically, so every failure looks the same
                // to the caller.
                GeneralUtils.alert(
                    context as Activity,
                    TranslationUtils.getErrorTranslation(error.message ?: error.toString()),
                    R.color.alertred
                ).show()
                onSubscribtionInterface.onFailure()
            }

        }, call)
    }

}
