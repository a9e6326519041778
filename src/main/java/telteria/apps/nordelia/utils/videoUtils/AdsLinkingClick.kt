package telteria.apps.nordelia.utils.videoUtils

/**
 * Callbacks of TelteriaCustomAdsLoader: an ad's link was followed, or the ad video stopped.
 */
abstract class AdsLinkingClick {
    abstract fun onDeepLinkingProceeded(adModel: AdModel?)

    open fun onVideoStop() {}
}
