/*
 * Shared click listener whose handler does nothing, so assigned clicks are ignored.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        return
    }
}
