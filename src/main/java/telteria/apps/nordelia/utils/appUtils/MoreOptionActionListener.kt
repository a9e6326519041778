/*
 * Click listener that runs the supplied OnActionDialog callback first and dismisses the dialog
 * afterwards.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class MoreOptionActionListener(private val onActionInterface: OnActionDialog, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        onActionInterface.onAction()
        dialog.dismiss()
    }
}
