/*
 * Carbon linear layout whose onDraw paints the whole canvas in colorPrimary and then draws a
 * rectangle over it with a new antialiased Paint.
 */
package telteria.apps.nordelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import carbon.widget.LinearLayout;

import telteria.apps.nordelia.R;

public class CustomLinearLayout extends LinearLayout {

    public static final String FONT_PATH ="DroidKufi-Regular.ttf";
    private AssetManager manager = this.getContext().getAssets();
    private final Typeface customFont = Typeface.createFromAsset(manager,FONT_PATH);

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only what this method paints is drawn at this step.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        paint.setShadowLayer(0f, 0f, 10f, primaryColor);
        canvas.drawColor(primaryColor);
        // The rectangle runs from 50,50 to width+50, height+50. On a 400 by 300 canvas that is
        // 50,50 to 450,350, so it covers all but a 50-pixel band at the top and left, in the
        // Paint's default colour.
        canvas.drawRect(50f, 50f, canvas.getWidth() + 50, canvas.getHeight() + 50, paint);
    }
}
