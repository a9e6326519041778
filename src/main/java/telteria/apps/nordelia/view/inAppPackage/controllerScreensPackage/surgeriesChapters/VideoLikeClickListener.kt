/*
 * Handles a tap on a topic video's like button, using the button's tag to choose between liking
 * and unliking. On a TopicView host, unliking goes through feedViewModel.action with
 * UNLIKE_ACTION, and ActionsResultObserver picks up that result. Liking calls likeFeed with a
 * VideoLikeCallback. The center host does the same but passes a LikeFeedCallback. Which host is
 * used depends on which constructor set its lateinit field.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.view.View
import android.widget.LinearLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel

import nordelia.telteria.net.service.store.models.Feed

/**
 * The like button of a topic video, on a TopicView or a TopicViewHealthCenter, whichever
 * constructor was used.
 */
class VideoLikeClickListener : View.OnClickListener {
    lateinit var topicView: TopicView
    lateinit var center: TopicViewHealthCenter
    private val topic: Feed
    /**
     * position is the adapter index sent with UNLIKE_ACTION and read back by VideoLikeCallback.
     */
    val position: Int

    constructor(topicView: TopicView, topic: Feed, position: Int) {
        this.topicView = topicView
        this.topic = topic
        this.position = position
    }

    constructor(center: TopicViewHealthCenter, topic: Feed, position: Int) {
        this.center = center
        this.topic = topic
        this.position = position
    }

    override fun onClick(v: View?) {
        if (!::topicView.isInitialized) {
            onCenterClick()
            return
        }
        println("TopicView.bindVideoDetails: clicked")
        // A null tag or the tag "un-liked" means the video is not liked yet; any other tag counts
        // as liked.
        if (topicView.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != null && topicView.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != "un-liked"){
            // action 1 = un-like
            topicView.feedViewModel.action(topicView.context!! , topic.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "")
        }else{
            topicView.feedViewModel.likeFeed(topicView.activity!! , topic, VideoLikeCallback(this))
        }

    }

    private fun onCenterClick() {
        println("TopicView.bindVideoDetails: clicked")
        if (center.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag == null || center.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag == "un-liked")
            center.feedViewModel.likeFeed(center.activity!!, topic, LikeFeedCallback(this@VideoLikeClickListener))
        else
            center.feedViewModel.action(center.context!!, topic.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "")
    }

}
