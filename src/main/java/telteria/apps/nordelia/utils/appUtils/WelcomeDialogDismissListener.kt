/*
 * Singleton dismiss listener that takes no action when the dialog closes.
 */
package telteria.apps.nordelia.utils.appUtils

import android.content.DialogInterface

object WelcomeDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
    }
}
