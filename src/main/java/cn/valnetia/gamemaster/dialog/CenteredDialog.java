/*
 * Shows a BaseDialog centered in its window, with its width taken from the activity's display
 * metrics. The constructor lets the back key cancel the dialog but ignores touches outside it.
 * onCreate then applies the width and the gravity, and a subclass can change the placement by
 * overriding getDialogGravityInWindow.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.brisario.viewcommon.dialog.BaseDialog;

/**
 * 居中显示的Dialog
 */
public class CenteredDialog extends BaseDialog
{
    /**
     * Kept so that onCreate can read the activity's display metrics.
     */
    private final Activity activity;

    public CenteredDialog(@NonNull Activity context, int theme) {
        super(context, theme);
        this.activity = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Read once, in onCreate. A subclass returns another Gravity value here to move the dialog.
     */
    protected int getDialogGravityInWindow() {
        return Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // The width is 85% of the shorter screen side, so the dialog fits in either
            // orientation. For example, a 1080x2400 screen gives 918 px.
            lp.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85);
            window.setGravity(getDialogGravityInWindow());
            window.setAttributes(lp);
        }
    }
}
