/*
 * Click listener whose only job is to dismiss the dialog passed to its constructor.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class CustomAlertDialogDismissListener(private  val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
