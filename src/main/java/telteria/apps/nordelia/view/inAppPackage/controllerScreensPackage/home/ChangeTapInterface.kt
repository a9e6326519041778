/*
 * Declares one callback, onChangeTap, which receives an integer tab position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home

public interface ChangeTapInterface {
    fun onChangeTap(position:Int)
}
