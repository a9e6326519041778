/*
 * Holds one RecyclerView row and writes a message string into that row's CustomTextView with id
 * text.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBind(msg: String) {
        // The text view is looked up again on every bind rather than kept.
        itemView.findViewById<CustomTextView>(R.id.text).text = msg
    }

}
