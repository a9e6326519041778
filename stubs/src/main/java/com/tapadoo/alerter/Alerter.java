// Stand-in for Alerter's Alerter: only the members this app calls. show() lays a text banner over the
// top of the activity's window for 3 seconds; one banner at a time.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Shows a plain text banner added to the window's decor view for a fixed 3 seconds, with no icon,
 * title or animation, unlike Alerter. show() first removes the banner held by the shared weak
 * reference, so only one shows at a time.
 */
public final class Alerter {

    private static final long DURATION_MS = 3000;
    private static WeakReference<View> current = new WeakReference<>(null);

    private final Activity activity;
    private final TextView textView;

    private Alerter(Activity activity) {
        this.activity = activity;
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setBackgroundColor(0xFF323232);
        final int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(pad, pad + insets.getSystemWindowInsetTop(), pad, pad);
            return insets;
        });
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        textView.setBackgroundColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        return this;
    }

    /** The banner has no icon. */
    public Alerter hideIcon() {
        return this;
    }

    /** The banner has no title (this app sets none), so there is nothing to style. */
    public Alerter setTitleTypeface(Typeface typeface) {
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
        return this;
    }

    public void show() {
        hide();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(textView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = new WeakReference<>(textView);
        textView.postDelayed(() -> remove(textView), DURATION_MS);
    }

    public static void hide() {
        View view = current.get();
        if (view != null) {
            remove(view);
        }
        current.clear();
    }

    private static void remove(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
