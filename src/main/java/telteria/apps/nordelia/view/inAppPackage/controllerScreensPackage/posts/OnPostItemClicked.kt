/*
 * Callback for a post tap, receiving the tapped Feed and its position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import nordelia.telteria.net.service.store.models.Feed

interface OnPostItemClicked {

    fun onPostClicked(item : Feed , position: Int)

}
