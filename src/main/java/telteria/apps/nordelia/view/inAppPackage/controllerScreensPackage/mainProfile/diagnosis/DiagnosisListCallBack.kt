/*
 * Callback that receives either the fetched list of diagnosis categories or a failure message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis

import nordelia.telteria.net.service.store.models.Category

interface DiagnosisListCallBack {
    abstract fun onDiagnosisReceived(diagnosis: ArrayList<Category>)
    abstract fun onFailed(message: String)
}
