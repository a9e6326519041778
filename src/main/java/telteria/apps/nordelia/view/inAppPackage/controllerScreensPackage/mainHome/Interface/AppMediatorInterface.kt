/*
 * Receives each AppMediator.notifyObservers call together with its refresh flag.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface

interface AppMediatorInterface {
    fun onAppMediatorNotification(refresh: Boolean)
}
