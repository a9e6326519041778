// Stand-in for ExoPlayer 2.8's PlayerView: only the members this app calls. It renders nothing (a
// shutter). Its controller is the app's own: when a player is set, the nearest enclosing layout
// holding exo_play/exo_pause/exo_position/exo_duration is searched; those buttons play and pause,
// the texts show position and duration, and their parent view is shown or hidden on taps.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

import telteria.apps.nordelia.R;

public class PlayerView extends FrameLayout {

    private static final int SHOW_TIMEOUT_MS = 5000;

    private final View shutterView;
    private final Player.EventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateControls();
        }
    };
    private final Runnable updateProgressAction = this::updateProgress;
    private final Runnable hideAction = this::hideController;
    private Player player;
    private boolean useController = true;
    private PlayerControlView.VisibilityListener visibilityListener;
    private View controllerView;
    private View playButton;
    private View pauseButton;
    private TextView positionView;
    private TextView durationView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This shutter is never hidden, unlike the library's, which is hidden once the first video
        // frame renders; no surface or video is ever shown.
        shutterView = new View(context);
        shutterView.setBackgroundColor(Color.BLACK);
        addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            if (controllerView == null) {
                bindController();
            }
        }
        updateControls();
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            hideController();
        }
    }

    public boolean getUseController() {
        return useController;
    }

    public void setShutterBackgroundColor(int color) {
        shutterView.setBackgroundColor(color);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * The library inflates its own controller inside the view, but this stub looks for exo_play in
     * this view and then in each ancestor in turn and keeps the first layout found; it binds once,
     * on the first non-null player.
     */
    private void bindController() {
        for (View scope = this; scope != null; scope = scope.getParent() instanceof View ? (View) scope.getParent() : null) {
            View play = scope.findViewById(R.id.exo_play);
            if (play != null) {
                controllerView = (View) play.getParent();
                playButton = play;
                pauseButton = scope.findViewById(R.id.exo_pause);
                View position = scope.findViewById(R.id.exo_position);
                View duration = scope.findViewById(R.id.exo_duration);
                positionView = position instanceof TextView ? (TextView) position : null;
                durationView = duration instanceof TextView ? (TextView) duration : null;
                playButton.setOnClickListener(v -> setPlayWhenReady(true));
                if (pauseButton != null) {
                    pauseButton.setOnClickListener(v -> setPlayWhenReady(false));
                }
                return;
            }
        }
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    private boolean isControllerVisible() {
        return controllerView != null && controllerView.getVisibility() == VISIBLE;
    }

    private void showController() {
        if (controllerView != null && !isControllerVisible()) {
            controllerView.setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updateControls();
    }

    private void hideController() {
        if (isControllerVisible()) {
            controllerView.setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    /** Play or pause shows by the play state; while playing, the controller hides after a timeout. */
    private void updateControls() {
        boolean playWhenReady = player != null && player.getPlayWhenReady();
        if (playButton != null) {
            playButton.setVisibility(playWhenReady ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playWhenReady ? VISIBLE : GONE);
        }
        removeCallbacks(hideAction);
        if (isControllerVisible() && playWhenReady) {
            postDelayed(hideAction, SHOW_TIMEOUT_MS);
        }
        updateProgress();
    }

    private void updateProgress() {
        if (positionView != null) {
            positionView.setText(formatTime(player == null ? 0 : player.getCurrentPosition()));
        }
        if (durationView != null) {
            durationView.setText(formatTime(player == null ? C.TIME_UNSET : player.getDuration()));
        }
        removeCallbacks(updateProgressAction);
        if (isControllerVisible() && player != null && player.getPlayWhenReady()
                && player.getPlaybackState() == Player.STATE_READY) {
            postDelayed(updateProgressAction, 1000);
        }
    }

    private static String formatTime(long ms) {
        long seconds = ms == C.TIME_UNSET ? 0 : Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the library, which ignores touches while no player is set, a touch here toggles
        // the controller even after setPlayer(null), as long as a controller was bound earlier.
        if (!useController || controllerView == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (isControllerVisible()) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateControls();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }
}
