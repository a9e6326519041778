// Stand-in for SwipeBackFragment's SwipeBackLayout: only the members this app calls. Dragging the
// content in from an enabled edge moves it sideways; let go past a third of the width (or flung),
// it slides out and the activity goes back, otherwise it slides home.
package me.yokeyword.swipebackfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one fragment's content, and ViewDragHelper moves it only after an edge drag starts,
 * because tryCaptureView always refuses a plain touch. Listeners hear edge touches, drag states
 * and the dragged fraction of the width, and once the content settles a full width away the
 * activity's onBackPressed runs.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeListener {
        void onDragStateChange(int state);

        void onEdgeTouch(int oritentationEdgeFlag);

        void onDragScrolled(float scrollPercent);
    }

    private final ViewDragHelper dragHelper;
    private final List<OnSwipeListener> listeners = new ArrayList<>();
    private Fragment fragment;
    private View content;
    /** ViewDragHelper.EDGE_LEFT or EDGE_RIGHT while a drag runs. */
    private int dragEdge;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        setEdgeOrientation(ViewDragHelper.EDGE_LEFT);
    }

    void attach(Fragment fragment, View content) {
        this.fragment = fragment;
        this.content = content;
        removeAllViews();
        addView(content);
    }

    /** Edge flags as in ViewDragHelper: 1 left, 2 right, 3 both. */
    public void setEdgeOrientation(int orientation) {
        dragHelper.setEdgeTrackingEnabled(orientation);
    }

    public void addSwipeListener(OnSwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return content != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private void finishSwipe() {
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        requestLayout();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            for (OnSwipeListener listener : listeners) {
                listener.onEdgeTouch(edgeFlags);
            }
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragEdge = (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0 ? ViewDragHelper.EDGE_LEFT : ViewDragHelper.EDGE_RIGHT;
            dragHelper.captureChildView(content, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return dragEdge == ViewDragHelper.EDGE_LEFT
                    ? Math.max(0, Math.min(left, getWidth()))
                    : Math.max(-getWidth(), Math.min(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            float percent = getWidth() == 0 ? 0f : Math.abs(left) / (float) getWidth();
            for (OnSwipeListener listener : listeners) {
                listener.onDragScrolled(percent);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int sign = dragEdge == ViewDragHelper.EDGE_LEFT ? 1 : -1;
            // With width 900, a release at left 301 passes 900 / 3 = 300 and settles at sign *
            // 900; at 300 it returns to 0 unless the velocity toward the open side beats four
            // times the helper's minimum.
            boolean out = Math.abs(releasedChild.getLeft()) > getWidth() / 3 || sign * xvel > dragHelper.getMinVelocity() * 4;
            dragHelper.settleCapturedViewAt(out ? sign * getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (OnSwipeListener listener : listeners) {
                listener.onDragStateChange(state);
            }
            if (state == ViewDragHelper.STATE_IDLE && content != null && content.getLeft() != 0
                    && Math.abs(content.getLeft()) >= getWidth()) {
                finishSwipe();
            }
        }
    }
}
