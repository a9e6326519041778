/*
 * Mutable holder for two selection counts, a numeric type and a nullable init flag.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile

class SelectedCountNumber {

    var selectedCountNumber: Int = 0
    var selectedCountNumberInterest: Int = 0
    var type: Int = 0
    var isInit: Boolean? = false;
}
