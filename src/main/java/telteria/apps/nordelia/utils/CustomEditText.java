/*
 * Edit text drawn in the DroidKufi-Regular asset font, with the hint_color hint colour and text
 * selection turned off. Its alignment is fixed at construction from the input type and the stored
 * language. setText rewrites Arabic-Indic digits as ASCII digits, getNumberAsEn does the same when
 * the text is read, and addHint sets a hint in the same font.
 */
package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import telteria.apps.nordelia.R;

public class CustomEditText extends AppCompatEditText {

    public static final String FONT_PATH ="DroidKufi-Regular.ttf";
    private AssetManager manager = this.getContext().getAssets();
    private final Typeface customFont = Typeface.createFromAsset(manager,FONT_PATH);
    /**
     * Every constructor assigns this before calling init, so init can pass it to the language
     * check.
     */
    private Context context;

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    private void init() {
        this.setTypeface(customFont);
        setHintTextColor(ContextCompat.getColor(getContext(),R.color.hint_color));
        setTextIsSelectable(false);
        setSelectAllOnFocus(false);

        // The check is an equality test, so only an input type of exactly TYPE_CLASS_PHONE, with
        // no variation or flag bits, stays left-aligned whatever the language.
        if(getInputType() == InputType.TYPE_CLASS_PHONE)
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        else
        {
            // The language is read only once, here, so a language change made later does not
            // realign a field that already exists.
            if(SharedPreferencesUtils.INSTANCE.isArabic(context))
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        }
    }

    /**
     * Spans the whole hint with a CustomTypefaceSpan of customFont; an empty hint gets a span from
     * 0 to 0.
     */
    public void addHint(String hint)
    {
        Typeface fontFamily = customFont;
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(fontFamily);
        SpannableString s = new SpannableString(hint);
        s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setHint(s);
    }

    /**
     * Values other than BOLD and NORMAL leave the current typeface unchanged.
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

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Maps ١ to ٩ and ٠ onto 1 to 9 and 0, so "٤٢" is stored as "42". Going through toString
        // drops any spans the incoming text carried, and null goes through unchanged.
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
     * Typing edits the existing Editable without calling setText, so the field can still hold
     * Arabic-Indic digits; this method applies the same digit mapping when the text is read.
     */
    public String getNumberAsEn()
    {
        if(getText().toString() != null)
        {
            return getText().toString()
                    .replaceAll("١", "1")
                    .replaceAll("٢", "2")
                    .replaceAll("٣", "3")
                    .replaceAll("٤", "4")
                    .replaceAll("٥", "5")
                    .replaceAll("٦", "6")
                    .replaceAll("٧", "7")
                    .replaceAll("٨", "8")
                    .replaceAll("٩", "9")
                    .replaceAll("٠", "0");
        }
        else
        {
            return getText().toString();
        }
    }
}
