/*
 * Keeps the owning Activity so dismiss() can check it first; cancel() also passes through that
 * check.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;

/**
 * Activity 正在结束时不执行关闭的dialog，避免Activity 已经退出的异常
 */
public class SafeActivityDialog extends Dialog {

    private final Activity activity;

    public SafeActivityDialog(@NonNull Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // While finishing, nothing is closed, so dismiss listeners do not run either.
        if (!activity.isFinishing()) {
            super.dismiss();
        }
    }
}
