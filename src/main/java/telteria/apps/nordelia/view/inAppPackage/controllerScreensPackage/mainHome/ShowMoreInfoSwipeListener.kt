/*
 * Turns swipes on the info panel into progress steps. A swipe up, right or left hides
 * swipeViewInfo, adds one to mainView.currentProgress and, after 200 ms, runs a runnable that
 * calls checkUserInfo. A downward swipe does nothing.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.OnSwipeTouchListener

class ShowMoreInfoSwipeListener(val mainView: HomeMainView,context: Context) : OnSwipeTouchListener(context) {

    override fun onSwipeTop() {
        val swipeViewInfo = mainView.requireView().findViewById<LinearLayout>(R.id.swipeViewInfo)
        swipeViewInfo.visibility=View.GONE
        mainView.currentProgress+=1
        // Handler() with no argument uses the calling thread's Looper, so the delayed runnable
        // runs on the thread that delivered the touch.
        Handler().postDelayed(SwipeTopRunnable(this), 200)
    }

    override fun onSwipeRight() {
        val swipeViewInfo = mainView.requireView().findViewById<LinearLayout>(R.id.swipeViewInfo)
        swipeViewInfo.visibility=View.GONE
        mainView.currentProgress+=1
        Handler().postDelayed(SwipeRightRunnable(this), 200)
      }

    override fun onSwipeBottom() {
    }

    override fun onSwipeLeft() {
        val swipeViewInfo = mainView.requireView().findViewById<LinearLayout>(R.id.swipeViewInfo)
        swipeViewInfo.visibility=View.GONE
        mainView.currentProgress+=1
        Handler().postDelayed(SwipeLeftRunnable(this), 200)
    }

}
