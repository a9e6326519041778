/*
 * Mutable holder for one interest count, a type and an init flag.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile

class SelectedCountNumberInterest {

    var selectedCountNumberInterest: Int = 0
    var type: Int = 0
    var isInit: Boolean? = false;
}
