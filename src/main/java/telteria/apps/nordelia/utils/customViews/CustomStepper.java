/*
 * Custom view that draws a horizontal stepper as one row of line segments: steps segments in all,
 * the first progress of them with the step paint and the rest with the remaining paint. Sizes and
 * colors come from XML attributes or setters, and init builds the paints from those fields.
 * onMeasure fixes the width and the vertical center, and onDraw spreads the segments across that
 * width. Setters store the value and request a redraw and layout, and the color setters also
 * rebuild every paint through init.
 */
package telteria.apps.nordelia.utils.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.GraphicsUtil;

public class CustomStepper extends View {

    /**
     * The DEFAULT_ fields are static, so every instance shares them; each attrs constructor
     * overwrites the three computed ones before reading attributes.
     */
    private static float DEFAULT_SPACE_SIZE = 3;
    private static float DEFAULT_STEP_STROKE_WIDTH;
    private static float DEFAULT_REMAINING_STROKE_WIDTH;
    private static float DEFAULT_TEXT_SIZE;
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFA4A4A4");
    private static final int DEFAULT_STEP_COLOR = Color.parseColor("#8f8f90");
    private static final int DEFAULT_REMAINING_STEP_COLOR = Color.parseColor("#FFE8E8E9");
    /**
     * steps belongs to each CustomStepper instance. Inflating or calling setSteps on one changes
     * only the count drawn by that stepper.
     */
    private int steps;
    private static final int DEFAULT_STEPS = 2;
    private static final int DEFAULT_PROGRESS = 1;

    int width;
    /**
     * setProgress caps it at steps, and addProgress and removeProgress keep it between 0 and
     * steps; removeStep leaves it unchanged, so it can end above steps.
     */
    private int progress = DEFAULT_PROGRESS;
    private float spaceSize;
    private float stepStrokeWidth;
    private float remainingStrokeWidth;
    private float textSize;
    private float textX;
    private float textY;
    private int textColor;
    private int stepColor;
    private int remainingStepColor;
    private Paint stepsPaint;
    private Paint remainingPaint;
    private Paint textPaint;
    private Paint whiteShapePaint;

    Path path = new Path();
    /**
     * Pixel gap left before the start of every segment, so neighbouring segments do not touch.
     */
    private float padding = 30;
    /**
     * Y coordinate shared by every drawn segment, set in onMeasure.
     */
    private float center;

    /**
     * Attributes are skipped here, so colors stay 0, which is transparent, until a setter runs.
     * steps stays 0 until a setter runs.
     */
    public CustomStepper(Context context) {
        super(context);

        init();
    }


    public CustomStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before initByAttributes so the dimension lookups fall back to these device-scaled
        // values.
        DEFAULT_TEXT_SIZE = GraphicsUtil.INSTANCE.sp2px(getResources(), 15);
        DEFAULT_STEP_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(10);
        DEFAULT_REMAINING_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(5);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularStepper, 0, 0);


        initByAttributes(a);

        a.recycle();
        init();
    }

    public CustomStepper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DEFAULT_TEXT_SIZE = GraphicsUtil.INSTANCE.sp2px(getResources(), 15);
        DEFAULT_STEP_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(10);
        DEFAULT_REMAINING_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(5);


        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularStepper, defStyle, 0);


        initByAttributes(a);

        a.recycle();
        init();

    }

    protected void initByAttributes(TypedArray a) {
        // Each value is read by its position in the styleable array and falls back to the matching
        // default when the attribute is absent.
        spaceSize = a.getFloat(2, DEFAULT_SPACE_SIZE);

        stepStrokeWidth = a.getDimension(4, DEFAULT_STEP_STROKE_WIDTH);
        remainingStrokeWidth = a.getDimension(1, DEFAULT_REMAINING_STROKE_WIDTH);
        textSize = a.getDimension(8, DEFAULT_TEXT_SIZE);
        textColor = a.getColor(7, DEFAULT_TEXT_COLOR);
        stepColor = a.getColor(3, DEFAULT_STEP_COLOR);

        remainingStepColor = a.getColor(0, DEFAULT_REMAINING_STEP_COLOR);

        steps = a.getInt(6, DEFAULT_STEPS);
        progress = a.getInt(5, DEFAULT_PROGRESS);

    }

    /**
     * Initiate
     */
    private void init() {
        // Every paint is recreated from the current fields, which is how the color setters take
        // effect.
        stepsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stepsPaint.setColor(stepColor);
        stepsPaint.setStrokeWidth(stepStrokeWidth);
        stepsPaint.setStyle(Paint.Style.STROKE);

        remainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        remainingPaint.setColor(remainingStepColor);
        remainingPaint.setStrokeWidth(remainingStrokeWidth);
        remainingPaint.setStyle(Paint.Style.STROKE);


        whiteShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteShapePaint.setColor(DEFAULT_TEXT_COLOR);
        whiteShapePaint.setStrokeWidth(1);
        whiteShapePaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        Rect bounds = new Rect();

        // bounds is a new empty Rect, so its height is 0 and center comes out as 16 dp in pixels.
        int measuredHeightNeeded = bounds.height();
        // width is the size part of the spec, the span the segments are spread over in onDraw.
        this.width = MeasureSpec.getSize(widthMeasureSpec);


        center = measuredHeightNeeded + GraphicsUtil.INSTANCE.pxFromDp(16);


        // textX and textY mark the horizontal middle and a point half a step stroke below the
        // padding.
        textX = width / 2;
        textY = padding + (stepStrokeWidth / 2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division, then 10 px is subtracted. Example: width 1000 and steps 4 give 240.
        // Nothing is drawn while steps is 0.
        if (steps == 0) {
            return;
        }
        float divWidth = width / steps - 10;


        // A fresh path per draw stops segments from earlier frames from being stroked again.
        path = new Path();

        // The configured widths are applied on every draw, so attribute and setter values take effect.
        stepsPaint.setStrokeWidth(stepStrokeWidth);
        remainingPaint.setStrokeWidth(remainingStrokeWidth);

        // Round caps extend each segment by half the stroke width past both ends.
        stepsPaint.setStrokeCap(Paint.Cap.ROUND);
        remainingPaint.setStrokeCap(Paint.Cap.ROUND);

        // Example with divWidth 240, padding 30 and progress 2: move to 30, line to 240, move to
        // 270, line to 480, move to 510, giving two step segments with 30 px gaps; the path built
        // so far is stroked again on each pass.
        for (int i = 0; i <= progress; i++) {

            if (i != 0) {
                path.lineTo(i * divWidth, center);
            }

            path.moveTo(i * divWidth + padding, center);

            canvas.drawPath(path, stepsPaint);
        }

        path = new Path();
        // Starts where the step path ended, at progress * divWidth + padding.
        path.moveTo(progress * divWidth + padding, center);

        for (int i = progress; i <= steps; i++) {

            if (i != progress) {
                path.lineTo(i * divWidth, center);
            }
            path.moveTo(i * divWidth + padding, center);
            canvas.drawPath(path, remainingPaint);
        }


    }


    public void setSteps(int steps) {
        this.steps = steps;
        invalidate();
        requestLayout();
    }


    public void setProgress(int progress) {
        // Values above steps are stored as steps; any other value is stored unchanged.
        if (progress <= steps) {
            this.progress = progress;

            invalidate();
            requestLayout();
        } else {
            this.progress = steps;
            invalidate();
            requestLayout();
        }

    }

    public void setSpaceSize(float spaceSize) {
        this.spaceSize = spaceSize;
        invalidate();
        requestLayout();
    }

    public void setStepStrokeWidth(final float stepStrokeWidth) {
        this.stepStrokeWidth = stepStrokeWidth;
        invalidate();
        requestLayout();
    }


    public void setRemainingStrokeWidth(final float remainingStrokeWidth) {
        this.remainingStrokeWidth = remainingStrokeWidth;
        invalidate();
        requestLayout();
    }

    public void setTextSize(float textSize) {

        this.textSize = textSize;
        invalidate();
        requestLayout();
    }


    public void setBottomText(String text) {

        invalidate();
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // init rebuilds every paint, so a text, step or remaining color change reaches the next
        // draw.
        init();
        invalidate();
        requestLayout();
    }

    public void setStepColor(int stepColor) {
        this.stepColor = stepColor;
        init();
        invalidate();

        requestLayout();
    }

    public void setRemainingStepColor(int remainingStepColor) {
        this.remainingStepColor = remainingStepColor;
        init();
        invalidate();
        requestLayout();
    }


    public float getSpaceSize() {
        return spaceSize;
    }

    public float getStepStrokeWidth() {
        return stepStrokeWidth;
    }

    public float getRemainingStrokeWidth() {
        return remainingStrokeWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getStepColor() {
        return stepColor;
    }

    public int getRemainingStepColor() {
        return remainingStepColor;
    }

    public int getSteps() {
        return steps;
    }

    public int getProgress() {
        return progress;
    }

    public void addStep() {
        this.steps++;
        invalidate();
        requestLayout();
    }


    public void removeStep() {
        this.steps--;
        invalidate();
        requestLayout();
    }

    public void addProgress() {
        // Moves only while progress is below steps, so extra calls are ignored and request no
        // redraw.
        if (this.progress < this.steps) {
            this.progress++;
            invalidate();
            requestLayout();
        }
    }

    public void removeProgress() {
        // Stops at 0; a call at 0 changes nothing and requests no redraw.
        if (this.progress > 0) {
            this.progress--;
            invalidate();
            requestLayout();
        }
    }
}
