/*
 * Touch listener returning true for every event, so its view consumes all touches.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?) = true
}
