/*
 * Applies the result of a like request to the owner's feed item at its position and to the like
 * display.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

class LikeFeedCallback(private val owner: VideoLikeClickListener) :
    FeedCallBack {
    override fun onSuccess() {
        owner.center.adapter!!.getItem(owner.position)?.likedByMe = true
        owner.center.fillLikeValue(true)
    }

    override fun onFailed(message: String) {
        // A failure, whatever its message, leaves the item unliked.
        owner.center.adapter!!.getItem(owner.position)?.likedByMe = false
        owner.center.fillLikeValue(false)
    }

}
