/*
 * Binds one search-term row in a RecyclerView. The shared click listener is attached once, when
 * the holder is created; each bind then stores the term and its position as view tags, so the
 * listener can tell which row was tapped.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView

class SearchViewHolder(itemView: View, context: Context, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
    val context: Context = context
    private var text: CustomTextView = itemView.findViewById(R.id.tv_text)
    private var container = itemView.findViewById<View>(R.id.root)

    init {
        container.setOnClickListener(onClickListener)
    }

    fun updateSearchText(element: String, position: Int) {
        text.setText(element)
        // The tags are keyed by resource ids, so the listener must read them back with the same
        // R.string keys.
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag , position)
    }
}
