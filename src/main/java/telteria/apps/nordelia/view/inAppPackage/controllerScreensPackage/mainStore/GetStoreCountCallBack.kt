/*
 * Callback for store counts: channel and surgery totals, each list response separately, or a
 * failure message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore

import nordelia.telteria.net.service.store.response.ChannelResponse

interface GetStoreCountCallBack {
    fun onDataReceived(channels: Int, surgeries: Int)
    fun onChannelsData(response: ChannelResponse)
    fun onSurgeriesData(response: ChannelResponse)
    fun onFailed(message: String)
}
