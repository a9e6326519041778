/*
 * Draws a step progress bar as a custom View: a centred "step progress/steps" caption at the top
 * and, below it, a horizontal row of steps line segments. The attribute constructors read sizes
 * and colours from the CircularStepper styleable into fields, and init then builds the Paints from
 * those fields. onMeasure derives the caption position and line height from the text bounds and
 * width. onDraw strokes the unfilled segments from the left and then the filled ones over them
 * from the right. Setters and helpers change state, then call invalidate and requestLayout so
 * measuring and drawing both run again.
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

public class Stepper extends View {
    private static final int DEFAULT_STEPS = 5;
    private static final int DEFAULT_PROGRESS = 1;
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFA4A4A4");
    private static final int DEFAULT_STEP_COLOR = Color.parseColor("#7765f9");
    private static final int DEFAULT_REMAINING_STEP_COLOR = Color.parseColor("#FFE8E8E9");
    /**
     * Fallback for spaceSize; this and the three statics below are shared by all instances, and
     * each attribute constructor overwrites the last three.
     */
    private static float DEFAULT_SPACE_SIZE = 3;
    private static float DEFAULT_STEP_STROKE_WIDTH;
    private static float DEFAULT_REMAINING_STROKE_WIDTH;
    private static float DEFAULT_TEXT_SIZE;
    private int steps;
    private int progress = 1;
    private float spaceSize, stepStrokeWidth, remainingStrokeWidth, textSize, textX, textY, center;
    private int textColor, stepColor, remainingStepColor;
    private Paint stepsPaint, remainingPaint, whiteShapePaint;
    private Paint textPaint;
    private String bottomText;
    /**
     * Width in pixels taken from the width measure spec in onMeasure; onDraw splits it into
     * segments.
     */
    int width;

    /**
     * Only steps is set here; no attributes are read, so the stroke widths, text size and colours
     * keep their zero field defaults when init builds the Paints.
     */
    public Stepper(Context context) {
        super(context);
        steps = DEFAULT_STEPS;
        init();
    }

    public Stepper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The static fallbacks are written before initByAttributes, which reads them for any
        // missing attribute; in the other order the first view would fall back to zero.
        DEFAULT_TEXT_SIZE = GraphicsUtil.INSTANCE.sp2px(getResources(), 15);
        DEFAULT_STEP_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(10);
        DEFAULT_REMAINING_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(5);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircularStepper, 0, 0
        );

        initByAttributes(array);

        // Recycled only after every value has been copied into fields.
        array.recycle();
        // init runs last because the Paints are built from the colours and sizes just read.
        init();
    }

    public Stepper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        DEFAULT_TEXT_SIZE = GraphicsUtil.INSTANCE.sp2px(getResources(), 15);
        DEFAULT_STEP_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(10);
        DEFAULT_REMAINING_STROKE_WIDTH = GraphicsUtil.INSTANCE.pxFromDp(5);
        // Same as the two-argument constructor, except defStyleAttr lets a theme attribute supply
        // defaults.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircularStepper, defStyleAttr, 0
        );

        initByAttributes(array);

        array.recycle();
        init();
    }

    // indices are positions within R.styleable.CircularStepper
    protected void initByAttributes(TypedArray a) {
        // The second argument of each read is the fallback when the attribute is missing;
        // getDimension returns pixels.
        spaceSize = a.getFloat(2, DEFAULT_SPACE_SIZE);
        stepStrokeWidth = a.getDimension(4, DEFAULT_STEP_STROKE_WIDTH);
        remainingStrokeWidth = a.getDimension(1, DEFAULT_REMAINING_STROKE_WIDTH);
        textSize = a.getDimension(8, DEFAULT_TEXT_SIZE);
        textColor = a.getColor(7, DEFAULT_TEXT_COLOR);
        stepColor = a.getColor(3, DEFAULT_STEP_COLOR);
        remainingStepColor = a.getColor(0, DEFAULT_REMAINING_STEP_COLOR);
        steps = a.getInt(6, DEFAULT_STEPS);
        // progress is read without being checked against steps, unlike in setProgress.
        progress = a.getInt(5, DEFAULT_PROGRESS);
    }

    /**
     * Rebuilds all four Paints from the current fields, which is why the colour setters call it.
     */
    private void init() {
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
        whiteShapePaint.setStrokeWidth(1f);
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
        // Built here only to measure its height.
        bottomText = getContext().getString(R.string.step) + " " + progress + "/" + steps;
        Rect bounds = new Rect();
        textPaint.getTextBounds(bottomText, 0, bottomText.length(), bounds);
        int height = bounds.height();
        width = MeasureSpec.getSize(widthMeasureSpec);
        // center is the y of the segment line: caption height plus pxFromDp(16), e.g. a 40 px
        // caption and a result of 32 give 72.
        center = (float) (height + GraphicsUtil.INSTANCE.pxFromDp(16));
        // The caption baseline sits half a step stroke plus padding below the top, e.g. a 10 px
        // stroke and padding 30 give y = 35.
        float bottom = stepStrokeWidth / 2 + padding;
        // width / 2 is integer division before the float conversion, so odd widths round down by
        // half a pixel.
        textX = width / 2;
        textY = bottom;
    }

    Path path = new Path();
    /**
     * Pixel gap left at the start of every segment, also added to the caption baseline.
     */
    private float padding = 30;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw from progress and steps, so it always shows the current values.
        bottomText = getContext().getString(R.string.step) + " " + progress + "/" + steps;

        // Centred by subtracting half the measured text width from the horizontal middle.
        canvas.drawText(bottomText, textX - textPaint.measureText(bottomText) / 2, textY, textPaint);

        // Integer division: width 1000 with 7 steps gives 142, leaving up to steps − 1 px unused
        // at the right; steps must be non-zero or this throws ArithmeticException.
        float stepWidth = width / steps;
        path = new Path();
        // The configured stroke widths are applied on every draw.
        stepsPaint.setStrokeWidth(stepStrokeWidth);
        remainingPaint.setStrokeWidth(remainingStrokeWidth);
        stepsPaint.setStrokeCap(Paint.Cap.ROUND); // for rounded line
        remainingPaint.setStrokeCap(Paint.Cap.ROUND); // for rounded line
        path.moveTo((padding), center);
        // Segment i runs from (i − 1) × stepWidth + padding to i × stepWidth. With 5 steps,
        // progress 2 and width 1000 this draws 30–200, 230–400, 430–600 and 630–800. The path
        // keeps growing and is drawn on each pass, so earlier segments are stroked again.
        for (int i = 1; i <= steps - progress + 1; i++) {
            path.lineTo(stepWidth * i, center);

            path.moveTo(stepWidth * i + padding, center);
            canvas.drawPath(path, remainingPaint);
        }

        path = new Path();
        // Filled segments start at segment steps − progress and end at the right edge; in the same
        // example they are 630–800 and 830–1000. Being drawn second, they cover the shared segment
        // 630–800, so the last progress segments show the step colour.
        path.moveTo((steps - progress) * stepWidth + (padding), center);
        for (int i = steps - progress; i <= steps; i++) {
            // The first pass only moves the pen, so the loop draws progress segments, and none at
            // progress 0.
            if (i != steps - progress) path.lineTo(i * stepWidth, center);
            path.moveTo(i * stepWidth + padding, center);
            canvas.drawPath(path, stepsPaint);
        }

    }

    /**********************************************
     *********************SETTERS******************
     *********************************************/

    public void setSteps(int steps) {
        // progress is not clamped here, so it can stay above the new steps value.
        this.steps = steps;
        // requestLayout reruns onMeasure, which recomputes the caption position and line height;
        // invalidate redraws.
        invalidate();
        requestLayout();
    }

    public void setProgress(int progress) {
        // Values above steps are clamped to steps; zero and negative values are stored as given.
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

    public void setStepStrokeWidth(float stepStrokeWidth) {
        // No init call is needed because onDraw applies both stroke widths to the Paints on every
        // draw.
        this.stepStrokeWidth = stepStrokeWidth;
        invalidate();
        requestLayout();
    }

    public void setRemainingStrokeWidth(float remainingStrokeWidth) {
        this.remainingStrokeWidth = remainingStrokeWidth;
        invalidate();
        requestLayout();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // The text Paint is updated directly so the next measure uses the new size for the caption
        // bounds.
        textPaint.setTextSize(textSize);
        invalidate();
        requestLayout();
    }

    public void setBottomText(String bottomText) {
        // onMeasure and onDraw both rebuild bottomText from progress and steps, so a value stored
        // here is replaced on the next pass.
        this.bottomText = bottomText;
        invalidate();
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // init recreates the Paints so the new colour reaches textPaint; the two colour setters
        // below rely on it the same way.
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

    /**********************************************
     *********************GETTERS******************
     *********************************************/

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

    public String getBottomText() {
        return bottomText;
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

    /**********************************************
     ******************HELPER METHODS**************
     *********************************************/

    public void addStep() {
        steps++;
        invalidate();
        requestLayout();
    }

    public void removeStep() {
        // steps is not bounded here and progress is not lowered to match it.
        steps--;
        invalidate();
        requestLayout();
    }

    public void addProgress() {
        // Progress stops at steps, and removeProgress stops at 0; each calls invalidate and
        // requestLayout only when the value changes.
        if (progress < steps) {
            progress++;
            invalidate();
            requestLayout();
        }
    }

    public void removeProgress() {
        if (progress > 0) {
            progress--;
            invalidate();
            requestLayout();
        }
    }
}
