/*
 * Turns each change of the feed view model's actionsResult into local updates of like and
 * favourite flags, so the screen shows the result without reloading the feed. onChanged picks one
 * of two handlers, chosen by whichever host the runnable was built with, and both handlers apply
 * the same updates to their own host. Each handler reads the position and action code, then
 * updates one of two places. It either updates the single trial video object and redraws its
 * button, or it changes the adapter item and rebinds that row.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import androidx.lifecycle.Observer

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator

import nordelia.telteria.net.service.store.models.ApiResult

/**
 * Applies a finished feed action either to the trial video or to the adapter row at the position
 * in the result, on the host of the listener (TopicView or TopicViewHealthCenter). The result pair
 * holds the adapter position first and the action code second. Both are read from the current
 * actionsResult value, not from t.
 */
class ActionsResultObserver <T>(private val listener: ObserveActionsRunnable): Observer<ApiResult<Pair<Int, Int>>> {
    /**
     * LiveData calls this on the main thread each time actionsResult is set while the host's
     * lifecycle is at least started. A newly registered observer also receives the current value
     * once.
     */
    override fun onChanged(t: ApiResult<Pair<Int, Int>>?) {
        // isTopicView is true only when the runnable was built with a TopicView; otherwise the
        // center field is used.
        if (listener.isTopicView) onTopicViewChanged() else onCenterChanged()
    }

    private fun onTopicViewChanged() {

        // Only a result without an error reaches the updates. If the result pair is null, the !!
        // on the next line throws a NullPointerException.
        if (listener.topicView.feedViewModel.actionsResult.value?.error == null){
            // position indexes the adapter and is not used on the trial-video path. For example,
            // the pair (3, LIKE_ACTION) marks adapter item 3 as liked and rebinds row 3.
            val position =   listener.topicView.feedViewModel.actionsResult.value?.result!!.first

            // second = action: 0 like, 1 un-like, 2 favor, 3 un-favor
            when(listener.topicView.feedViewModel.actionsResult.value?.result!!.second){
                FeedViewModel.LIKE_ACTION->{
                    // On a trial video, the state is kept in the single trialVideoObject and
                    // fillLikeValue redraws the like button. No adapter row is touched.
                    if (listener.topicView.isTrialVideo){
                        listener.topicView.trialVideoObject?.likedByMe = true
                        listener.topicView.fillLikeValue( true)
                    }else{
                        // If getItem returns null, the flag is skipped, but notifyItemChanged
                        // still rebinds the row.
                        listener.topicView.adapter!!.getItem(position)?.likedByMe = true
                        listener.topicView.adapter?.notifyItemChanged(position)
                    }

                }
                FeedViewModel.UNLIKE_ACTION->{
                    if (listener.topicView.isTrialVideo){
                        listener.topicView.trialVideoObject?.likedByMe = false
                        listener.topicView.fillLikeValue( false)
                    }else{
                        listener.topicView.adapter!!.getItem(position)?.likedByMe = false
                        listener.topicView.fillLikeValue( false)
                        listener.topicView.adapter!!.getItem(position)?.likedByMe = false
                        listener.topicView.adapter?.notifyItemChanged(position)
                    }

                }
                FeedViewModel.FAVORITE_ACTION->{
                    if (listener.topicView.isTrialVideo){
                        listener.topicView.trialVideoObject?.favoredByMe = true
                        listener.topicView.fillFavoriteValue( true)
                    }else{
                        listener.topicView.adapter!!.getItem(position)?.favoredByMe = true
                        listener.topicView.adapter?.notifyItemChanged(position)
                        // Only favourite changes on list rows notify AppMediator observers. The
                        // trial-video branch never calls it.
                        AppMediator.notifyObservers(true)
                    }

                }
                FeedViewModel.UN_FAVORITE_ACTION->{
                    if (listener.topicView.isTrialVideo){
                        listener.topicView.trialVideoObject?.favoredByMe = false
                        listener.topicView.fillFavoriteValue( false)
                    }else{
                        listener.topicView.adapter!!.getItem(position)?.favoredByMe = false
                        listener.topicView.adapter?.notifyItemChanged(position)
                        AppMediator.notifyObservers(true)
                    }

                }

            }
        }else{
            // An error result only prints a line, so all flags and views stay as they were.
            println("TopicView.onViewCreated: error happened.")
        }
    }

    /**
     * Applies the same action codes and the same updates as onTopicViewChanged, with the center
     * fields used in place of the topicView fields.
     */
    private fun onCenterChanged() {
        if (listener.center.feedViewModel.actionsResult.value?.error == null) {
            val position = listener.center.feedViewModel.actionsResult.value?.result!!.first
            // status is read from the same current value as position, so both describe one action.
            val status = listener.center.feedViewModel.actionsResult.value?.result!!.second
            // status: 0 = liked, 1 = un-liked, 2 = saved, 3 = un-saved
            when (status) {
                FeedViewModel.LIKE_ACTION -> {
                    if (listener.center.isTrialVideo) {
                        listener.center.trialVideoObject?.likedByMe = true
                        listener.center.fillLikeValue(true)
                    } else {
                        listener.center.adapter!!.getItem(position)?.likedByMe = true
                        listener.center.adapter?.notifyItemChanged(position)
                    }
                }
                FeedViewModel.UNLIKE_ACTION -> {
                    if (listener.center.isTrialVideo) {
                        listener.center.trialVideoObject?.likedByMe = false
                        listener.center.fillLikeValue(false)
                    } else {
                        listener.center.adapter!!.getItem(position)?.likedByMe = false
                        listener.center.fillLikeValue(false)
                        listener.center.adapter!!.getItem(position)?.likedByMe = false
                        listener.center.adapter?.notifyItemChanged(position)
                    }
                }
                FeedViewModel.FAVORITE_ACTION -> {
                    if (listener.center.isTrialVideo) {
                        listener.center.trialVideoObject?.favoredByMe = true
                        listener.center.fillFavoriteValue(true)
                    } else {
                        listener.center.adapter!!.getItem(position)?.favoredByMe = true
                        listener.center.adapter?.notifyItemChanged(position)
                        AppMediator.notifyObservers(true)
                    }
                }
                FeedViewModel.UN_FAVORITE_ACTION -> {
                    if (listener.center.isTrialVideo) {
                        listener.center.trialVideoObject?.favoredByMe = false
                        listener.center.fillFavoriteValue(false)
                    } else {
                        listener.center.adapter!!.getItem(position)?.favoredByMe = false
                        listener.center.adapter?.notifyItemChanged(position)
                        AppMediator.notifyObservers(true)
                    }
                }
            }
        } else {
            println("TopicView.onViewCreated: error happened.")
        }
    }
}
