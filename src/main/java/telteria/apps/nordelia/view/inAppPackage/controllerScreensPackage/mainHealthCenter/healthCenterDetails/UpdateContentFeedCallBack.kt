/*
 * Feed callback that calls BaseActivity.onNotfiyDataIfRequired on both success and failure, so the
 * same refresh step runs whatever the outcome.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

internal class UpdateContentFeedCallBack: FeedCallBack {
    override fun onSuccess() {
        BaseActivity.onNotfiyDataIfRequired()
    }

    /**
     * The failure message is ignored.
     */
    override fun onFailed(message: String) {
        BaseActivity.onNotfiyDataIfRequired()
    }

}
