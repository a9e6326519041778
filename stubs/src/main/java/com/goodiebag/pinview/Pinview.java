// Stand-in for Pinview's Pinview: only the members this app calls. A row of 4 one-digit EditTexts;
// focus moves on as digits are typed (and back on delete), and the listener is told when all are filled.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private static final int PIN_LENGTH = 4;

    private final EditText[] fields = new EditText[PIN_LENGTH];
    private PinViewEventListener listener;

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes reach only the superclass here, while the library reads its pin settings
     * (length, box size, input type) from them; this stub always builds four 48dp numeric boxes.
     */
    public Pinview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            final int index = i;
            EditText field = new EditText(context);
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            field.setGravity(Gravity.CENTER);
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onDigitChanged(index, s.length() > 0);
                }
            });
            field.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && fields[index].length() == 0 && index > 0) {
                    fields[index - 1].setText("");
                    fields[index - 1].requestFocus();
                    return true;
                }
                return false;
            });
            fields[i] = field;
            addView(field, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onDigitChanged(int index, boolean filled) {
        if (filled && index < PIN_LENGTH - 1) {
            fields[index + 1].requestFocus();
        }
        if (getValue().length() == PIN_LENGTH && listener != null) {
            listener.onDataEntered(this, true);
        }
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText field : fields) {
            value.append(field.getText());
        }
        return value.toString();
    }
}
