/*
 * Click listener that closes its dialog and performs no other action.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class OptionDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
