/*
 * Close listener for a select dialog that just dismisses it.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class SelectDialogCloseListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
    dialog.dismiss()
    }
}
