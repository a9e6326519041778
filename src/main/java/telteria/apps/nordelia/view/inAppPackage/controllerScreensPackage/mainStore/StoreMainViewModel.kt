/*
 * Loads two lists, channels and surgeries, over Retrofit through ConnectionRefresh, and publishes
 * each into its own LiveData. When a request fails in any of the three error callbacks, the list
 * last cached by CachingUtils is published instead, together with the error text and apiMsgOption
 * set. getChannelSurgeriesCount is the entry point: it attaches an observer to each LiveData, then
 * starts both requests. Each observer updates its own counter and republishes the pair (channels,
 * surgeries) through the inherited apiResult, so screens can show both counts from one stream.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.response.ChannelResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

/**
 * The Pair<Int, Int> type parameter is what apiResult carries: first the channel count, then the
 * surgery count.
 */
class StoreMainViewModel : BaseViewModel<Pair<Int, Int>>() {

    var channelsResult: MutableLiveData<ApiResult<ArrayList<ChannelModel>>> = MutableLiveData()
    var surgeriesResult: MutableLiveData<ApiResult<ArrayList<ChannelModel>>> = MutableLiveData()

    /**
     * The fragment must also be a LifecycleOwner, or the casts below throw ClassCastException;
     * observers added here stop delivering once that owner is destroyed.
     */
    fun getChannelSurgeriesCount(fragment: BaseView, context: Context) {

        // -1 marks a count that has not arrived yet, or whose list came back null.
        var channelsCount = -1
        var surgeriesCount = -1

        channelsResult.observe(fragment as LifecycleOwner,
            Observer {
                // Both observers write the same pair, so the first result shows up half-filled:
                // channels with 5 items arriving first give (5, -1), then 3 surgeries give (5, 3).
                channelsCount = if (channelsResult.value!!.result != null) channelsResult.value!!.result!!.size else -1
                apiResult.value = ApiResult(
                    result = Pair(channelsCount, surgeriesCount),
                    type = ApiResult.Type.CHANNELS_COUNT
                )
            })
        surgeriesResult.observe(fragment as LifecycleOwner,
            Observer {
                surgeriesCount = if (surgeriesResult.value!!.result != null) surgeriesResult.value!!.result!!.size else -1
                apiResult.value = ApiResult(
                    result = Pair(channelsCount, surgeriesCount),
                    type = ApiResult.Type.CHANNELS_COUNT
                )
            })

        // Both requests run independently, so either observer may fire first.
        getChannels(context)
        getSurgeries(context)
    }

    private fun getChannels(context: Context) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).getChannels()
        ConnectionRefresh(context)
            .connectionWithRefresh(object : ResponseInterface<ChannelResponse> {
                override fun onSuccess(response: ChannelResponse) {
                    channelsResult?.value = ApiResult(
                        result = response.result,
                        type = ApiResult.Type.CHANNELS
                    )
                    // The fresh list is cached only on success; every error branch below reads
                    // this cache back as its fallback.
                    CachingUtils.saveChannels(context, response.result)
                }

                // Error callbacks still deliver a list (possibly stale or null) so the screen has
                // something to show, and flag apiMsgOption so the message can be displayed.
                override fun onError(error: ErrorResponse) {
                    val list = CachingUtils.getChannels(context)
                    channelsResult?.value = ApiResult(
                        result = list,
                        apiMessage = error.totalMsg,
                        apiMsgOption = true,
                        type = ApiResult.Type.CHANNELS
                    )
                }

                override fun onGeneralError(error: Throwable) {
                    val list = CachingUtils.getChannels(context)
                    channelsResult?.value = ApiResult(
                        result = list,
                        apiMessage = error.message,
                        apiMsgOption = true,
                        type = ApiResult.Type.CHANNELS
                    )
                }

                override fun onOtherError(error: Throwable) {
                    val list = CachingUtils.getChannels(context)
                    channelsResult?.value = ApiResult(
                        result = list,
                        apiMessage = error.message,
                        apiMsgOption = true,
                        type = ApiResult.Type.CHANNELS
                    )
                }

            }, call
            )
    }

    /**
     * Same flow as getChannels, but against the surgeries endpoint, its own cache entry and the
     * SURGERIES type; the response is still parsed as ChannelResponse.
     */
    private fun getSurgeries(context: Context) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).getSurgeries()
        ConnectionRefresh(context)
            .connectionWithRefresh(object : ResponseInterface<ChannelResponse> {
                override fun onSuccess(response: ChannelResponse) {
                    surgeriesResult.value = ApiResult(
                        result = response.result,
                        type = ApiResult.Type.SURGERIES
                    )
                    CachingUtils.saveSurgeries(context, response.result)
                }

                override fun onError(error: ErrorResponse) {
                    val list = CachingUtils.getSurgeries(context)
                    surgeriesResult.value = ApiResult(
                        result = list,
                        apiMessage = error.totalMsg,
                        apiMsgOption = true,
                        type = ApiResult.Type.SURGERIES
                    )
                }

                override fun onGeneralError(error: Throwable) {
                    val list = CachingUtils.getSurgeries(context)
                    surgeriesResult.value = ApiResult(
                        result = list,
                        apiMessage = error.message,
                        apiMsgOption = true,
                        type = ApiResult.Type.SURGERIES
                    )
                }

                override fun onOtherError(error: Throwable) {
                    val list = CachingUtils.getSurgeries(context)
                    surgeriesResult.value = ApiResult(
                        result = list,
                        apiMessage = error.message,
                        apiMsgOption = true,
                        type = ApiResult.Type.SURGERIES
                    )
                }

            },call
            )
    }

}
