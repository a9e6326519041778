// Stand-in for ExoPlayer 2.8's ExoPlaybackException: only the members this app calls.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
