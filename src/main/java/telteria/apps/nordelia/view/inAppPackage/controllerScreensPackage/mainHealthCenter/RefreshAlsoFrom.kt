package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

/**
 * EventBus event: the "also from your doctor" tab should reload.
 */
class RefreshAlsoFrom
