package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import androidx.lifecycle.Observer

import kotlin.Pair

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator

import nordelia.telteria.net.service.store.models.ApiResult

/**
 * Applies a finished feed action either to the trial video or to the adapter row at the position
 * in the result.
 */
class ActionsResultObserver(private val owner: ObserveActionsRunnable) : Observer<ApiResult<Pair<Int, Int>>> {
    override fun onChanged(response: ApiResult<Pair<Int, Int>>?) {
        // Reads the LiveData's current value rather than the argument; its result pairs the row
        // position with the status code.
        if (owner.center.feedViewModel.actionsResult.value?.error == null) {
            val position = owner.center.feedViewModel.actionsResult.value?.result!!.first
            val status = owner.center.feedViewModel.actionsResult.value?.result!!.second
            // status: 0 = liked, 1 = un-liked, 2 = saved, 3 = un-saved
            when (status) {
                0 -> {
                    // The trial video is not an adapter row, so its own object and the like
                    // control are updated directly.
                    if (owner.center.isTrialVideo) {
                        owner.center.trialVideoObject?.likedByMe = true
                        owner.center.fillLikeValue(true)
                    } else {
                        owner.center.adapter!!.getItem(position)?.likedByMe = true
                        // Rebinding the row makes it show the new flag.
                        owner.center.adapter?.notifyItemChanged(position)
                    }
                }
                1 -> {
                    if (owner.center.isTrialVideo) {
                        owner.center.trialVideoObject?.likedByMe = false
                        owner.center.fillLikeValue(false)
                    } else {
                        owner.center.adapter!!.getItem(position)?.likedByMe = false
                        // Un-liking a list row also resets the like control, unlike the liked
                        // case.
                        owner.center.fillLikeValue(false)
                        owner.center.adapter!!.getItem(position)?.likedByMe = false
                        owner.center.adapter?.notifyItemChanged(position)
                    }
                }
                2 -> {
                    if (owner.center.isTrialVideo) {
                        owner.center.trialVideoObject?.favoredByMe = true
                        owner.center.fillFavoriteValue(true)
                    } else {
                        owner.center.adapter!!.getItem(position)?.favoredByMe = true
                        owner.center.adapter?.notifyItemChanged(position)
                        // Saving or un-saving a list row also notifies AppMediator observers; the
                        // trial video path does not.
                        AppMediator.notifyObservers(true)
                    }
                }
                3 -> {
                    if (owner.center.isTrialVideo) {
                        owner.center.trialVideoObject?.favoredByMe = false
                        owner.center.fillFavoriteValue(false)
                    } else {
                        owner.center.adapter!!.getItem(position)?.favoredByMe = false
                        owner.center.adapter?.notifyItemChanged(position)
                        AppMediator.notifyObservers(true)
                    }
                }
            }
        } else {
            println("TopicView.onViewCreated: error happened.")
        }
    }
}
