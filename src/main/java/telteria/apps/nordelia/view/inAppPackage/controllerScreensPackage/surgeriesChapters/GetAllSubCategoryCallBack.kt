/*
 * Callback contract that delivers a typed response on success, or a failure message otherwise.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

interface GetAllSubCategoryCallBack<T>{
    fun onDataReceived(response: T)
    fun onFailed(message: String)
}
