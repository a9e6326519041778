/*
 * Material TextInputLayout that puts the DroidKufi-Regular asset font on its own text and on its
 * inner EditText. The constructors apply the font once, and addView applies it again whenever a
 * child is added, which covers an EditText attached after construction.
 */
package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputLayout;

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

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is added first so that getEditText can return it when the child is the edit
        // text.
        super.addView(child, index, params);
        if (getEditText() != null)
            getEditText().setTypeface(customFont);
    }

    private void initFont(Context context,TextInputLayout textInputLayout){
        Typeface editTextTypeFace = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        // While the constructors run, the edit text is usually not attached yet, hence the null
        // check; addView sets its font later.
        if (textInputLayout.getEditText() != null)
            textInputLayout.getEditText().setTypeface(editTextTypeFace);
        textInputLayout.setTypeface(editTextTypeFace);
    }
}
