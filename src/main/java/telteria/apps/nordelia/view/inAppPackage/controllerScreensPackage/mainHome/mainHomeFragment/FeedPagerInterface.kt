/*
 * Callback for a tapped post, passing the feed list and the tapped item's position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import nordelia.telteria.net.service.store.models.Feed

interface FeedPagerInterface {
    fun onPostClicked(item: ArrayList<Feed>, position: Int)
}
