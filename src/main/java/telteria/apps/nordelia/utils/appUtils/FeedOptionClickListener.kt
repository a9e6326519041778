/*
 * Click handler for a feed option dialog that toggles the favourite state of a Feed and then
 * closes the dialog. A Feed that the current user already favours is removed from favourites,
 * otherwise it is added, and the list position is passed along.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.view.View
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter.EntityInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import nordelia.telteria.net.service.store.models.Feed

class FeedOptionClickListener(
    private val dataObject: Any, private val entityInterface: EntityInterface?,
    private val position: Int, private val feedInterface: FeedInterface?,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dataObject is Feed) {
            if (dataObject.isFavoredByMe()) {
                // EntityInterface takes precedence, FeedInterface is used only when it is null,
                // and nothing happens if both are null.
                if (entityInterface != null) {
                    entityInterface.deleteFromFavorites(dataObject, position)
                } else
                    feedInterface?.deleteFromFavorites(dataObject, position)
            } else {
                if (entityInterface != null) {
                    entityInterface.addToFavorites(dataObject, position)
                } else
                    feedInterface?.addToFavorites(dataObject, position)

            }
        }
        // Dismissed for any dataObject, including objects that are not a Feed.
        dialog.dismiss()
    }
}
