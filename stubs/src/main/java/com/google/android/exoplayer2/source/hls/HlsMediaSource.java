// Stand-in for ExoPlayer 2.8's HlsMediaSource: only the members this app calls. Loads nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private HlsMediaSource() {
    }

    /**
     * Does nothing, while the library's source loads the playlist and segments here.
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

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource();
        }
    }
}
