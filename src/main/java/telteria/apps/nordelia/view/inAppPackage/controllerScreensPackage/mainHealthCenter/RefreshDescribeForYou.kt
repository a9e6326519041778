package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

/**
 * EventBus event: the "describe for you" tab should reload.
 */
class RefreshDescribeForYou
