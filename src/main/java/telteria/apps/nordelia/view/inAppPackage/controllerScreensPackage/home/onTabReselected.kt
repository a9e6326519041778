/*
 * Takes a tab position but stores nothing, since the parameter is not a property.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home

class onTabReselected (position: Int)
