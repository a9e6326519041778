/*
 * Declares the callback contract for delivering a fetched doctor list or a failure message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorInterface

import nordelia.telteria.net.service.store.response.DoctorContent

interface GetDoctorCallBack {
    fun onDoctorsReceived(doctor: ArrayList<DoctorContent>)
    fun onFailed(message: String)
}
