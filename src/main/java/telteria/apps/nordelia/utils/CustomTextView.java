/*
 * Text view drawn in the DroidKufi-Regular asset font that rewrites Arabic-Indic digits as ASCII
 * digits on every setText call. When it is built from layout attributes, it can size its text as a
 * fraction of the device width read from TelteriaApplication. setStyle picks bold or normal on the
 * same font.
 */
package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import telteria.apps.nordelia.TelteriaApplication;
import telteria.apps.nordelia.R;

public class CustomTextView extends AppCompatTextView {

    public static final String FONT_PATH ="DroidKufi-Regular.ttf";
    private AssetManager manager = this.getContext().getAssets();
    private final Typeface customFont = Typeface.createFromAsset(manager,FONT_PATH);

    public CustomTextView(Context context) {
        super(context);
        init();
        // Views created in code have no attributes, so passing null makes initFontSize return at
        // once and the default text size stays.
        initFontSize(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initFontSize(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initFontSize(attrs);
    }

    private void init() {
        this.setTypeface(customFont);
    }

    public void setStyle(int style){
        if(style==Typeface.BOLD)
            this.setTypeface(customFont,Typeface.BOLD);
        else
            this.setTypeface(customFont,Typeface.NORMAL);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Maps ١ to ٩ and ٠ onto 1 to 9 and 0. toString drops any spans of the incoming text, and
        // null passes through unchanged.
        if(text != null) {
            super.setText(text.toString()
                    .replaceAll("١", "1")
                    .replaceAll("٢", "2")
                    .replaceAll("٣", "3")
                    .replaceAll("٤", "4")
                    .replaceAll("٥", "5")
                    .replaceAll("٦", "6")
                    .replaceAll("٧", "7")
                    .replaceAll("٨", "8")
                    .replaceAll("٩", "9")
                    .replaceAll("٠", "0"), type);
        }
        else {
            super.setText(text, type);
        }

    }

    /**
     * Init font size as a fraction of the device width.
     */
    private void initFontSize(AttributeSet attrs) {

        if(attrs == null)
            return;

        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.CustomTextView);

        // Reads the float at position 4 of the obtained array. A missing value gives 0, and any
        // value of 0 or below keeps the layout's text size.
        Float scale = a.getFloat(4, 0);

        if (scale > 0) {
            //set scale
            int deviceWidth = TelteriaApplication.Companion.getDeviceWidth();
            // The size is applied in pixels: a scale of 0.04 with a device width of 1080 gives
            // 43.2.
            float fontSize = scale * deviceWidth;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        a.recycle();
    }
}
