package com.brisario.viewcommon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * Base of the app's dialogs. It remembers the activity it was opened on (ownerActivity, null for
 * other contexts) and sizes its window to that activity with setWindow.
 */
public class BaseDialog extends Dialog {

    protected final Activity ownerActivity;

    public BaseDialog(Context context) {
        super(context);
        ownerActivity = context instanceof Activity ? (Activity) context : null;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        ownerActivity = context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Centres the window at 85% of the activity's shorter screen side, as tall as its content.
     * Call it after setContentView.
     */
    protected void setWindow(Activity activity) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        DisplayUtil.setWindowLayout(window, (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85),
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0);
    }
}
