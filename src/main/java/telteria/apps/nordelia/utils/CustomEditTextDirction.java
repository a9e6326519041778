/*
 * Edit text drawn in the DroidKufi-Regular asset font with the hint_color hint colour,
 * right-aligned when the stored language is Arabic. Unlike CustomEditText, it leaves selection and
 * digits as they are. addHint puts the same font on the hint, and setStyle switches between bold
 * and normal.
 */
package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import telteria.apps.nordelia.R;

public class CustomEditTextDirction extends AppCompatEditText {

    public static final String FONT_PATH ="DroidKufi-Regular.ttf";
    private AssetManager manager = this.getContext().getAssets();
    private final Typeface customFont = Typeface.createFromAsset(manager,FONT_PATH);

    public CustomEditTextDirction(Context context) {
        super(context);
        init();
    }
    public CustomEditTextDirction(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * All constructors set right gravity for Arabic. Only this constructor also sets left
     * gravity for other languages; the other constructors keep the default gravity there.
     */
    public CustomEditTextDirction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This gravity has no vertical part and replaces whatever gravity the layout attributes
        // gave; init then runs and sets RIGHT again for Arabic.
        if(SharedPreferencesUtils.INSTANCE.isArabic(context))
            setGravity(Gravity.RIGHT);
        else
            setGravity(Gravity.LEFT);

        init();
    }
    private void init() {
        this.setTypeface(customFont);
        setHintTextColor(ContextCompat.getColor(getContext(),R.color.hint_color));
        // The language is read only during construction, so an existing field keeps its alignment
        // after a language change.
        if(SharedPreferencesUtils.INSTANCE.isArabic(getContext()))
            setGravity(Gravity.RIGHT);
    }

    public void addHint(String hint)
    {
        Typeface fontFamily = customFont;
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(fontFamily);
        SpannableString s = new SpannableString(hint);
        s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setHint(s);
    }

    /**
     * Values other than BOLD and NORMAL leave the typeface as it is.
     */
    public void setStyle(int style){
        if(style==Typeface.BOLD)
            this.setTypeface(customFont,Typeface.BOLD);
        if(style==Typeface.NORMAL)
            this.setTypeface(customFont, Typeface.NORMAL);
    }

    public String getTextAsString()
    {
        return getText().toString();
    }
}
