/*
 * Delayed task for a left swipe that reruns mainView's checkUserInfo.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

class SwipeLeftRunnable(private val listener: ShowMoreInfoSwipeListener) : Runnable {

    override fun run() {
        listener.mainView.checkUserInfo()
    }

}
