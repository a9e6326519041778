/*
 * Receives ad view and deep-link events as static calls, and both bodies are empty.
 */
package telteria.apps.nordelia.utils.videoUtils;

public class VideoStatisticsManager {

    public static void onAdsShowing(AdModel adModel, boolean isTermanated) {
    }

    public static void onAdsDeepLinking(AdModel adModel) {
    }

}
