package telteria.apps.nordelia.utils.customViews.CustomRecyclerview

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Called when the user pulls a CustomRecyclerView down to refresh.
 */
interface OnRefreshListener : SwipeRefreshLayout.OnRefreshListener
