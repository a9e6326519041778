/*
 * Click listener that only dismisses the welcome dialog it wraps.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View

class WelcomeDismissListener(private val dialog: Dialog): View.OnClickListener {

    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
