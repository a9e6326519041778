/*
 * Receives the prescription details response on success, or a message string when the request
 * fails.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription

import nordelia.telteria.net.service.store.response.MyPrescriptionDetailsResponse

interface GetMyPrescriptionDetailsCallBack {
    fun onMyPrescriptionReceived(myPrescriptionDetailsResponse: MyPrescriptionDetailsResponse)
    fun onFailed(message:String)
}
