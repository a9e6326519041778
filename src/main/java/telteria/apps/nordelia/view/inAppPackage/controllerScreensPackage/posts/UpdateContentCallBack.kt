/*
 * Feed callback that asks BaseActivity to refresh data if required on both success and failure,
 * and on success posts badge events to the default EventBus, chosen by the constructor flags.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.ArticleDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

import nordelia.telteria.net.service.store.models.Feed

import org.greenrobot.eventbus.EventBus

class UpdateContentCallBack(private val isFromDescribe : Boolean?,private val isRead : Boolean,private val feed: Feed?) : FeedCallBack {

    override fun onSuccess() {
        BaseActivity.onNotfiyDataIfRequired()

        val badge = ArticleDoctorBadge()
        // Only nullness counts here: a non-null isFromDescribe, even false, flags the badge as
        // from describe.
        badge.isFromDescribe = isFromDescribe != null
        badge.isRead = isRead
        EventBus.getDefault().post(badge)

        // An unread item is marked read locally, then a read badge goes to describe-for-you when
        // isFromDescribe is true, else (null or false) to also-from.
        if(!isRead){
            feed?.isRead = true
            if(isFromDescribe == true){
                val badge = DescribeForYouDoctorBadge()
                badge.isRead = true
                EventBus.getDefault().post(badge)

            }else{
                val badge = AlsoFromDoctorBadge()
                badge.isRead = true
                EventBus.getDefault().post(badge)


            }

        }
    }

    /**
     * The failure message is ignored; only the refresh runs.
     */
    override fun onFailed(message: String) {
       BaseActivity.onNotfiyDataIfRequired()
    }
}
