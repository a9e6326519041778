package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.view.View
import android.widget.LinearLayout

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

internal class VideoLikeClickListener(val topicView: TopicView, private val topic: Feed, val position:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        println("TopicView.bindVideoDetails: clicked")
        // The like button's tag holds its state: any non-null tag other than "un-liked" counts as
        // liked, so the click un-likes.
        if (topicView.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != null && topicView.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != "un-liked"){
            // action 1 = un-like
            topicView.feedViewModel.action(topicView.context!! , topic.id.toString(), 1, position, "")
        }else{
            // A null or "un-liked" tag means a like request, whose callback updates this position.
            topicView.feedViewModel.likeFeed(topicView.activity!! , topic, VideoLikeCallback(this))
        }

    }

}
