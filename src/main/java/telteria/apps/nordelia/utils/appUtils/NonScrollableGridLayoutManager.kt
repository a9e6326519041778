package telteria.apps.nordelia.utils.appUtils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that never scrolls, for lists whose items all fit on screen.
 */
class NonScrollableGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
        GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
