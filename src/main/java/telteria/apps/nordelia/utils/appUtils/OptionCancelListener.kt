/*
 * Cancel listener whose single action is dismissing the given dialog.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class OptionCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
