/*
 * Actions an implementation handles for one Feed at a given position, from opening and favoriting
 * to liking, sharing and a more-options call that also receives a View.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface

import android.view.View

import nordelia.telteria.net.service.store.models.Feed

interface FeedInterface {
    fun onPostClicked(item: Feed, position: Int)
    fun addToFavorites(feedModel: Feed, position: Int)
    fun deleteFromFavorites(feedModel: Feed, postion: Int)
    fun likeVideo(feedModel: Feed, position: Int)
    fun dislikeVideo(feedModel: Feed, position: Int)
    fun share(feedModel: Feed, position: Int)
    fun moreOption(feedModel: Feed, position: Int, view: View)
}
