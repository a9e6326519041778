// Stand-in for ExoPlayer 2.8's SimpleExoPlayer: only the members this app calls. A plain player that
// decodes nothing: it keeps the playback state (play/pause, position, duration) and tells its
// listeners. It plays no ads.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    /** elapsedRealtime from which the position advances; -1 while it stands still. */
    private long runningSinceMs = -1;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        resumePosition();
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Nothing is decoded, so the length of the media stays unknown. */
    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return runningSinceMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - runningSinceMs;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return -1;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return -1;
    }

    /** Buffering at once, ready on the next turn of the looper (after the sources' own posts). */
    @Override
    public void prepare(final MediaSource source) {
        if (mediaSource != null) {
            mediaSource.releaseSource();
        }
        mediaSource = source;
        positionMs = 0;
        runningSinceMs = -1;
        setState(STATE_BUFFERING);
        source.prepareSource(this);
        handler.post(() -> {
            if (mediaSource == source && playbackState == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        holdPosition();
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        holdPosition();
        playbackState = state;
        resumePosition();
        notifyStateChanged();
    }

    private void holdPosition() {
        positionMs = getCurrentPosition();
        runningSinceMs = -1;
    }

    private void resumePosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            runningSinceMs = SystemClock.elapsedRealtime();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
