// Stand-in for ExoPlayer 2.8's SsMediaSource: only the members this app calls. Loads nothing.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {

    private SsMediaSource() {
    }

    /**
     * Does nothing, while the library's source loads the manifest and chunks here.
     */
    @Override
    public void prepareSource(ExoPlayer player) {
    }

    @Override
    public void releaseSource() {
    }

    public static final class Factory {

        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource();
        }
    }
}
