/*
 * A cancelable dialog shown in the center of the screen. Its width is 90% of the shorter display
 * side, so it keeps the same width in portrait and landscape. Tapping outside does not close it,
 * and when the inherited dismissLocked flag is set it dismisses itself once its window loses
 * focus.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;

import cn.valnetia.gamemaster.R;

/**
 * 居中的对话框。
 */
public class CenteredDialog2 extends CommonDialog {

    /**
     * 构造函数
     *
     * @param activity {@link Activity}
     */
    public CenteredDialog2(Activity activity) {
        this(activity, R.style.AppDialogTheme);
    }

    private CenteredDialog2(Activity activity, int themeId) {
        super(activity, themeId);
        setContentView(rootView);
        Window window = getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Example: a 1080x2340 display gives min 1080 * 0.9 = 972 px, and the cast drops any
            // fraction.
            params.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (dismissLocked && !hasFocus) {
            dismiss();
        }
    }
}
