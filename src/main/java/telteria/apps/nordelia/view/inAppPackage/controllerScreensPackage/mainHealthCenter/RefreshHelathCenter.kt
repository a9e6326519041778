package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

/**
 * EventBus event: the health center screen should reload the selected tab.
 */
class RefreshHelathCenter
