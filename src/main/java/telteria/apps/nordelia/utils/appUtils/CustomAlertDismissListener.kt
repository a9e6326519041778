/*
 * Click listener whose only action is dismissing the dialog it was built with.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class CustomAlertDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()

    }

}
