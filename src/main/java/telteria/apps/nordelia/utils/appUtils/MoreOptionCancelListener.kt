/*
 * Cancel button listener that does nothing except dismiss its dialog.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class MoreOptionCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
