/*
 * Text view drawn in the DroidKufi-Bold asset font, set from every constructor, with setStyle
 * choosing the bold or normal style over that same font.
 */
package telteria.apps.nordelia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextViewBold extends AppCompatTextView {

    public static final String FONT_PATH_BOLD ="DroidKufi-Bold.ttf";


    private AssetManager manager = this.getContext().getAssets();
    private final Typeface customFontBold = Typeface.createFromAsset(manager,FONT_PATH_BOLD);

    public CustomTextViewBold(Context context) {
        super(context);
        init();
    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setTypeface(customFontBold);
    }

    public void setStyle(int style){
        // Both branches keep the bold font file, so NORMAL and any other value still show the bold
        // face; only BOLD requests the bold style on top of it.
        if(style==Typeface.BOLD)
            this.setTypeface(customFontBold,Typeface.BOLD);
        else
            this.setTypeface(customFontBold,Typeface.NORMAL);
    }

}
