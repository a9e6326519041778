/*
 * Singleton dismiss listener that resets GeneralUtils.isSelfSelectShowing to false whenever its
 * dialog closes.
 */
package telteria.apps.nordelia.utils.appUtils

import android.content.DialogInterface

object SelfSelectDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        GeneralUtils.isSelfSelectShowing = false
    }
}
