/*
 * Shows a seven-dash progress bar with a "step n/7" caption, inflated from layout_stepper into
 * this LinearLayout. Both constructors inflate the layout and look up the caption and the seven
 * dash views. steps then recolours them on each call: it resets all dashes to stepper_color, then
 * sets the first level of them to colorPrimary.
 */
package telteria.apps.nordelia.utils.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.CustomTextView;

public class NewStepper extends LinearLayout {

    /**
     * Kept so steps and clearAllDashes can read the step string and colours.
     */
    private Context context;
    private CustomTextView textView;
    private View dash1, dash2, dash3, dash4, dash5, dash6, dash7;

    public NewStepper(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_stepper, this);
        // The caption id comes from the carbon library's R class, not the app's, so the lookup
        // finds the text view only if layout_stepper uses that id.
        textView = findViewById(carbon.R.id.text);
        dash1 = findViewById(R.id.dash1);
        dash2 = findViewById(R.id.dash2);
        dash3 = findViewById(R.id.dash3);
        dash4 = findViewById(R.id.dash4);
        dash5 = findViewById(R.id.dash5);
        dash6 = findViewById(R.id.dash6);
        dash7 = findViewById(R.id.dash7);
    }

    /**
     * Used when the view is inflated from XML; it does the same setup as the one-argument
     * constructor, and attrs only reach LinearLayout.
     */
    public NewStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_stepper, this);
        textView = findViewById(carbon.R.id.text);
        dash1 = findViewById(R.id.dash1);
        dash2 = findViewById(R.id.dash2);
        dash3 = findViewById(R.id.dash3);
        dash4 = findViewById(R.id.dash4);
        dash5 = findViewById(R.id.dash5);
        dash6 = findViewById(R.id.dash6);
        dash7 = findViewById(R.id.dash7);

    }

    /**
     * Because all dashes are reset first, level can go down as well as up: steps(5) then steps(2)
     * leaves exactly dashes 1 and 2 coloured. Values above 7 colour all seven dashes while the
     * caption still shows the given number; zero or less colours none.
     */
    public void steps(int level) {
        clearAllDashes();
        textView.setText(context.getString(R.string.step) + " " + level + "/7");
        for (int i = 1; i <= level; i++) {
            if (i == 1) dash1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (i == 2) dash2.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (i == 3) dash3.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (i == 4) dash4.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (i == 5) dash5.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (i == 6) dash6.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (i == 7) dash7.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

        }
    }

    /**
     * Resets all seven dashes to stepper_color, the unfilled colour.
     */
    private void clearAllDashes() {
        dash1.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
        dash2.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
        dash3.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
        dash4.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
        dash5.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
        dash6.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
        dash7.setBackgroundColor(context.getResources().getColor(R.color.stepper_color));
    }
}
