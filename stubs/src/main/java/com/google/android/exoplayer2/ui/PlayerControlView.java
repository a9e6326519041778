// Stand-in for ExoPlayer 2.8's PlayerControlView: only the members this app calls (its listener
// interface). The stand-in PlayerView drives the controller views the app's layout provides.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlayerControlView() {
    }
}
