/*
 * Holds one ad's settings as a Serializable value whose defaults are no URI, zero duration, no
 * position, not skippable and no deep link.
 */
package telteria.apps.nordelia.utils.videoUtils

import android.net.Uri

import java.io.Serializable

class AdModel:Serializable {
    var adsUri: Uri? = null
    var duration:Long = 0
    var adPosition: Long? = null
    var positionPercentageFromTheSourceVideo:Double? = null
    var isSkippable = false
    var deepLinkingDetails: DeepLinkingDetails? = null
    var canBeSkippedAfter = 0
}
