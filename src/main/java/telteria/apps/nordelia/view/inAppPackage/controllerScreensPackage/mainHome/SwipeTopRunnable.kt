/*
 * Delayed task for an upward swipe that reruns mainView's checkUserInfo.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

class SwipeTopRunnable(private val listener: ShowMoreInfoSwipeListener) : Runnable {
    override fun run() {
        listener.mainView.checkUserInfo()
    }
}
