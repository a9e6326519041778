/*
 * Loads the sub-category list for a category and the trailer video for a topic, and publishes each
 * one as an ApiResult through LiveData. Each method creates a Retrofit ApiService, builds a call
 * and passes it to ConnectionRefresh together with a callback. On success, the result is published
 * and then saved with CachingUtils under its id. On any of the three error callbacks, the cached
 * copy for that id is read back and published with isError set and the error's message, so
 * observers can receive old data together with an error. Sub-category results go to the inherited
 * apiResult and trailer results go to trailerVideoResult.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.response.CategoryItemResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.ResponseBody

class ChaptersViewModel : BaseViewModel<CategoryItemResponse>() {
    /**
     * Kept separate from apiResult so trailer and sub-category results never overwrite each other;
     * every value posted here has type TRAILER_VIDEO.
     */
    var trailerVideoResult = MutableLiveData<ApiResult<Topic>>()

    fun getAllSubCategories(context: Context, categoryId: String) {
        val apiInterface: ApiService = InitApi.getRetrofitInstance().create(ApiService::class.java)
        // The category id is sent under the root_id key, and the same id is used later as the
        // cache key for this response.
        val map: HashMap<String, Any> = hashMapOf("root_id" to categoryId)
        val call = apiInterface.getCategoryByIdList(map)

        //init success and fail controller
        val controller = ConnectionRefresh(context)
        controller.connectionWithRefresh<CategoryItemResponse>(object : ResponseInterface<CategoryItemResponse> {
            override fun onSuccess(response: CategoryItemResponse) {
                apiResult.value = ApiResult(data = response, msg = null, isError = false, type = ApiResult.Type.SUB_CATEGORIES)
                CachingUtils.saveChapter(context, response, categoryId)
            }
            override fun onError(error: ErrorResponse) {
                // Falls back to whatever was last cached for this category, paired with the
                // server's totalMsg.
                val chapter = CachingUtils.getChapter(context, categoryId)
                apiResult.value =
                    ApiResult(data = chapter, msg = error.totalMsg, isError = true, type = ApiResult.Type.SUB_CATEGORIES)
            }
            override fun onGeneralError(error: Throwable) {
                val chapter = CachingUtils.getChapter(context, categoryId)
                apiResult.value = ApiResult(data = chapter, msg = error.message, isError = true, type = ApiResult.Type.SUB_CATEGORIES)
            }
            override fun onOtherError(error: Throwable) {
                val chapter = CachingUtils.getChapter(context, categoryId)
                apiResult.value = ApiResult(data = chapter, msg = error.message, isError = true, type = ApiResult.Type.SUB_CATEGORIES)
            }
        }, call)
    }

    fun getTrailerVideoDetails(context: Context, topicId: String) {
        val apiInterface: ApiService = InitApi.getRetrofitInstance().create(ApiService::class.java)
        val call = apiInterface.getTrialVideo(topicId)

        //init success and fail controller
        val controller = ConnectionRefresh(context)
        controller.connectionWithRefresh<ResponseBody>(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {
                // The body is read as text and parsed into a Topic with Gson; string() consumes
                // the body, so it can be read only once.
                val json = response.string()
                // This local shadows the LiveData field of the same name, which is why the next
                // line qualifies the field with this@ChaptersViewModel.
                val trailerVideoResult = Gson().fromJson(json, Topic::class.java)
                this@ChaptersViewModel.trailerVideoResult.value = ApiResult(data = trailerVideoResult, msg = null, isError = false, type = ApiResult.Type.TRAILER_VIDEO)
                CachingUtils.saveTrailerVideo(context, trailerVideoResult, topicId)
            }
            override fun onError(error: ErrorResponse) {
                val trailerVideo = CachingUtils.getTrailerVideo(context, topicId)
                trailerVideoResult.value =
                    ApiResult(data = trailerVideo, msg = error.totalMsg, isError = true, type = ApiResult.Type.TRAILER_VIDEO)
            }
            // Both Throwable callbacks are handled the same way and report the exception's
            // message, which may be null.
            override fun onGeneralError(error: Throwable) {
                val trailerVideo = CachingUtils.getTrailerVideo(context, topicId)
                trailerVideoResult.value =
                    ApiResult(data = trailerVideo, msg = error.message, isError = true, type = ApiResult.Type.TRAILER_VIDEO)
            }
            override fun onOtherError(error: Throwable) {
                val trailerVideo = CachingUtils.getTrailerVideo(context, topicId)
                trailerVideoResult.value =
                    ApiResult(data = trailerVideo, msg = error.message, isError = true, type = ApiResult.Type.TRAILER_VIDEO)
            }
        }, call)
    }
}
