// Stand-in for ExoPlayer 2.8's ExtractorMediaSource: only the members this app calls. Loads nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    private ExtractorMediaSource() {
    }

    /**
     * Does nothing, while the library's source starts loading the media here.
     */
    @Override
    public void prepareSource(ExoPlayer player) {
    }

    @Override
    public void releaseSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource();
        }
    }
}
