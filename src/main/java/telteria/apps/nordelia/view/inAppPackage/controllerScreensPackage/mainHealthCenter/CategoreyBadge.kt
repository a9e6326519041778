package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

/**
 * EventBus event carrying the unread count for the "describe for you" tab badge.
 */
class CategoreyBadge {
    var categoreyBadge: Int? = null
}
