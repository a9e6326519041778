package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * show page dots under the list
 */

public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

  private static final float DP = Resources.getSystem().getDisplayMetrics().density;

  private int colorActive = 0xDE000000;
  private int colorInactive = (int) 0x33000000;

  /**
   * Height of the indicator in pixels
   */
  private final int mIndicatorHeight = (int) (16 * DP);
  /**
   * Indicator stroke width in pixels
   */
  private final float mIndicatorStrokeWidth = 4 * DP;
  /**
   * Indicator width in pixels
   */
  private final float mIndicatorItemLength = 4 * DP;
  /**
   * Padding between indicators in pixels
   */
  private final float mIndicatorItemPadding = 8 * DP;
  /**
   * Some more natural animation interpolation
   */
  private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

  private final Paint mPaint = new Paint();

  public CirclePagerIndicatorDecoration() {
    mPaint.setStrokeWidth(mIndicatorStrokeWidth);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setAntiAlias(true);

    mPaint.setTextScaleX(-1);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
    int itemCount = parent.getAdapter().getItemCount();

    // calculate the total width of the indicators to place them horizontally
    float totalLength = mIndicatorItemLength * itemCount;
    float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
    float indicatorTotalWidth = totalLength + paddingBetweenItems;
    float indicatorStartX = (parent.getWidth() + indicatorTotalWidth) / 2F;

    // center vertically in the allotted space
    float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

    drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

    // find active page (which should be highlighted)
    LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
    int activePosition = layoutManager.findFirstVisibleItemPosition();
    if (activePosition == RecyclerView.NO_POSITION) {
      return;
    }

    // find offset of active page (if the user is scrolling)
    final View activeChild = layoutManager.findViewByPosition(activePosition);
    int left = activeChild.getLeft();
    int width = activeChild.getWidth();

    // interpolate offset for smooth animation
    float progress = mInterpolator.getInterpolation(activeChild.getRight() / (float) width);
    drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress);
  }

  private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
    mPaint.setColor(Color.parseColor("#A8A7BC"));

    float itemWidth = (mIndicatorItemLength + mIndicatorItemPadding);
    // draw a circle for every item
    for (int i = 0; i < itemCount; i++) {
      c.drawCircle(indicatorStartX, indicatorPosY, mIndicatorItemLength / 2, mPaint);
      indicatorStartX -= itemWidth;
    }
  }

  private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition, float progress) {
    mPaint.setColor(Color.parseColor("#423084"));

    // width of item indicator including padding
    final float itemWidth = (mIndicatorItemLength + mIndicatorItemPadding);

    if (progress == 1f) {
      float highlightStart = indicatorStartX - itemWidth * highlightPosition;
      c.drawCircle(highlightStart, indicatorPosY, mIndicatorItemLength / 2, mPaint);
    } else {
      float highlightStart = indicatorStartX - itemWidth * highlightPosition + (mIndicatorItemLength * progress) + mIndicatorItemPadding * progress;
      c.drawCircle(highlightStart, indicatorPosY, mIndicatorItemLength / 2, mPaint);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);


    outRect.bottom = mIndicatorHeight;
  }
}
