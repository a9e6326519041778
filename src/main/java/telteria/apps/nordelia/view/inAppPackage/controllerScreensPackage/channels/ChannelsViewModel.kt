/*
 * Fetches the channel list through ConnectionRefresh and publishes each outcome on apiResult as an
 * ApiResult of type CHANNELS. A success publishes the server list with no error and then saves it
 * to the cache. Each of the three failure callbacks publishes the cached list instead, together
 * with the failure's message and the flag set to true. The view can then show an alert and still
 * display the stored data.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels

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

class ChannelsViewModel : BaseViewModel<ArrayList<ChannelModel>>() {

    fun getChannels(context: Context) {
        val call = InitApi.retrofitInstance.create(ApiService::class.java).getChannels()
        ConnectionRefresh(context, false, false, false, false).connectionWithRefresh(object : ResponseInterface<ChannelResponse> {
            override fun onSuccess(item: ChannelResponse) {
                // LiveData.setValue must run on the main thread, so this callback has to be
                // delivered there.
                apiResult.setValue(ApiResult<ArrayList<ChannelModel>>(item.result, null, false, ApiResult.Type.CHANNELS))
                CachingUtils.saveChannels(context,item.result)

            }

            // Server errors use totalMsg, while the Throwable callbacks below use message, which
            // can be null and then reaches the view as an empty alert.
            override fun onError(error: ErrorResponse) {
                val cache = CachingUtils.getChannels(context)
                apiResult.setValue(ApiResult<ArrayList<ChannelModel>>(cache, error.totalMsg, true, ApiResult.Type.CHANNELS))
            }

            override fun onGeneralError(error: Throwable) {
                val cache = CachingUtils.getChannels(context)
                apiResult.setValue(ApiResult<ArrayList<ChannelModel>>(cache, error.message, true, ApiResult.Type.CHANNELS))
            }

            override fun onOtherError(error: Throwable) {
                val cache = CachingUtils.getChannels(context)
                apiResult.setValue(ApiResult<ArrayList<ChannelModel>>(cache, error.message, true, ApiResult.Type.CHANNELS))
            }
        }, call)
    }
}
