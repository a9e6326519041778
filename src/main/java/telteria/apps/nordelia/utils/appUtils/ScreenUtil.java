/*
 * Static screen helpers: display size read through an Activity's window manager, dp and pixel
 * conversion by the system density, one shared loading dialog, a fullscreen toggle and a drawable
 * tint. showLoader and dismissLoader work as a pair through the static loadingDialog, which holds
 * at most one dialog at a time.
 */
package telteria.apps.nordelia.utils.appUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import telteria.apps.nordelia.R;

public class ScreenUtil {


    public static final int HALF_OF_SCREEN = 2;

    /**
     * Both size getters require context to be an Activity, or the cast throws ClassCastException.
     */
    public static int getScreenWidth(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.y;
    }

    public static int getHalfScreenWidth(Context context) {
        return getScreenWidth(context) / HALF_OF_SCREEN;
    }

    /**
     * padding is in dp. Example: a screen 1080 px wide with padding 20 at density 3 gives (1080 -
     * 60) / 2 = 510.
     */
    public static int getHalfScreenWidthMinusPadding(Context context, int padding) {
        return (getScreenWidth(context) - dpToPx(padding)) / HALF_OF_SCREEN;
    }

    /**
     * The cast truncates, so 5 dp at density 1.5 gives 7; if reading the density throws, dp is
     * returned unchanged.
     */
    public static int dpToPx(int dp) {
        try {
            return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        } catch (Exception e) {
            return dp;
        }

    }

    public static int pxToDp(int px) {
        try {
            return (int) (px / Resources.getSystem().getDisplayMetrics().density);
        } catch (Exception e) {
            return px;
        }
    }


    /**
     * Shared by every caller; the dialog keeps the context it was built with until dismissLoader
     * clears it.
     */
    private static Dialog loadingDialog;

    public static void showLoader(Context context) {
        // A new dialog is built when none exists or the stored one is no longer showing; a call
        // while one is showing does nothing.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

        } else if (!loadingDialog.isShowing()) {
            loadingDialog = new Dialog(context);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    public static void dismissLoader() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when it was not showing, so the next showLoader always builds a fresh
            // dialog.
            loadingDialog = null;
        }
    }

    public static void changeStatusBarVisibility(Activity activity, boolean status) {
        // false hides the status bar by setting FLAG_FULLSCREEN; true clears that flag.
        if (!status) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void updateDrawablesColor(Activity activity) {
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.feed_background_shadow30);
        drawable.setColorFilter(new PorterDuffColorFilter(0xffbecdfb, PorterDuff.Mode.ADD));
    }


}
