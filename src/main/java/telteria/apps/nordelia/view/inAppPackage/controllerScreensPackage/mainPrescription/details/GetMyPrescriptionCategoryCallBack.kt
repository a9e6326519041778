/*
 * Receives the prescription categories response on success, or a message string when fetching
 * fails.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details

import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse

interface GetMyPrescriptionCategoryCallBack {
    fun onMyPrescriptionReceived(myPrescription: MyPrescriptionCategoriesResponse)
    fun onFailed(message:String)
}
