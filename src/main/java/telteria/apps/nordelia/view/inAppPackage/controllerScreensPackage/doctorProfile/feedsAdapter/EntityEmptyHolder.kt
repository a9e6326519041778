/*
 * Serves the no-item, progress and fallback cells, which bind no data; it always passes false for
 * sharing to EntityHolder.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter

import android.view.View

class EntityEmptyHolder(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?) : EntityHolder(view, clickListener, likeListener, false) {
    init {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {

    }
}
