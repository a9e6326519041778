/*
 * Callback with a single method, onScuses, that hands a DoctorResponse to its implementer.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

import nordelia.telteria.net.service.store.response.DoctorResponse

interface onResponseInterface {
    fun onScuses(response: DoctorResponse)
}
