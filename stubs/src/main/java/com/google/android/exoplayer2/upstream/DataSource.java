// Stand-in for ExoPlayer 2.8's DataSource: only the members this app calls.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
