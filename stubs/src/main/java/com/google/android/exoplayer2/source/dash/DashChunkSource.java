// Stand-in for ExoPlayer 2.8's DashChunkSource: only the members this app calls.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
