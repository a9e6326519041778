/*
 * Click listener that logs the user out through GeneralUtils.logoutUser with the given activity
 * and bundle, then dismisses the dialog.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View

class CustomAlertDialogLogoutListener(private val context: Activity, private val bundle: Bundle,private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        GeneralUtils.logoutUser(context, bundle)
        dialog.dismiss()
    }
}
