package telteria.apps.nordelia.utils.customViews.CustomRecyclerView

import android.content.Context
import android.util.AttributeSet
import telteria.apps.nordelia.utils.customViews.CustomRecyclerview.CustomRecyclerView as RefreshRecyclerView

/**
 * The same view under the package spelling that fragment_self_select and its fragments use.
 */
class CustomRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RefreshRecyclerView(context, attrs)
