// Stand-in for ExoPlayer 2.8's AdsMediaSource: only the members this app calls. It hands the content
// source to the player and attaches/detaches the ads loader; the stand-in player plays no ads, so the
// ad playback state is only kept.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

public final class AdsMediaSource implements MediaSource {

    private final MediaSource contentMediaSource;
    private final AdsLoader adsLoader;
    private final ViewGroup adUiViewGroup;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdPlaybackState adPlaybackState;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
            AdsLoader adsLoader, ViewGroup adUiViewGroup, Handler eventHandler, EventListener eventListener) {
        this.contentMediaSource = contentMediaSource;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
        if (adsLoader != null) {
            adsLoader.setSupportedContentTypes(adMediaSourceFactory.getSupportedTypes());
        }
    }

    /** The loader is attached on the next turn of the main looper, as in the library. */
    @Override
    public void prepareSource(final ExoPlayer player) {
        contentMediaSource.prepareSource(player);
        if (adsLoader != null) {
            mainHandler.post(() -> adsLoader.attachPlayer(player, state -> adPlaybackState = state, adUiViewGroup));
        }
    }

    @Override
    public void releaseSource() {
        contentMediaSource.releaseSource();
        if (adsLoader != null) {
            mainHandler.post(adsLoader::detachPlayer);
        }
    }

    public interface MediaSourceFactory {

        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }

    public interface EventListener {
    }
}
