/*
 * Compound input field that inflates an edit text, an error label and a status icon into this
 * LinearLayout and switches them between an error state and a checkmark state. Hint and error text
 * come from XML attributes, which are read into fields before inflation and applied to the views
 * afterwards. validate can install a focus listener that re-checks the field each time it loses
 * focus.
 */
package telteria.apps.nordelia.utils.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.CustomEditText;
import telteria.apps.nordelia.utils.CustomTextView;

public class CustomEditTextWithError extends LinearLayout {

    private String hint;
    private String error;

    private CustomEditText editText;
    private CustomTextView errorText;


    private ImageView icon;


    /**
     * Inflates and finds the views as the attrs constructor does, with no hint or error set.
     */
    public CustomEditTextWithError(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.custom_edit_text_with_error, this);

        editText = v.findViewById(R.id.edit_text);
        errorText = v.findViewById(R.id.error_text);
        icon = v.findViewById(R.id.icon);

    }

    public CustomEditTextWithError(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initByAttributes only stores strings here, so it runs before the views exist; an
        // override must not touch editText, errorText or icon.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomEditTextWithError, 0, 0);

        initByAttributes(attributes);

        attributes.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.custom_edit_text_with_error, this);

        editText = v.findViewById(R.id.edit_text);
        errorText = v.findViewById(R.id.error_text);
        icon = v.findViewById(R.id.icon);

        editText.setHint(hint);
        // A null error leaves the layout's own visibility; an empty one hides both label and icon,
        // and any other text shows both.
        if (error != null) {

            errorText.setVisibility(error.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            icon.setVisibility(error.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            errorText.setText(error);


        }

        // The edit text is laid out left to right even under a right-to-left locale.
        ViewCompat.setLayoutDirection(editText, ViewCompat.LAYOUT_DIRECTION_LTR);

    }


    protected void initByAttributes(TypedArray a) {
        hint = a.getString(5);

        error = a.getString(4);


    }

    public void removeError() {
        errorText.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.chrckmark);

    }

    public void setError(String error) {
        errorText.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.close);

        errorText.setText(error);

    }

    public void validate(String error, String regex, boolean isFocusBased) {

        if (isFocusBased) {

            // On focus loss an empty field gets the error and any text earns the checkmark; only
            // emptiness is tested.
            editText.setOnFocusChangeListener((view, b) -> {
                if (!b) {
                    if (editText.getText().toString().isEmpty()) {
                        setError(error);
                    } else {
                        removeError();
                    }

                }
            });

        }

        // The field starts hidden with the close icon and the message already set, whether or not
        // a listener was added.
        errorText.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.INVISIBLE);
        icon.setImageResource(R.drawable.close);

        errorText.setText(error);


    }

    public CustomEditText getEditText() {
        return editText;
    }
}
