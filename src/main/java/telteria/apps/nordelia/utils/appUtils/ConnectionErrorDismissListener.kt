/*
 * Click handler for a connection-error dialog that marks the dialog as not shown in preferences
 * and then closes it.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Activity
import android.app.Dialog
import android.view.View
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class ConnectionErrorDismissListener(private val context: Activity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Writes false under "DialogShown" in "PrefFile", while the settings button writes true to
        // the same key.
        SharedPreferencesUtils.saveBooleanToSharedPreference(context, "PrefFile", "DialogShown", false)
        dialog.dismiss()
    }
}
