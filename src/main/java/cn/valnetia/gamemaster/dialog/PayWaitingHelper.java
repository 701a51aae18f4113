/*
 * Shows one app-wide modal waiting dialog with a loading animation during payment-related work,
 * through a single static controller. start tears down any previous dialog, builds a view for the
 * requested mode and shows it. Except in VIP refresh mode, it also starts a check that runs about
 * once a second via MainThreadHandler. The check reveals the close icon once more than 10 seconds
 * have passed and dismisses the dialog after 30 seconds; the close icon and dismissWaitingDialog
 * end it early. dialog, loadingView, closeIcon, startTime and checkPosted are the shared state;
 * dismissDialog resets all but checkPosted, which only the check itself clears.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.loading.LoadingProgress;
import com.dalvolin.common.CommonLog;

public class PayWaitingHelper {

    private static final String LOG_TAG = "AcmePay";
    private static final WaitingDialogController waitingDialog = new WaitingDialogController();

    public enum PayActionMode {
        ACTION_MODE_PAYING,
        ACTION_MODE_WATTING,
        ACTION_MODE_EXCHANGING,
        ACTION_MODE_VIP_STATUS_REFRESHING,
        ACTION_MODE_AUTHENTICATION,
        ACTION_MODE_FREE_TRAIL;

        /**
         * AUTHENTICATION and FREE_TRAIL fall through to the default waiting text, though buildView
         * shows no text for those modes.
         */
        public String getDesc(Context context) {
            int text;
            switch (this) {
                case ACTION_MODE_PAYING:
                    text = R.string.text_paying;
                    break;
                case ACTION_MODE_EXCHANGING:
                    text = R.string.text_exchanging;
                    break;
                case ACTION_MODE_VIP_STATUS_REFRESHING:
                    text = R.string.text_vip_expire_time_refreshing;
                    break;
                case ACTION_MODE_WATTING:
                default:
                    text = R.string.text_waiting;
                    break;
            }
            return context.getString(text);
        }
    }

    private static class WaitingDialogController {

        /**
         * With the one-second tick, the close icon appears on the first check past 10 s and the
         * dialog closes on the first check past 30 s, that is at about 11 s and 31 s.
         */
        final int hintDelayMillis = 10000;
        final int timeoutMillis = 30000;

        Dialog dialog = null;
        private LoadingProgress loadingView;
        ImageView closeIcon = null;

        /**
         * 起始一段展示的时间戳，未开始则为负数
         */
        long startTime = -1;

        /**
         * Whether a check is already queued, so a restart does not start a second loop.
         */
        boolean checkPosted = false;

        final Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that only the repost at the end of a live check marks the loop
                // as queued again; the early returns leave it false and end the loop.
                checkPosted = false;
                // A dismissed dialog, or a startTime reset to -1 as in VIP refresh mode, stops the
                // loop without touching any newer dialog.
                if (!isDialogShowing() || startTime < 0) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                long timeSpan = now - startTime;
                if (timeSpan > timeoutMillis) {
                    cancelWaiting();
                    return;
                }
                if (timeSpan > hintDelayMillis) {
                    showCloseIcon();
                }
                checkPosted = true;
                MainThreadHandler.getInstance().postDelayed(this, 1000L);
            }
        };

        private WaitingDialogController() {
        }

        private void onCloseClick(View view) {
            cancelWaiting();
        }

        private boolean isTextlessMode(PayActionMode mode) {
            return PayActionMode.ACTION_MODE_AUTHENTICATION.equals(mode) || PayActionMode.ACTION_MODE_FREE_TRAIL.equals(mode);
        }

        // 直接关闭当前显示的等待界面
        void dismissDialog() {
            // Stops the animation only while showing, but clears every reference and startTime
            // regardless, so a pending check sees startTime below zero and ends.
            if (dialog != null && dialog.isShowing()) {
                if (loadingView != null) {
                    loadingView.stopAnimation();
                }
                dialog.dismiss();
            }
            dialog = null;
            loadingView = null;
            closeIcon = null;
            startTime = -1;
        }

        // 显示关闭区域
        void showCloseIcon() {
            if (closeIcon != null && !closeIcon.isShown()) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }

        // 等待界面是否已经在显示
        boolean isDialogShowing() {
            return dialog != null && dialog.isShowing();
        }

        // 取消等待
        void cancelWaiting() {
            dismissDialog();
        }

        // 创建 dialog
        void createDialog(@NonNull Activity activity, View watingView) {
            if (watingView == null) {
                return;
            }
            this.dialog = new BaseDialog(activity, R.style.PayWaitingDialogTheme);
            dialog.setContentView(watingView);
            // Not cancelable, so the back key cannot close it; it ends only through the close
            // icon, the timeout or dismissWaitingDialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        // 构造等待界面
        void buildView(Activity activity, PayActionMode mode) {
            if (activity == null) {
                CommonLog.warn(LOG_TAG, "activity is invalid, can not show watting dialog!");
                return;
            }
            boolean textless = isTextlessMode(mode);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View watingView = inflater.inflate(textless ?
                    R.layout.layout_pay_result_watting_without_text :
                    R.layout.layout_pay_result_watting, null);
            if (!textless) {
                TextView descView = watingView.findViewById(R.id.text_waiting);
                // A null mode uses the default waiting text; any other mode uses getDesc.
                String text = mode == null ?
                        activity.getString(R.string.text_waiting) : mode.getDesc(activity.getApplicationContext());
                descView.setText(text);
            }
            watingView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            loadingView = watingView.findViewById(R.id.animation_layout);
            closeIcon = watingView.findViewById(R.id.icon_close);
            closeIcon.setOnClickListener(view -> onCloseClick(view));
            createDialog(activity, watingView);
        }

        void scheduleCheck() {
            // start calls rebuild, which resets startTime to -1, so each start measures the 10 and
            // 30 second limits from its own beginning.
            if (startTime < 0) {
                startTime = SystemClock.elapsedRealtime();
            }
            // If a check is already queued from an earlier start, that one is reused and picks up
            // the new startTime instead of a second loop being posted.
            if (!checkPosted) {
                checkPosted = true;
                MainThreadHandler.getInstance().postDelayed(checkTask, 1000L);
            }
        }

        // 用指定的参数重建等待界面
        void rebuild(Activity activity, PayActionMode mode) {
            // 直接关闭当前显示的对话框
            dismissDialog();
            // 构造新的界面
            buildView(activity, mode);
        }

        // 显示等待界面
        void showDialog() {
            if (dialog != null) {
                dialog.show();
            }
            loadingView.startAnimation();
        }

        // 开始等待
        void start(Activity activity, PayActionMode mode) {
            rebuild(activity, mode);
            showDialog();
            // VIP refresh mode skips scheduleCheck, so no close icon appears and no timeout
            // applies; the dialog stays until dismissWaitingDialog is called.
            if (!PayActionMode.ACTION_MODE_VIP_STATUS_REFRESHING.equals(mode)) {
                scheduleCheck();
            }
        }
    }

    /**
     * 显示等待界面
     *
     * @param activity 所附着的 activity
     * @param mode     界面的显示模式
     */
    public static void showWaitingDialog(@Nullable Activity activity, PayActionMode mode) {
        // No dialog is built when UiUtils reports the activity gone.
        if (!UiUtils.isActivityGone(activity)) {
            waitingDialog.start(activity, mode);
        }
    }

    /**
     * 结束等待
     */
    public static void dismissWaitingDialog() {
        waitingDialog.cancelWaiting();
    }
}
