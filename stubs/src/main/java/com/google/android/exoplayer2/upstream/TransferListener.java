// Stand-in for ExoPlayer 2.8's TransferListener (generic in 2.8): only the members this app calls.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
