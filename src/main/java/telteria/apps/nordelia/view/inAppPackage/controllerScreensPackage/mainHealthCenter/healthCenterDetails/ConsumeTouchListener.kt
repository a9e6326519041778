/*
 * Singleton touch listener that swallows every touch event on views it is attached to.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import android.view.MotionEvent
import android.view.View

// consumes every touch event
internal object ConsumeTouchListener: View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {return true}
}
