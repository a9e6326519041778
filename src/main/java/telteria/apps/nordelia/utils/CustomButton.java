/*
 * Draws a Carbon button's text in the DroidKufi-Regular asset font, which every constructor sets
 * through init, while setStyle switches between bold and plain.
 */
package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;

import carbon.widget.Button;

public class CustomButton extends Button {

    public static final String FONT_PATH ="DroidKufi-Regular.ttf";
    private AssetManager manager = this.getContext().getAssets();
    /**
     * Field initialisers run after the superclass constructor and before init, so getContext works
     * here and the font already exists when init uses it.
     */
    private final Typeface customFont = Typeface.createFromAsset(manager,FONT_PATH);

    public CustomButton(Context context) {
        super(context);
        init();
    }
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        this.setTypeface(customFont);
    }

    public void setStyle(int style){
        // Any other value, ITALIC included, restores the plain face.
        if(style==Typeface.BOLD)
            this.setTypeface(customFont,Typeface.BOLD);
        else
            this.setTypeface(customFont);
    }
}
