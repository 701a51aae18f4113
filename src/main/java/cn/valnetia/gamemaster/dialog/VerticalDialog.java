/*
 * Shows the shared dialog with the dialog_vertical layout, centered and 90% as wide as the shorter
 * screen side. It can be closed with back but not by an outside touch. When dismissLocked is set,
 * losing window focus dismisses it.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.valnetia.gamemaster.R;

public class VerticalDialog extends CommonDialog {

    public VerticalDialog(Activity activity) {
        // The public constructor always uses AppDialogTheme.
        this(activity, R.style.AppDialogTheme);
    }

    private VerticalDialog(Activity activity, int themeResId) {
        super(activity, themeResId, R.layout.dialog_vertical);
        setContentView(rootView);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int max = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            // For example, a 1080 by 2340 screen gives 0.9 times 1080, or 972 pixels.
            layoutParams.width = (int) (0.9 * max);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dismisses only while the inherited dismissLocked flag is true and focus has been lost.
        // Regaining focus does nothing.
        if (dismissLocked && !hasFocus) {
            dismiss();
        }
    }
}
