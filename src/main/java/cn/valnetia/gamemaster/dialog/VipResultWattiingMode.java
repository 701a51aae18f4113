/*
 * Shows one shared, non-cancelable loading dialog for membership actions, with text chosen by
 * ActionMode and an animated header. The static show and dismiss methods delegate to a single
 * holder, so showing again first tears down the previously tracked dialog. Except in the VIP
 * status refresh mode, a once-per-second poll on the main-thread handler reveals a close icon
 * after 10 seconds and dismisses the dialog after 30.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import com.brisario.viewcommon.dialog.BaseDialog;
import cn.valnetia.gamemaster.ui.pullrefresh.MaterialHeader;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import cn.valnetia.gamemaster.debugger.DebugFlags;

/**
 * 会员相关操作(支付、兑换、刷新等)的加载对话框
 */
public class VipResultWattiingMode {

    /**
     * The single holder keeps all dialog state, so each new show replaces whatever dialog it was
     * tracking before.
     */
    private static final WaitingDialogHolder instance = new WaitingDialogHolder();

    /**
     * 模式动作
     */
    public enum ActionMode {
        /**
         * 支付中...
         */
        ACTION_MODE_PAYING,

        /**
         * 请稍后...
         */
        ACTION_MODE_WATTING,

        /**
         * 兑换中...
         */
        ACTION_MODE_EXCHANGING,

        /**
         * VIP 到期时间更新中...
         */
        ACTION_MODE_VIP_STATUS_REFRESHING;

        /**
         * Maps the mode to a string resource and falls back to the generic waiting text, which is
         * also what ACTION_MODE_WATTING gets. The context is only used to resolve the resource.
         */
        public String getDesc(Context context) {
            int textRes = R.string.text_waiting;
            switch (this) {
                case ACTION_MODE_EXCHANGING:
                    textRes = R.string.text_exchanging;
                    break;
                case ACTION_MODE_PAYING:
                    textRes = R.string.text_paying;
                    break;
                case ACTION_MODE_VIP_STATUS_REFRESHING:
                    textRes = R.string.text_vip_expire_time_refreshing;
                default:
                    break;
            }
            return context.getString(textRes);
        }
    }

    /**
     * 显示加载对话框
     *
     * @param actionMode 会员动作,决定对话框显示的文字
     */
    public static void show(@Nullable Activity activity, ActionMode actionMode) {
        // When UiUtils reports the activity invalid, nothing happens and any dialog already
        // showing stays as it is.
        if (!UiUtils.isActivityInvalid(activity)) {
            instance.show(activity, actionMode);
        }
    }

    /**
     * Can be called when nothing is shown: reset only dismisses a dialog that is showing, then
     * clears every field.
     */
    public static void dismiss() {
        instance.dismiss();
    }

    /**
     * 持有加载对话框
     */
    private static class WaitingDialogHolder {

        /**
         * 30 秒后自动dismiss dialog
         */
        final int timeoutMillis = 30 * 1000;

        /**
         * 10秒后显示关闭icon
         */
        final int closeIconDelayMillis = 10 * 1000;

        /**
         * These three are set together by createDialog and cleared together by reset. A null
         * dialog means nothing is being tracked.
         */
        Dialog dialog = null;
        MaterialHeader header = null;
        ImageView closeIcon = null;

        /**
         * Elapsed-realtime start of the timer, with -1 meaning unset. This lets startTimer set it
         * only once, and it makes a pending timerTask stop.
         */
        long startTimeMillis = -1L;

        /**
         * Order matters: rebuild makes a fresh dialog, startRefresh shows it and starts the
         * animation, and only then does the timer start, because its ticks require isDialogShowing
         * to be true. The VIP refresh mode gets no timer, so it stays up until dismiss is called.
         */
        void show(Activity activity, ActionMode actionMode) {
            rebuild(activity, actionMode);
            startRefresh();
            if (!ActionMode.ACTION_MODE_VIP_STATUS_REFRESHING.equals(actionMode)) {
                startTimer();
            }
        }

        void dismiss() {
            reset();
        }

        void rebuild(Activity activity, ActionMode actionMode) {
            reset();
            createDialog(activity, actionMode);
        }

        /**
         * Ends the header animation before dismissing the dialog. Setting startTimeMillis back to
         * -1 makes any already posted timerTask return on its next tick.
         */
        void reset() {
            if (dialog != null && dialog.isShowing()) {
                if (header != null) {
                    header.onUIRefreshComplete(null);
                }
                dialog.dismiss();
            }
            dialog = null;
            header = null;
            closeIcon = null;
            startTimeMillis = -1;
        }

        void createDialog(Activity activity, ActionMode actionMode) {
            // With no activity, no views or dialog are created and the fields stay null from
            // reset.
            if (activity == null) {
                DebugFlags.log("PayWaiting", "activity is invalid, can not show watting dialog!");
                return;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_pay_result_watting, null);

            // 显示等待文字
            TextView textView = view.findViewById(R.id.text_waiting);
            // A null mode falls back to the generic waiting text. A non-null mode resolves its
            // text through the application context.
            String msgText = actionMode == null ? activity.getString(R.string.text_waiting) :
                    actionMode.getDesc(activity.getApplicationContext());
            textView.setText(msgText);

            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.translation));
            header = view.findViewById(R.id.animation_layout);
            header.init(activity, R.array.refresh_colors, R.color.color_game_9);

            closeIcon = view.findViewById(R.id.icon_close);
            // The close icon calls the holder's dismiss, which resets all state exactly like the
            // static dismiss.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            setupDialog(activity, view);
        }

        void setupDialog(@NonNull Activity activity, View contentView) {
            if (contentView == null) {
                return;
            }
            dialog = new BaseDialog(activity, R.style.PayWaitingDialogTheme);
            dialog.setContentView(contentView);
            // Neither back presses nor outside touches close it. Only dismiss, the close icon or
            // the 30-second timeout do.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        void showCloseIcon() {
            // Visibility is changed only when the icon is not already shown, so repeated ticks
            // after 10 seconds change nothing.
            if (closeIcon != null && false == closeIcon.isShown()) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }

        void startRefresh() {
            if (dialog != null) {
                dialog.show();
            }

            header.onUIRefreshPrepare(null);
            header.onUIRefreshBegin(null);
        }

        void startTimer() {
            // An existing start time is kept, so the timeout counts from the first start. After a
            // reset the value is -1 again and a new start time is taken.
            if (startTimeMillis < 0) {
                startTimeMillis = SystemClock.elapsedRealtime();
            }

            // The first check runs one second later, and each tick then reposts itself.
            MainThreadHandler.getInstance().postDelayed(timerTask, 1000);
        }

        final Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                // Polling stops once the dialog is gone or its timer has been reset.
                if (!isDialogShowing() || startTimeMillis < 0) {
                    return;
                }
                // Example: started at 0, a tick at 11 000 ms is past the 10 000 ms icon delay and
                // within 30 000 ms, so the icon shows and another tick is posted. A tick at
                // exactly 30 000 ms still counts as within the timeout. At 31 000 ms the dialog is
                // dismissed and polling ends.
                long interval = SystemClock.elapsedRealtime() - startTimeMillis;
                if (interval <= timeoutMillis) {
                    if (interval > closeIconDelayMillis) {
                        showCloseIcon();
                    }
                    // 每秒检查一下,有没自动关闭
                    MainThreadHandler.getInstance().postDelayed(this, 1000);
                } else {
                    dismiss();
                }
            }
        };

        /**
         * Both checks are needed: the field is null after reset, and a built dialog may not be
         * showing.
         */
        boolean isDialogShowing() {
            return dialog != null && dialog.isShowing();
        }
    }
}
