/*
 * Holds one nullable position that stays null until it is assigned.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

class refreshData {

    var position: Int?=null
}
