package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface

/**
 * Outcome of a feed request. Callers that only care about success pass a lambda; a failure is
 * then ignored.
 */
fun interface FeedCallBack {
    fun onSuccess()
    fun onFailed(message: String) {}
}
