/*
 * Fetches the surgeries list over Retrofit and publishes each outcome to the inherited apiResult
 * as an ApiResult tagged SURGERIES. The call runs through ConnectionRefresh, which reports back
 * through one of four callbacks. Success publishes the server list with no error and stores it in
 * the cache. Each failure callback publishes the cached list instead, together with an error
 * message and the error flag set to true.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries

import android.content.Context

import java.util.ArrayList

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.response.ChannelResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import retrofit2.Call

class SurgeryViewModel : BaseViewModel<ArrayList<ChannelModel>>() {
    fun getSurgeries(context: Context) {
        val api = InitApi.getRetrofitInstance().create(ApiService::class.java)
        val call: Call<ChannelResponse> = api.getSurgeries()
        ConnectionRefresh(
            context, false, false,
            false, false, 30, null
        )
            .connectionWithRefresh(object : ResponseInterface<ChannelResponse> {
                override fun onSuccess(response: ChannelResponse) {
                    apiResult.value = ApiResult(
                        response.result,
                        null,
                        false,
                        ApiResult.Type.SURGERIES
                    )
                    // Because the list is cached after publishing, SurgeryView.loadCache shows it
                    // the next time the screen opens.
                    CachingUtils.saveSurgeries(context,response.result)
                }

                override fun onError(error: ErrorResponse) {
                    // Reading the cache here lets the screen keep showing surgeries when the
                    // request fails. An empty cache gives an empty list, which SurgeryView
                    // ignores.
                    val data = CachingUtils.getSurgeries(context)
                    apiResult.value = ApiResult(
                        data,
                        error.totalMsg,
                        true,
                        ApiResult.Type.SURGERIES
                    )
                }

                override fun onGeneralError(error: Throwable) {
                    val data = CachingUtils.getSurgeries(context)
                    // Throwable.message can be null, so the published error may be null;
                    // SurgeryView then treats the cached list as a success.
                    apiResult.value = ApiResult(
                        data,
                        error.message,
                        true,
                        ApiResult.Type.SURGERIES
                    )
                }

                override fun onOtherError(error: Throwable) {
                    val data = CachingUtils.getSurgeries(context)

                    apiResult.value = ApiResult(
                        data,
                        error.message,
                        true,
                        ApiResult.Type.SURGERIES
                    )

                }

            }, call)
    }
}
