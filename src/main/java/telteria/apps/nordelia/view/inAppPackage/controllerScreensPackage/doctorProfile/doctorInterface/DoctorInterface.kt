/*
 * Declares the callback a doctor list uses to open one doctor's details by list position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorInterface

import nordelia.telteria.net.service.store.response.DoctorContent

interface DoctorInterface {
    fun onOpenDoctorDetailes(doctorModel: ArrayList<DoctorContent>, position: Int)
}
