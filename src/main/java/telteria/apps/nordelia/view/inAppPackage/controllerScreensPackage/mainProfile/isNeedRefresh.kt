/*
 * Plain holder for mutable flags, which default to false, and a phone number that defaults to
 * empty.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile

class isNeedRefresh {

    var isProfileUpdated:Boolean = false


    var phoneNumber: String? = ""
    var isFromSelfSelect: Boolean = false

}
