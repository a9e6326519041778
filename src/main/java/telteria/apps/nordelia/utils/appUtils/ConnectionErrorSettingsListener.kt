/*
 * Click handler for a connection-error dialog that opens the system Wi-Fi settings screen, stores
 * true under "DialogShown" and closes the dialog.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class ConnectionErrorSettingsListener(private val context: Activity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        // The flag is saved after the settings activity is launched and before the dialog is
        // dismissed.
        SharedPreferencesUtils.saveBooleanToSharedPreference(context, "PrefFile", "DialogShown", true)
        dialog.dismiss()
    }
}
