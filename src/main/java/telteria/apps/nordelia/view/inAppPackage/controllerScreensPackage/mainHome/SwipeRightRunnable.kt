/*
 * Delayed task for a right swipe that reruns mainView's checkUserInfo.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

class SwipeRightRunnable(private val listener: ShowMoreInfoSwipeListener) : Runnable  {
    override fun run() {
        listener.mainView.checkUserInfo()
    }
}
