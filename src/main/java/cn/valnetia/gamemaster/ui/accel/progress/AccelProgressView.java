/*
 * Adapts the generic progress holder to the acceleration screen by supplying two parts through its
 * factory methods: an observer that forwards controller events, and an ErrorViewHolder that draws
 * them. The forwarder passes messages, steps, tasks and countdowns to the updater. Raw progress
 * goes to the listener. An error code goes to the updater's setMax, and the listener is then told
 * the run has finished. The success callback onFinish calls listener.onStart, so animation state
 * ends only through these controller callbacks. ErrorViewHolder shows progress as a number and
 * turns error codes into a message and an optional feedback row.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;

/**
 * 加速动画，动画的结束由服务回调触发 {@link cn.valnetia.gamemaster.ui.accel.progress.ProgressViewHolder.ProgressListener#onFinish()}
 *
 */
public class AccelProgressView extends ProgressViewHolder {

    public AccelProgressView(@NonNull Activity activity, @NonNull View root, @NonNull ProgressListener listener) {
        super(activity, root, listener);
    }

    @Override
    protected AccelProgressController2.ProgressObserver createObserver() {
        return new AccelEventForwarder();
    }

    @Override
    protected AnimatedProgressUpdater createUpdater(Context context, @NonNull View root) {
        return new ErrorViewHolder(context, root);
    }

    protected class AccelEventForwarder implements AccelProgressController2.ProgressObserver {

        @Override
        public int getPriority() {
            return 1;
        }

        @Override
        public void onProgress(int progress) {
            // Logs every raw progress value at warn level before passing it to the listener.
            DalvolinLog.warn("DalvolinAcc", String.format("DetailAccelProgress onAccelOpenFailed:%s", progress));
            listener.onProgress(progress);
        }

        @Override
        public void onMessage(String message) {
            progressUpdater.setText(message);
        }

        @Override
        public void onStage(int max) {
            progressUpdater.setSecondary(max);
        }

        @Override
        public void onState(int state) {
            progressUpdater.setIndeterminate(state);
        }

        @Override
        public void onStep(int progress) {
            progressUpdater.setProgress(progress);
        }

        @Override
        public void onTaskChanged(AccelProgressController2.ProgressTask state) {
            progressUpdater.setState(state);
        }

        /**
         * A steps value of -1 means "start from where the bar is now". With current progress 40
         * and steps -1, the call is animateProgress(totalTime, 40, remainingSeconds); any other
         * steps value is used as the start.
         */
        @Override
        public void onCountdown(long totalTime, int steps, int remainingSeconds) {
            int fromStep;
            if (steps == -1) {
                fromStep = progressUpdater.getProgress();
            } else {
                fromStep = steps;
            }
            progressUpdater.animateProgress(totalTime, fromStep, remainingSeconds);
        }

        @Override
        public void onErrorCode(int errorCode) {
            DalvolinLog.warn("DalvolinAcc", String.format("Accel Detail setAccelErrorMessage errorCode:%s", errorCode));
            // setMax receives the error code, which ErrorViewHolder uses to pick the error view
            // content; the listener is then finished.
            progressUpdater.setMax(errorCode);
            listener.onFinish();
        }

        @Override
        public void stop() {
            progressUpdater.stopAnimation();
        }

        @Override
        public void onFinish() {
            DalvolinLog.info("DalvolinAcc", "DetailAccelProgress onAccelOpenSucceeded");
            // A successful open is passed to the listener's onStart, not its onFinish.
            listener.onStart();
        }
    }

    /**
     * Updater that swaps the loading display for an error panel when setMax is given an error
     * code.
     */
    public static class ErrorViewHolder extends AnimatedProgressUpdater {

        private final TextView loadingText;
        private final View errorLayout;
        private final TextView errorText;
        private final TextView errorFeedbackText;
        private final LinearLayout errorFeedbackLayout;

        ErrorViewHolder(Context context, @NonNull View root) {
            super(context, root);
            loadingText = root.findViewById(R.id.text_loading);
            errorLayout = root.findViewById(R.id.layout_error_message);
            errorText = root.findViewById(R.id.text_error_message);
            errorFeedbackText = root.findViewById(R.id.text_error_message_2);
            errorFeedbackLayout = root.findViewById(R.id.layout_error_message_item_3);
        }

        @Override
        public void onUpdate(int progress, String systemInfo) {
            // Shows the bare integer, so progress 57 is drawn as "57"; systemInfo is ignored.
            loadingText.setText(String.format("%d", progress));
        }

        /**
         * Codes 1, 2, 3, 4, 5 and 7 each get their own string. Any other code, 0 and 6 included,
         * falls back to the re-boost message.
         */
        private String getErrorMessage(int errorCode) {
            Context context = AppMain.getContext();
            switch (errorCode) {
                case 2:
                    return context.getString(R.string.fragment_acc_detail_error_vpn_reject);
                case 1:
                    return context.getString(R.string.fragment_acc_detail_error_net_disconnect);
                case 3:
                    return context.getString(R.string.fragment_acc_detail_error_restart);
                case 4:
                    return context.getString(R.string.fragment_acc_detail_error_vpn_exception);
                case 5:
                    return context.getString(R.string.text_wap_point);
                case 7:
                    return context.getString(R.string.fragment_acc_detail_error_vpn_reject_due_always_on);
                default:
                    return context.getString(R.string.fragment_acc_detail_error_reboost);
            }
        }

        @Override
        public void setMax(int errorCode) {
            // Hides both the loading number and the base text view before showing the error panel.
            loadingText.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getErrorMessage(errorCode));
            // The feedback row is visible only for codes 2, 3 and 4. Codes 5, 7 and the rest still
            // set its text but keep it hidden.
            switch (errorCode) {
                case 2:
                case 3:
                case 4:
                    errorFeedbackText.setText(UiUtils.getStringById(null, R.string.fragment_acc_detail_error_vpn_reject_maybe_always_on));
                    errorFeedbackLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    errorFeedbackText.setText(UiUtils.getStringById(null, R.string.text_wap_point_2));
                    errorFeedbackLayout.setVisibility(View.GONE);
                    break;
                case 7:
                    errorFeedbackText.setText(UiUtils.getStringById(null, R.string.fragment_acc_detail_error_message_feedback_due_always_on));
                    errorFeedbackLayout.setVisibility(View.GONE);
                    break;
                default:
                    errorFeedbackText.setText(UiUtils.getStringById(null, R.string.fragment_acc_detail_error_message_feedback));
                    errorFeedbackLayout.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        void setSecondary(int statusMessageResId) {
        }

        @Override
        void setIndeterminate(int progress) {
        }
    }
}
