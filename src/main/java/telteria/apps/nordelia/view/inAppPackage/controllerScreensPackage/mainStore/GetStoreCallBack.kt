/*
 * Reports a result of type T on success, or a message on failure.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore

interface GetStoreCallBack<T> {
    fun onDataReceived(response: T)
    fun onFailed(message: String)
}
