/*
 * Click listener that only dismisses the dialog given to it.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class ShowOptionDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
