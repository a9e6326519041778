package telteria.apps.nordelia.utils.interfaces

import android.net.Uri

/**
 * Outcome of reading a dynamic link. Implementations override only the callbacks they need.
 */
interface OnDeepLinkingResult {
    fun onDeepLinkingResult(uri: Uri) {}

    fun onNoDataFound() {}

    fun onDeepLinkingFailure(exception: Exception?) {}

    fun onResult(data: Uri?, type: String?, actionID: Int?) {}
}
