package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

public class CustomTextInputLayout extends TextInputLayout {

    public static final String FONT_PATH ="DroidKufi-Regular.ttf";
    private AssetManager manager = this.getContext().getAssets();
    private final Typeface customFont = Typeface.createFromAsset(manager,FONT_PATH);

    public CustomTextInputLayout(Context context) {
        super(context);
        initFont(context,this);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context,this);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont(context,this);
    }

    private void initFont(Context context,TextInputLayout textInputLayout){
        Typeface editTextTypeFace = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        // This runs inside the constructor. Children declared in XML are added after construction,
        // so for inflated layouts getEditText() is still null here and this branch is skipped.
        if (textInputLayout.getEditText() != null)
            textInputLayout.getEditText().setTypeface(editTextTypeFace);
        try {

            // Reaches the collapsing hint's paint through private fields, looked up by name. Any
            // failure along this chain is swallowed, leaving the hint in its default typeface.
            Field collapsingTextHelperField = textInputLayout.getClass().getDeclaredField("mCollapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            Object collapsingTextHelper = collapsingTextHelperField.get(textInputLayout);
            Field textPaintField = collapsingTextHelper.getClass().getDeclaredField("mTextPaint");
            textPaintField.setAccessible(true);
            TextPaint textPaint = (TextPaint) textPaintField.get(collapsingTextHelper);
            textPaint.setTypeface(editTextTypeFace);
        } catch (Exception ignored) {

        }
    }
}
