/*
 * Keeps at most one loading dialog on screen through a lazily created singleton. The static show,
 * showWithTip and showWithTimeout entry points skip destroyed activities. showDialog then
 * dismisses any current dialog, cancels the old timer and builds a fresh LoadingDialog. When a
 * duration is given, a java.util.Timer task calls the stored TimeoutCallback on the timer's
 * background thread after that delay. hide calls dismissDialog, which drops the dialog, the
 * callback and the timer, but only while a dialog is still showing. showWithTimeout stores the
 * callback before showDialog schedules the timer.
 */
package com.brisario.faceauth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brisario.faceauth.R;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.utils.ExceptionUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示加载对话框的工具类。无论调用多少次 show，对话框实例只有一个。
 */
public class LoadingDialogManager {

    /**
     * Sentinel meaning no tip text: showDialog then leaves the tip view as the layout inflates it.
     */
    public static final int NO_RES_ID = -1;
    /**
     * Sentinel meaning no timer; any other duration, including zero, schedules the timeout task,
     * and a negative value other than this makes Timer.schedule throw.
     */
    public static final int NO_DURATION = -1;

    /** 超时倒计时结束接口 */
    public interface TimeoutCallback {
        /** 倒计时结束 */
        void onTimeout();
    }

    private static LoadingDialogManager instance;
    private LoadingDialog dialog;
    private Timer timer;         // 超时监听
    private TimeoutCallback listener;

    private LoadingDialogManager() {
    }

    public static void hide() {
        getInstance().dismissDialog();
    }

    private void dismissDialog() {
        // Returns early when nothing is showing, so the callback and timer are also kept in that
        // case.
        if(dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        dialog = null;
        listener = null;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    private void showDialog(@NonNull Activity activity, @StringRes int resId, long duration) {
        // The dialog is replaced rather than reused, so each call binds to the activity passed in.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        dialog = new LoadingDialog(activity);
        if(resId != NO_RES_ID) {
            dialog.showTip(resId);
        }
        if(duration != NO_DURATION) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 超时
                    if(listener != null) {
                        listener.onTimeout();
                    }
                }
            }, duration);
        }
        dialog.show();
    }

    private void setListener(@Nullable TimeoutCallback listener) {
        this.listener = listener;
    }

    public static void show(@NonNull Activity activity) {
        showWithTip(activity, NO_RES_ID);
    }

    public static void showWithTip(@NonNull Activity activity, @StringRes int resId) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        getInstance().showDialog(activity, resId, NO_DURATION);
    }

    public static void showWithTimeout(@NonNull Activity activity, @StringRes int resId, long timeoutMS,
                                       @Nullable TimeoutCallback timeoutCallback) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        getInstance().setListener(timeoutCallback);
        getInstance().showDialog(activity, resId, timeoutMS);
    }

    /**
     * Dialog that cannot be cancelled, is 90 dp wide and keeps the activity it was built for so
     * show can check it first.
     */
    private static class LoadingDialog extends Dialog {

        private TextView tipView;
        // 引用 Activity 上下文，防泄露时需要同时清空引用
        private Activity activity;

        public LoadingDialog(@NonNull Activity context) {
            super(context, R.style.AppDialogTheme);
            activity = context;
            setContentView(R.layout.dialog_common_loading);
            tipView = findViewById(R.id.tips_dialog_common_loading);
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = DisplayUtil.dpToPx(context, 90F);
                dialogWindow.setAttributes(lp);
            }
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        }

        public void showTip(@StringRes int resId) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(resId);
        }

        @Override
        public void dismiss() {
            // super.dismiss is reached only while showing, and any exception from it is logged
            // instead of thrown, so dismissDialog and showDialog can call this without guarding.
            if (isShowing()) {
                try {
                    super.dismiss();
                } catch (Exception e) {
                    ExceptionUtils.logException("", "", e);
                }
            }
        }

        @Override
        public void show() {
            if (activity == null) {
                return;
            }
            // A dead activity clears the reference, so later show calls on this dialog stop at the
            // null check.
            if (activity.isDestroyed() || activity.isFinishing()) {
                activity = null;
                return;
            }
            super.show();
        }
    }
}
