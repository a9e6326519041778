// Stand-in for ExoPlayer 2.8's SsChunkSource: only the members this app calls.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
