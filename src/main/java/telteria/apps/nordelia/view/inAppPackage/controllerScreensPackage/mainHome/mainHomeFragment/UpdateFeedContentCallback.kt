/*
 * Feed callback tied to one feed item. On success it lowers the stored FeedBadging count by one,
 * asks BaseActivity to refresh, and half a second later posts an isReadEvent carrying the feed on
 * the default EventBus. On failure it only requests the refresh.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.os.Handler

import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

import nordelia.telteria.net.service.store.models.Feed

import org.greenrobot.eventbus.EventBus

internal class UpdateFeedContentCallback(private val feed: Feed) : FeedCallBack {
    override fun onSuccess() {
        var badgingNum = SharedPreferencesUtils.getIntegerValue("FeedBadging", 0)
        // The count stops at zero: 3 becomes 2, while 0 stays 0 and is written back unchanged.
        if (badgingNum > 0)
            badgingNum -= 1
        SharedPreferencesUtils.putIntegerValue("FeedBadging", badgingNum)
        BaseActivity.onNotfiyDataIfRequired()
        // Handler() binds to the calling thread's Looper, so onSuccess must run on a thread that
        // has one, such as the main thread. The event is then posted 500 ms later on that thread.
        val timer = Handler()
        val myEvent = isReadEvent()
        myEvent.items = feed
        timer.postDelayed({
            EventBus.getDefault().post(myEvent)
        }, 500)

    }

    override fun onFailed(message: String) {
        BaseActivity.onNotfiyDataIfRequired()
    }
}
