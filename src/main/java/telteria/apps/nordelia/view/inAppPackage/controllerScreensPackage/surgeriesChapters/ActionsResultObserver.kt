package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import androidx.lifecycle.Observer

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator

import nordelia.telteria.net.service.store.models.ApiResult

/**
 * The result pair holds the adapter position first and the action code second. Both are read from
 * the current actionsResult value, not from t.
 */
internal class ActionsResultObserver <T>(private val listener: ObserveActionsRunnable): Observer<ApiResult<Pair<Int, Int>>> {
    override fun onChanged(t: ApiResult<Pair<Int, Int>>?) {

        // Only an error-free result is applied. An error is just logged and the views are left
        // unchanged.
        if (listener.topicView.feedViewModel.actionsResult.value?.error == null){
            // Throws if a result with no error carries no pair.
            val position =   listener.topicView.feedViewModel.actionsResult.value?.result!!.first

            // second = action: 0 like, 1 un-like, 2 favor, 3 un-favor
            when(listener.topicView.feedViewModel.actionsResult.value?.result!!.second){
                0->{
                    // A trial video is not an adapter item, so the trial object and the button are
                    // updated directly.
                    if (listener.topicView.isTrialVideo){
                        listener.topicView.trialVideoObject?.likedByMe = true
                        listener.topicView.fillLikeValue( true)
                    }else{
                        listener.topicView.adapter!!.getItem(position)?.likedByMe = true
                        listener.topicView.adapter?.notifyItemChanged(position)
                    }

                }
                1->{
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
                2->{
                    if (listener.topicView.isTrialVideo){
                        listener.topicView.trialVideoObject?.favoredByMe = true
                        listener.topicView.fillFavoriteValue( true)
                    }else{
                        listener.topicView.adapter!!.getItem(position)?.favoredByMe = true
                        listener.topicView.adapter?.notifyItemChanged(position)
                        // Favor changes on adapter items also notify AppMediator observers. Trial
                        // video changes never do.
                        AppMediator.notifyObservers(true)
                    }

                }
                3->{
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
            println("TopicView.onViewCreated: error happened.")
        }
    }
}
