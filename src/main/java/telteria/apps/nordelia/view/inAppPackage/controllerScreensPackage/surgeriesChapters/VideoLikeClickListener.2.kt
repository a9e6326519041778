package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.view.View
import android.widget.LinearLayout

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class VideoLikeClickListener(val center: TopicViewHealthCenter, private val topic: Feed, val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        println("TopicView.bindVideoDetails: clicked")
        // A missing tag counts as not liked, same as "un-liked", so a new like goes through
        // likeFeed; any other tag sends action code 1.
        if (center.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag == null || center.requireView().findViewById<LinearLayout>(R.id.likeBtn).tag == "un-liked")
            center.feedViewModel.likeFeed(center.activity!!, topic, LikeFeedCallback(this@VideoLikeClickListener))
        else
            center.feedViewModel.action(center.context!!, topic.id.toString(), 1, position, "")
    }
}
