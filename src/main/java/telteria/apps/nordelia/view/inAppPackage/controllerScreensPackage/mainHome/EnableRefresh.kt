/*
 * Callback interface with one method that receives a Boolean flag.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

interface EnableRefresh {
    fun onEnableReceived(enableRefresh: Boolean)
}
