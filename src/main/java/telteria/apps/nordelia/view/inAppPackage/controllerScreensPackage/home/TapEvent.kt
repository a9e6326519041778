/*
 * Carries a home-screen tap: optional position, doctor content and tap position, all mutable.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home

import nordelia.telteria.net.service.store.response.DoctorContent

class TapEvent (var postion: Int? = null, var doctorModel: DoctorContent? = null,var tapPostion: Int? = null)
