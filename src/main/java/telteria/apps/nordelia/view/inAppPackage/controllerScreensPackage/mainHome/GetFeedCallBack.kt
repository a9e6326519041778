/*
 * Callback contract for loading feeds: it receives either a list of Feed items or a failure
 * message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import java.util.ArrayList

import nordelia.telteria.net.service.store.models.Feed

interface GetFeedCallBack {
    fun onFeedsReceived(feeds: ArrayList<Feed>)
    fun onFailed(message: String)
}
