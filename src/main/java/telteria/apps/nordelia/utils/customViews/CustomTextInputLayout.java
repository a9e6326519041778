/*
 * TextInputLayout subclass that inflates the same edit text, error label and icon layout as
 * CustomEditTextWithError into itself and shows errors through its own label and icon. Hint and
 * error are read from the CustomEditTextWithError attributes before inflation and applied after
 * it. Its setError(String) is picked over TextInputLayout's setError(CharSequence) for String
 * arguments, and getEditText returns the inflated CustomEditText.
 */
package telteria.apps.nordelia.utils.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.CustomEditText;
import telteria.apps.nordelia.utils.CustomTextView;

public class CustomTextInputLayout extends TextInputLayout {

    private String hint;
    private String error;

    private CustomEditText editText;
    private CustomTextView errorText;


    private ImageView icon;


    /**
     * Inflates and finds the views as the attrs constructor does, with no hint or error set.
     */
    public CustomTextInputLayout(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.custom_edit_text_with_error, this);

        editText = v.findViewById(R.id.edit_text);
        errorText = v.findViewById(R.id.error_text);
        icon = v.findViewById(R.id.icon);

    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Reads the CustomEditTextWithError styleable, so both views accept the same hint and
        // error attributes.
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
        // Null error keeps the layout's visibility; empty hides label and icon; other text shows
        // both.
        if (error != null) {

            errorText.setVisibility(error.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            icon.setVisibility(error.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            errorText.setText(error);


        }
    }


    /**
     * Index positions in the styleable array; runs from the constructor before the views are
     * inflated.
     */
    protected void initByAttributes(TypedArray a) {
        hint = a.getString(5);

        error = a.getString(4);


    }

    public void removeError() {
        errorText.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.VISIBLE);
        // The checkmark replaces whatever icon the error state had set.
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

            // Checks only on focus loss: empty text gets setError(error), any text gets
            // removeError.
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

        // Both views start hidden with the close icon and message set, also when no listener was
        // installed.
        errorText.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.INVISIBLE);
        icon.setImageResource(R.drawable.close);

        errorText.setText(error);


    }

    /**
     * Covariant override returning the inflated CustomEditText, so callers get it without a cast.
     */
    @Override
    public CustomEditText getEditText() {
        return editText;
    }
}
