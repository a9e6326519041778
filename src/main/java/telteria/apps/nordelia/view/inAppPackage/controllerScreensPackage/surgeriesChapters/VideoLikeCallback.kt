/*
 * Applies the outcome of a like request from a TopicView video. Success sets likedByMe on the
 * clicked adapter item and shows the liked state; failure clears it and shows the unliked state.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

class VideoLikeCallback internal constructor(private val listener: VideoLikeClickListener) : FeedCallBack {
    override fun onSuccess() {
        listener.topicView.adapter!!.getItem(listener.position)?.likedByMe = true
        listener.topicView.fillLikeValue( true)
    }

    override fun onFailed(message: String) {
        listener.topicView.adapter!!.getItem(listener.position)?.likedByMe = false
        listener.topicView.fillLikeValue( false)
    }
}
