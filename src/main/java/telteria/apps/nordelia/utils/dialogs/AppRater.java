/*
 * Rate-the-app prompt as a DialogFragment whose display is throttled through a private
 * SharedPreferences file holding a disabled flag, a launch counter and the time of the last
 * prompt. The static show() method is the entry point: it updates those values on every call and
 * builds the fragment only when the timer has run out and the flag is unset. The button handlers
 * write back to the same preferences, so rate or cancel stops later prompts, while later just
 * closes and leaves the timer that show() restarted.
 */
package telteria.apps.nordelia.utils.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.CustomTextView;
import telteria.apps.nordelia.utils.appUtils.GeneralUtils;

public class AppRater extends DialogFragment implements View.OnClickListener {
    private static final String PREF_NAME = "APP_RATER";
    private static final String DISABLED = "DISABLED";
    private static final String LAUNCHES = "LAUNCHES";
    private static final String LAST_PROMPT = "LAST_PROMPT";
    private static final int LAUNCHES_UNTIL_PROMPT = 0;
    /**
     * Five minutes in milliseconds (300000), counted from the stored LAST_PROMPT time.
     */
    private static final int MILLIS_UNTIL_PROMPT = 5 * 60 * 1000;

    private CustomTextView rateNow, cancel, later;

    /**
     * Example: the first call finds LAST_PROMPT at 0, stores now, and cannot prompt because now is
     * not past now plus 300000 ms. A call six minutes later passes the check, zeroes LAUNCHES,
     * restamps LAST_PROMPT and shows the dialog. commit() is synchronous, so the write lands
     * before the fragment is shown.
     */
    public static void show(Context context, FragmentManager fragmentManager){
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        final long currentTime = System.currentTimeMillis();
        long lastPrompt = preferences.getLong(LAST_PROMPT, 0);
        boolean showPrompt = false;
        // First run: start the prompt timer now
        if (lastPrompt == 0) {
            editor.putLong(LAST_PROMPT, currentTime);
            lastPrompt = currentTime;
        }
        // Once disabled, the counter is left alone and showPrompt stays false, though a first-run
        // timestamp is still saved.
        if (!preferences.getBoolean(DISABLED, false)) {
            final int launches = preferences.getInt(LAUNCHES, 0) + 1;
            // With the threshold at 0 this passes on any call, because the stored count is only
            // ever an incremented value or 0.
            if(launches > LAUNCHES_UNTIL_PROMPT) {
                if(currentTime > lastPrompt + MILLIS_UNTIL_PROMPT) {
                    showPrompt = true;
                }
            }
            editor.putInt(LAUNCHES, launches);
        }
        if(showPrompt) {
            // Restamping here means a later choice waits another full five minutes before the next
            // prompt.
            editor.putInt(LAUNCHES, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).commit();
            (new AppRater()).show(fragmentManager, null);
        } else {
            editor.commit();
        }
    }
    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(PREF_NAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        GeneralUtils.INSTANCE.setContextWrapper(getContext(),"ar");
        initViewsAndListeners(view);

        return view;
    }

    void initViewsAndListeners(View view) {
        rateNow = view.findViewById(R.id.rate);
        cancel = view.findViewById(R.id.cancel);
        later = view.findViewById(R.id.later);
        rateNow.setOnClickListener(this);
        cancel.setOnClickListener(this);
        later.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not hosted as a dialog, so the window tweaks
        // are skipped then. The transparent background lets the inflated layout's own background
        // show through.
        if(dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().getAttributes().horizontalMargin = 8;
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate) {
            try {
                // DISABLED is written only after startActivity returns. If no app handles the
                // market URI, the exception is swallowed, the dialog still closes and prompts keep
                // coming.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                getSharedPreferences(getContext()).edit().putBoolean(DISABLED, true).apply();
            } catch (ActivityNotFoundException ignored) {
            }
            dismiss();
        } else if (v.getId() == R.id.cancel) {
            getSharedPreferences(getContext()).edit().putBoolean(DISABLED, true).apply();
            dismiss();
        } else if (v.getId() == R.id.later) {

            // Later only closes the dialog, because show() already reset LAST_PROMPT when it
            // opened it.
            dismiss();
        }
    }
}
