// Stand-in for ExoPlayer 2.8's MediaSource: the player calls these two on prepare and release.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;

public interface MediaSource {

    void prepareSource(ExoPlayer player);

    void releaseSource();
}
