/*
 * Close button listener that only dismisses the dialog it holds.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class MoreOptionCloseListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
