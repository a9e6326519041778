/*
 * Declares an empty class with no members or behaviour of its own.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

class isRefreshFinished
