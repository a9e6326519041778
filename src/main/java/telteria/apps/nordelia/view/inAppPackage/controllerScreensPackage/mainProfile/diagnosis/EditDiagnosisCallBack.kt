/*
 * Callback reporting whether a diagnosis edit succeeded or failed, with a message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis

interface EditDiagnosisCallBack {
    abstract fun onFailed(message: String)
    abstract fun onSuccess()
}
