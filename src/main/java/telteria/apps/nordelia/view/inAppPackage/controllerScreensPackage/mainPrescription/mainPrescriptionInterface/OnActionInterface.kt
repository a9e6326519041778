/*
 * Callback for an action on a Prescription, passed along with its list position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionInterface

import nordelia.telteria.net.service.store.models.Prescription

interface OnActionInterface {
    fun onAction(prescription: Prescription, position: Int)
}
