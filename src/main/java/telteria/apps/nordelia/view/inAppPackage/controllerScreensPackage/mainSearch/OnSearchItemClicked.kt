/*
 * Callback through which SearchAdapter reports a tapped search item's text and list position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

interface OnSearchItemClicked {

    fun onSearchClicked(item: String, position: Int)

}
