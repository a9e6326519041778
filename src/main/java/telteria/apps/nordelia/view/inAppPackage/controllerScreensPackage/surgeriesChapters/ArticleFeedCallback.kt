/*
 * Handles the result of an article feed request. On success it refreshes data and posts an
 * ArticleDoctorBadge carrying the describe and read flags. For an unread article it also marks the
 * feed as read and posts one more read badge on EventBus. On failure it only refreshes.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.ArticleDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

import nordelia.telteria.net.service.store.models.Feed

import org.greenrobot.eventbus.EventBus

class ArticleFeedCallback(private val isFromDescribe: Boolean?, private val isRead: Boolean, private val feed: Feed?) : FeedCallBack {
    override fun onSuccess() {
        BaseActivity.onNotfiyDataIfRequired()
        val notify = ArticleDoctorBadge()
        // Any non-null isFromDescribe, even false, sets this flag to true. The later branch needs
        // the value to be true.
        notify.isFromDescribe = isFromDescribe != null
        notify.isRead  = isRead
        EventBus.getDefault().post(notify)

        // Articles that were already read stop after the first badge. Unread ones go on to be
        // marked read.
        if (isRead)
            return
        feed?.read = true
        if (isFromDescribe != null && isFromDescribe) {
            val mMessage = DescribeForYouDoctorBadge()
            mMessage.isRead = true
            EventBus.getDefault().post(mMessage)
        } else {
            val mMessage = AlsoFromDoctorBadge()
            mMessage.isRead = true
            EventBus.getDefault().post(mMessage)
        }
    }

    override fun onFailed(message: String) {
        BaseActivity.onNotfiyDataIfRequired()
    }
}
