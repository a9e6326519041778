/*
 * Cancel listener for a select dialog that only dismisses that dialog.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class SelectDialogCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
