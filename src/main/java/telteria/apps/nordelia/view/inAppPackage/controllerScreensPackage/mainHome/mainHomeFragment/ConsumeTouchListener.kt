/*
 * Touch listener singleton that returns true for every event, so each touch counts as consumed.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
