/*
 * Declares UpgradeToPrimuimeViewModel as a class with no members.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime

class UpgradeToPrimuimeViewModel
