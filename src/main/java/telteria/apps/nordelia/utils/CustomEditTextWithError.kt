/*
 * A LinearLayout that inflates a layout holding an edit field and an error label, and shows or
 * hides an error message under the field by switching that label's visibility.
 */
package telteria.apps.nordelia.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import telteria.apps.nordelia.R

class CustomEditTextWithError(context : Context) : LinearLayout(context)  {

    /**
     * Both lazy lookups depend on init having inflated the layout into view, so they work only
     * after construction.
     */
    val editText : CustomEditText by lazy { view!!.findViewById<CustomEditText>(R.id.edit_text) }
    val errorText : CustomTextView by lazy { view!!.findViewById<CustomTextView>(R.id.error_text) }

    private var view: View? = null

    init {
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.custom_edit_text_with_error, this)
    }

    fun setError(error : String) {
        errorText!!.visibility = View.VISIBLE
        errorText!!.text = error
    }

    fun removeError() {
        // INVISIBLE keeps the label's space, so the layout does not shift when an error clears.
        errorText!!.visibility = View.INVISIBLE
    }
}
