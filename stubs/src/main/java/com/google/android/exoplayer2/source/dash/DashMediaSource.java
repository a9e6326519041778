// Stand-in for ExoPlayer 2.8's DashMediaSource: only the members this app calls. Loads nothing.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {

    private DashMediaSource() {
    }

    /**
     * Does nothing, while the library's source loads the manifest and media here.
     */
    @Override
    public void prepareSource(ExoPlayer player) {
    }

    @Override
    public void releaseSource() {
    }

    public static final class Factory {

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource();
        }
    }
}
