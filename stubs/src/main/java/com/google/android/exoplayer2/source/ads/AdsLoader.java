// Stand-in for ExoPlayer 2.8's AdsLoader: only the members this app implements and calls.
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.IOException;

public interface AdsLoader {

    void setSupportedContentTypes(int... contentTypes);

    void attachPlayer(ExoPlayer player, EventListener eventListener, ViewGroup adUiViewGroup);

    void detachPlayer();

    void release();

    void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception);

    interface EventListener {

        void onAdPlaybackState(AdPlaybackState adPlaybackState);
    }
}
