/*
 * Toggles the visibility of the given title view as the watched text changes, using only
 * onTextChanged. INVISIBLE rather than GONE keeps the title's space in the layout.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import telteria.apps.nordelia.utils.CustomTextView

class HideTitleWatcher(private val text: CustomTextView) : TextWatcher{
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    // Show the title only while the field has text
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotEmpty()){
            text.visibility = View.VISIBLE
        }else{
            text.visibility = View.INVISIBLE
        }
    }

}
