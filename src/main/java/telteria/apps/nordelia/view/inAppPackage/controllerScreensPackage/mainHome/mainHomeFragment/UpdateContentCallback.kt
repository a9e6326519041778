/*
 * Feed callback that, on success and on failure alike, only asks BaseActivity to refresh its data
 * if required, so the refresh runs whatever the outcome.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

internal class UpdateContentCallback : FeedCallBack {
    override fun onSuccess() {

        BaseActivity.onNotfiyDataIfRequired()
    }

    override fun onFailed(message: String) {
        BaseActivity.onNotfiyDataIfRequired()
    }
}
