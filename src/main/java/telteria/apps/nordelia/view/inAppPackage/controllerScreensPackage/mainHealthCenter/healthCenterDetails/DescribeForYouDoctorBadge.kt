package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

/**
 * New instances start unread, with the flags false and a zero badge count.
 */
class DescribeForYouDoctorBadge {
    var isFirestTime: Boolean = false//to deteremine if I have been opned when first am coinc with selected show badge
    var isFromRefresh: Boolean = false
    var isRead: Boolean = false
    var describeForYouDoctorBadge: Int = 0
}
