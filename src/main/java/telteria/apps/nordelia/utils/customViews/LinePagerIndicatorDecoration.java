/*
 * Draws a row of line segments over the bottom of a horizontally scrolling RecyclerView as a page
 * indicator, one segment for every two adapter items. onDrawOver first paints every segment in a
 * light track colour through drawInactiveIndicators. It then reads the first visible item and its
 * scroll offset from the LinearLayoutManager and passes them to drawHighlights, which paints a
 * darker highlight split across the current and next segment while a swipe is in progress. All
 * sizes are scaled by the static screen density DP, and both draw methods share one Paint, each
 * setting its own colour first.
 */
package telteria.apps.nordelia.utils.customViews;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telteria.apps.nordelia.TelteriaApplication;
import telteria.apps.nordelia.utils.SharedPreferencesUtils;

public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private int colorActive;

    private int colorInactive;


    /**
     * Height of the space the indicator takes up at the bottom of the view.
     */
    private final int mIndicatorHeight = (int) (DP * 4);
    private final int mIndicatorHeight2 = (int) (DP * 3);
    private final int startPadding = (int) (DP * 20);
    private final int bottomPadding = (int) (DP * 3);

    /**
     * Indicator stroke width.
     */
    private final float mIndicatorStrokeWidth = DP * 4;

    /**
     * Indicator width.
     */
    private final float mIndicatorItemLength = DP * 70;
    /**
     * Gap between segments; at zero the segments touch, so itemWidth equals mIndicatorItemLength.
     */
    private final float mIndicatorItemPadding =  DP * 0;

    /**
     * Some more natural animation interpolation
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint = new Paint();

    public LinePagerIndicatorDecoration() {
        colorActive =  Color.WHITE;
        // WHITE is 0xFFFFFFFF, so masking with 0x66FFFFFF keeps the RGB bits and lowers the alpha
        // to 0x66, i.e. white at 102 of 255.
        colorInactive =  Color.WHITE & 0x66FFFFFF;
        // Round caps extend each segment by half the stroke width at both ends, 2dp with the 4dp
        // stroke.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Integer division: each segment stands for two adapter items, so 6 items give 3 segments
        // and 7 items also give 3.
        final int itemCount = parent.getAdapter().getItemCount()/2;


        // center horizontally, calculate width and subtract half from center
        float totalLength = mIndicatorItemLength * itemCount;
        float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // Example: at density 2, 3 segments are 3 × 140 = 420 px wide, so in a 1080 px wide list
        // the track starts at (1080 − 420) / 2 = 330.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;


        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

        // The track is drawn before the highlight so the highlight lies on top of it.
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = 0;
        if(layoutManager!=null) {
            activePosition = layoutManager.findFirstVisibleItemPosition();
        }

        // NO_POSITION comes back when no item is laid out; only the track is then shown.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // With the Arabic preference on, the scroll fraction is how far the child's right edge
        // extends past the parent's right edge, e.g. right 1350 in a 1080 px list with a 1080 px
        // child gives 270 / 1080 = 0.25.
        if(SharedPreferencesUtils.INSTANCE.isArabic(TelteriaApplication.Companion.getContext())){
            Log.d("activepos",String.valueOf(activePosition));
            View activeChild=layoutManager.findViewByPosition(activePosition);
            int activeChildRight=activeChild.getRight();
            int activeChildWidth=activeChild.getWidth()  ;
            float highlightStart =mInterpolator.getInterpolation((float)(activeChildRight - parent.getWidth())/activeChildWidth);
            // activePosition / 2 follows the two-items-per-segment grouping used for itemCount,
            // e.g. item 3 highlights segment 1.
            drawHighlights(c, indicatorStartX, indicatorPosY, activePosition / 2, highlightStart, itemCount);

        }else {
            View activeChild = layoutManager.findViewByPosition(activePosition);
            int activeChildLeft = activeChild.getLeft();
            int activeChildWidth = activeChild.getWidth();
            // find offset of active page (if the user is scrolling)
            float highlightStart = mInterpolator.getInterpolation((float) (activeChildLeft * -1) / activeChildWidth);
            drawHighlights(c, indicatorStartX, indicatorPosY, activePosition / 2, highlightStart, itemCount);
        }


    }


    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY,
                                        int itemCount) {
        // The colour is set on every call because the Paint is shared with drawHighlights.
        mPaint.setColor(Color.parseColor("#e3e8fa"));

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // draw the line for every item
            c.drawLine(start, indicatorPosY, start + mIndicatorItemLength, indicatorPosY, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float highlightStart, int itemCount) {
        mPaint.setColor(Color.parseColor("#aeb2cd"));

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        // draw the line for every item
        if (highlightStart == 0) {
            // A zero fraction means the page is at rest, so the whole segment at highlightPosition
            // is highlighted.
            float highlightStart1 = indicatorStartX + itemWidth * highlightPosition;
            c.drawLine(highlightStart1, indicatorPosY,
                    highlightStart1 + mIndicatorItemLength, indicatorPosY, mPaint);

        } else {
            float highlightStart1 = indicatorStartX + itemWidth * highlightPosition;
            // With fraction 0.25 and a 140 px segment, partialLength is 35: the current segment is
            // drawn from its start + 35 to its end, and the next from its start to start + 35,
            // keeping the highlight 140 px long.
            float partialLength = mIndicatorItemLength * highlightStart;

            // draw the cut off highlight
            c.drawLine(highlightStart1 + partialLength, indicatorPosY,
                    highlightStart1 + mIndicatorItemLength, indicatorPosY, mPaint);

            // draw the highlight overlapping to the next item as well
            if (highlightPosition < itemCount - 1) {
                // Reached only when a segment follows; on the last segment only the shrinking tail
                // is drawn.
                highlightStart1 += itemWidth;
                c.drawLine(highlightStart1, indicatorPosY,
                        highlightStart1 + partialLength, indicatorPosY, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds bottomPadding (3dp) of empty space below each item view.
        outRect.bottom = bottomPadding;
    }

    /**
     * Static, so it is set when the class loads, before the instance fields above that multiply by
     * it; it uses the system display density, not that of a particular context.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;



}
