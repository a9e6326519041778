/*
 * Loads a category's chargeability content from the network for the view layer and publishes each
 * outcome through the inherited apiResult as a TOPIC result. A success is cached per category.
 * Every error path instead republishes the cached copy for that category, flagged as an error with
 * a message, so observers can still show the older data.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.content.Context

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Content
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

class TopicViewModel : BaseViewModel<Content>() {
    fun checkChargeabilityApi(context: Context, categoryId: String) {
        var apiService: ApiService = InitApi.retrofitInstance.create(ApiService::class.java)
        // The call is built here and handed, unexecuted, to ConnectionRefresh along with the
        // callbacks below.
        var call = apiService.getChargeability(categoryId)

        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<Content> {
            override fun onSuccess(response: Content) {
                apiResult.value = ApiResult(response, null, false, ApiResult.Type.TOPIC)
                CachingUtils.saveTopic(context, response, categoryId)
            }

            override fun onError(error: ErrorResponse) {
                // The cached copy is whatever was last saved for this categoryId; the three error
                // handlers differ only in where the message comes from.
                var response = CachingUtils.getTopic(context, categoryId)
                apiResult.value = ApiResult(response, error.totalMsg, true, ApiResult.Type.TOPIC)
            }

            override fun onGeneralError(error: Throwable) {
                var response = CachingUtils.getTopic(context, categoryId)
                apiResult.value = ApiResult(response, error.message, true, ApiResult.Type.TOPIC)
            }

            override fun onOtherError(error: Throwable) {
                var response = CachingUtils.getTopic(context, categoryId)
                apiResult.value = ApiResult(response, error.message, true, ApiResult.Type.TOPIC)
            }
        }, call)
    }
}
