/*
 * Modal dialog that plays a reward ad and then claims the reward from the server. show sizes and
 * displays the dialog, then starts loading the ad. DialogAdCallback turns ad events into progress
 * messages, and when the ad reports a reward, startReward posts the task id through AccountApi.
 * RewardTaskCallback updates the dialog from the server reply, refreshes the account's point total
 * on success and passes the result to the AdProgressListener. Closing clears the ad's callback
 * first, so later ad events no longer reach the dialog.
 */
package cn.valnetia.gamemaster.debugger.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AccomplishTasksResponse;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.data.ConfigRequest;
import com.dalvolin.common.utils.GsonUtils;

public class RewardAdDialog extends Dialog {

    /**
     * States that DialogAdCallback records; only LOADED and OPENED let a close event show the
     * closed message.
     */
    enum AdVideoState {
        AD_VIDEO_STATE_LOADED, AD_VIDEO_STATE_LOAD_FAILED, AD_VIDEO_STATE_OPENED, AD_VIDET_STATE_REWARDED
    }

    /**
     * Static forwarders used by the inner callbacks; each one only reads a field or calls the
     * matching instance method.
     */
    private static AdProgressListener getListener(RewardAdDialog dialog) { return dialog.listener; }

    private static TextView getCancelButton(RewardAdDialog dialog) {
        return dialog.cancelButton;
    }

    /**
     * Forwards to close, which detaches the ad callback and then dismisses the dialog.
     */
    private static void dismissWithCallback(RewardAdDialog dialog) {
        dialog.close();
    }

    private static void startReward(RewardAdDialog dialog) {
        dialog.startReward();
    }

    private static void setMessageRes(RewardAdDialog dialog, int messageRes) {
        dialog.setMessageRes(messageRes);
    }

    private static void setMessageText(RewardAdDialog dialog, CharSequence messageText) {
        dialog.setMessageText(messageText);
    }

    private static void setProgressVisibility(RewardAdDialog dialog, int visibility) {
        dialog.setProgressVisibility(visibility);
    }

    private static void showGotButton(RewardAdDialog dialog) {
        dialog.showGotButton();
    }

    private final TextView messageText;
    private final ProgressBar progressBar;
    private final TextView cancelButton;

    /**
     * Created in the constructor and never replaced, so one ad serves the dialog for its whole
     * life.
     */
    private final AdTask adTask;
    private final ConfigRequest.ConfigRequestParams requestParams;
    /**
     * Sent to AccountApi when the reward starts.
     */
    private final String taskId;
    /**
     * May be null; dispatchResult then reports nothing.
     */
    private final AdProgressListener listener;

    /**
     * Private so that callers go through show, which also sizes the window and starts loading.
     */
    private RewardAdDialog(@NonNull Context context, String adName, ConfigRequest.ConfigRequestParams requestParams, String taskId, AdProgressListener listener) {
        super(context, R.style.AppDialogTheme);
        // The ad is created before the views are looked up; this works because no ad event can
        // fire until show calls load.
        this.adTask = AdTask.create(adName, new DialogAdCallback());
        this.requestParams = requestParams;
        this.taskId = taskId;
        this.listener = listener;
        // Back presses and outside touches cannot dismiss the dialog; in this class it closes only
        // through the cancel button or a successful reward.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_ad);
        messageText = findViewById(R.id.text_progress);
        progressBar = findViewById(R.id.progress_bar);
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener((view) -> onCancelClick(view));

        // The bar spins while the ad loads.
        setProgressVisibility(View.VISIBLE);
    }

    private class DialogAdCallback implements AdCallback {

        /**
         * Holds the last event's state and starts as null.
         */
        private AdVideoState state;

        private void setState(AdVideoState state) {
            this.state = state;
        }

        @Override
        public void onLoadFailed(AdTask task, int errorCode) {
            final RewardAdDialog dialog = RewardAdDialog.this;
            RewardAdDialog.setProgressVisibility(dialog, View.GONE);
            String message;
            Resources res = dialog.getContext().getResources();
            // Error code 2 means a network failure
            if (errorCode == 2) {
                message = res.getString(R.string.dialog_ad_progress_load_failed_net_error);
            } else {
                String prefix = res.getString(R.string.dialog_ad_progress_load_failed);
                message = String.format("%s , code : %d", prefix, errorCode);
            }
            RewardAdDialog.setMessageText(dialog, message);
            if (errorCode == 2) {
                RewardAdDialog.showGotButton(dialog);
            }
            setState(AdVideoState.AD_VIDEO_STATE_LOAD_FAILED);
        }

        @Override
        public void onLoaded(AdTask task) {
            final RewardAdDialog dialog = RewardAdDialog.this;
            RewardAdDialog.setMessageRes(dialog, R.string.dialog_ad_progress_loaded);
            // show() may call onOpened synchronously, as SimulatedRewardAd does, so the LOADED state set
            // next overwrites OPENED. closeIfOpened treats both states alike.
            task.show();
            setState(AdVideoState.AD_VIDEO_STATE_LOADED);
        }

        @Override
        public void onOpened(AdTask task) {
            final RewardAdDialog dialog = RewardAdDialog.this;
            RewardAdDialog.setMessageRes(dialog, R.string.dialog_ad_progress_start);
            setState(AdVideoState.AD_VIDEO_STATE_OPENED);
        }

        /**
         * Also counts as OPENED, so a later close event shows the closed message.
         */
        @Override
        public void onStarted(AdTask task) {
            setState(AdVideoState.AD_VIDEO_STATE_OPENED);
        }

        /**
         * Before any event, or after REWARDED or LOAD_FAILED, close events change nothing, which
         * keeps the rewarding or error text in place.
         */
        private void closeIfOpened() {
            if (AdVideoState.AD_VIDEO_STATE_OPENED.equals(state) ||
                    AdVideoState.AD_VIDEO_STATE_LOADED.equals(state)) {
                final RewardAdDialog dialog = RewardAdDialog.this;
                RewardAdDialog.setProgressVisibility(dialog, View.GONE);
                RewardAdDialog.setMessageRes(dialog, R.string.dialog_ad_progress_closed);
            }
        }

        @Override
        public void onVideoClosed(AdTask task) {
            closeIfOpened();
        }

        @Override
        public void onRewarded(AdTask task) {
            // The state is set after startReward, so a close event that arrives later cannot
            // replace the rewarding text.
            startReward();
            setState(AdVideoState.AD_VIDET_STATE_REWARDED);
        }

        @Override
        public void onClosed(AdTask task) {
            closeIfOpened();
        }
    }

    /**
     * Handles the reward request's reply; each path here re-enables the cancel button that
     * startReward disabled.
     */
    private class RewardTaskCallback extends NetCallback {

        RewardTaskCallback(Activity activity) {
            super(activity);
        }

        /**
         * Maps the result to one listener call: 202 (HTTP_ACCEPTED) gives onPointsGranted, -1
         * gives onTaskFailed, and any other code, such as 500, gives onErrorCode(500).
         */
        private void dispatchResult(int errorCode, int pointsGranted) {
            if (RewardAdDialog.getListener(RewardAdDialog.this) == null) {
                return;
            }
            if (errorCode == HttpURLConnection.HTTP_ACCEPTED) {
                RewardAdDialog.getListener(RewardAdDialog.this).onPointsGranted(pointsGranted);
            } else if (errorCode == -1) {
                RewardAdDialog.getListener(RewardAdDialog.this).onTaskFailed();
            } else {
                RewardAdDialog.getListener(RewardAdDialog.this).onErrorCode(errorCode);
            }
        }

        /**
         * Used by the failure paths: hides the progress bar and shows the got button so the user
         * can close the dialog.
         */
        private void onTaskDone() {
            RewardAdDialog.getCancelButton(RewardAdDialog.this).setEnabled(true);
            setProgressVisibility(RewardAdDialog.this, View.GONE);
            showGotButton(RewardAdDialog.this);
        }

        private void showErrorCode(int code) {
            // Fills the task-failure format string with the code, for example -1 for an empty
            // response.
            String format = RewardAdDialog.this.getContext().getResources().getString(R.string.dialog_ad_progress_task_fail_error_code);
            setMessageText(RewardAdDialog.this, String.format(format, code));
        }

        @Override
        protected void onEmptyResponse() {
            super.onEmptyResponse();
            // Shows code -1 and reports onTaskFailed to the listener.
            onTaskDone();
            showErrorCode(-1);
            dispatchResult(-1, 0);
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            // Unlike the empty-response path, this shows a network message and sends nothing to
            // the listener.
            onTaskDone();
            RewardAdDialog.setMessageRes(RewardAdDialog.this, R.string.dialog_ad_progress_task_failed_net_error);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            final RewardAdDialog dialog = RewardAdDialog.this;
            RewardAdDialog.getCancelButton(dialog).setEnabled(true);
            // Turns the button into a close button.
            RewardAdDialog.getCancelButton(dialog).setText(R.string.close);
            // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift.
            RewardAdDialog.setProgressVisibility(dialog, View.INVISIBLE);

            int pointsGranted = 0;

            byte[] content = response.body;
            // A missing or empty body counts as a failed task, even with status 202.
            if (content == null || content.length == 0) {
                RewardAdDialog.setMessageRes(dialog, R.string.dialog_ad_progress_task_fail_io_exception);
                dispatchResult(-1, pointsGranted);
                return;
            }

            // For a status other than 202, such as 400, the dialog stays open with the error text
            // and the listener gets onErrorCode(400).
            if (response.code != HttpURLConnection.HTTP_ACCEPTED) {
                showErrorCode(response.code);
            } else {
                AccomplishTasksResponse accomplishTasksResponse = GsonUtils.parseJson(new String(content), AccomplishTasksResponse.class);
                // If parsing yields null, the points stay 0, but the dialog still closes and
                // onPointsGranted(0) is sent.
                if (accomplishTasksResponse != null) {
                    AccountManager.getInstance().updatePoints(accomplishTasksResponse.getTotalPoints());
                    pointsGranted = accomplishTasksResponse.getAcquiredPoints();
                }
                // The dialog is dismissed before dispatch; the listener field is final, so it is
                // still reached.
                RewardAdDialog.dismissWithCallback(dialog);
            }
            dispatchResult(response.code, pointsGranted);
        }
    }

    private void close() {
        // Clearing the callback first means a pending simulated countdown finds no callback, so it
        // cannot update this dismissed dialog or post the reward.
        adTask.setCallback(null);
        dismiss();
    }

    private void onCancelClick(View view) {
        close();
    }

    private void startReward() {
        setMessageRes(R.string.dialog_ad_progress_rewarding);
        setProgressVisibility(View.VISIBLE);
        // Disables cancel so the dialog cannot close while the request runs; RewardTaskCallback
        // enables it again.
        cancelButton.setEnabled(false);
        AccountApi.postTaskWithoutBody(taskId, new RewardTaskCallback(null));
    }

    private void showGotButton() {
        // Relabels and recolors the cancel button; a click still calls close.
        cancelButton.setText(getContext().getResources().getString(R.string.dialog_button_got));
        cancelButton.setTextColor(ContextCompat.getColor(AppMain.getContext(),R.color.color_0A79FF));
    }

    private void setMessageRes(@StringRes int resId) {
        messageText.setText(resId);
    }

    private void setMessageText(CharSequence messageText) {
        this.messageText.setText(messageText);
    }

    private void setProgressVisibility(int visibility) {
        // Indeterminate only while visible; GONE or INVISIBLE turns indeterminate mode off.
        progressBar.setIndeterminate(visibility == View.VISIBLE);
        progressBar.setVisibility(visibility);
    }

    public static RewardAdDialog show(Context context, String adName, ConfigRequest.ConfigRequestParams requestParams, String taskId, AdProgressListener listener) {
        RewardAdDialog dialog = new RewardAdDialog(context, adName, requestParams, taskId, listener);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 7/8 of the screen, so a 1080 px screen gives 945.
            lp.width = DisplayUtil.getScreenSize(context).x * 7 / 8;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // The dialog is shown before loading starts, so every ad event reaches a visible dialog.
        dialog.show();
        dialog.adTask.load(context);
        return dialog;
    }

    /**
     * Lifecycle forwarders for the host activity; onResume maps to the ad's onStart.
     */
    public void onPause() {
        final AdTask adTask = this.adTask;
        if (adTask == null) {
            return;
        }
        adTask.onPause();
    }

    public void onResume(Context context) {
        final AdTask adTask = this.adTask;
        if (adTask == null) {
            return;
        }
        adTask.onStart(context);
    }

    public void onStop(Context context) {
        final AdTask adTask = this.adTask;
        if (adTask == null) {
            return;
        }
        adTask.onStop(context);
    }
}
