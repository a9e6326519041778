package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

/**
 * New instances start unread and not cleared, with clearTotal at zero.
 */
class SelectedBadge {
    var isRead: Boolean = false//to deteremine if I have been opned when first ame coinc with selected show badge
    var isFromDescribe: Boolean = false
    var clearTotal = 0
    var isClearBadge = false
}
