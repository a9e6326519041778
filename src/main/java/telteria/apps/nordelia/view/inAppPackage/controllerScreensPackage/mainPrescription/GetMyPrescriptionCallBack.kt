/*
 * Receives the user's prescription list on success, or a message string when the request fails.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription

import nordelia.telteria.net.service.store.models.Prescription

interface GetMyPrescriptionCallBack {
    fun onMyPrescriptionReceived(myPrescription: ArrayList<Prescription>)
    fun onFailed(message:String)
}
