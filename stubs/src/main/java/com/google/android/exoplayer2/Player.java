// Stand-in for ExoPlayer 2.8's Player: only the members this app and the stand-in PlayerView call.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** Milliseconds, or C.TIME_UNSET when unknown. */
    long getDuration();

    long getCurrentPosition();

    boolean isPlayingAd();

    /** -1 when no ad is playing. */
    int getCurrentAdGroupIndex();

    /** -1 when no ad is playing. */
    int getCurrentAdIndexInAdGroup();

    interface EventListener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);
    }

    abstract class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }
    }
}
