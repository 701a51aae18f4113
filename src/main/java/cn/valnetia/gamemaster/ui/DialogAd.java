/*
 * Shows a dialog that cannot be cancelled by the back key or an outside touch while it loads and
 * plays a rewarded video ad, then reports the task's completion to the server and passes the
 * result to an AdTaskCallback. show() builds and sizes the dialog, displays it and only then
 * starts the ad load. The AdListener reacts to ad events by updating the progress text, and it
 * plays the video as soon as it loads. Once the ad reports a reward, onRewardRequested sends the
 * task through ExchangeService, and TaskCallback reads the reply, updates the account points and
 * dispatches the outcome. The host should forward its lifecycle through resume, pause and
 * destroyAd.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdTaskCallback;
import cn.valnetia.gamemaster.ad.RewardVideoAd;
import cn.valnetia.gamemaster.ad.RewardVideoAdListener;
import cn.valnetia.gamemaster.bean.AccomplishTasksResponse;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.ExchangeService;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import cn.valnetia.gamemaster.debugger.DebugFlags;
import com.dalvolin.common.data.task.TaskParam;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;

/**
 * This dialog is for display Ad.
 */
public class DialogAd extends Dialog {

    /**
     * 状态
     */
    enum AdState {
        /**
         * 广告视频准备完成
         */
        AD_VIDEO_STATE_LOADED,

        /**
         * 广告视频加载失败
         */
        AD_VIDEO_STATE_LOAD_FAILED,

        /**
         * 广告开始播放
         */
        AD_VIDEO_STATE_OPENED,

        /**
         * 广告播放完毕，获得gift
         */
        AD_VIDET_STATE_REWARDED,

    }

    /**
     * Created in the constructor together with this dialog's AdListener, so every ad event from it
     * updates this dialog's views.
     */
    private final RewardVideoAd adController;

    private final TextView progressText;
    private final TextView cancelButton;

    private final String taskId;
    private final TaskParam taskParam;
    private final AdTaskCallback callback;
    private final ProgressBar progressBar;

    private DialogAd(@NonNull Context context,
                     String taskType,
                     TaskParam taskParam,
                     String taskId,
                     AdTaskCallback listener) {
        super(context, R.style.AppDialogTheme);
        // The listener is attached here, and onCancelClicked detaches it again before dismissing.
        this.adController = RewardVideoAd.create(taskType, new AdListener());
        this.taskParam = taskParam;
        this.taskId = taskId;
        this.callback = listener;
        // Together with the next line this ignores the back key and outside touches, so within
        // this class the dialog closes only through onCancelClicked.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_ad);
        progressText = findViewById(R.id.text_progress);
        progressBar = findViewById(R.id.progress_bar);
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });
        // The spinner starts out indeterminate and visible while the ad loads.
        setProgressState(View.VISIBLE);
    }

    public static DialogAd show(Context context, String taskType, TaskParam taskParam, String taskId, AdTaskCallback listener) {
        DialogAd result = new DialogAd(context, taskType, taskParam, taskId, listener);
        // Set dialog width as 7/8 of screen width
        Window window = result.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a 1080 px wide screen gives 1080 * 7 / 8 = 945 px.
            lp.width = ScreenUtils.getScreenSize(context).x * 7 / 8;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // The dialog is shown before the load starts, so the load callbacks always find visible
        // views to update.
        result.show();
        result.adController.load(context);
        return result;
    }

    /** The video plays in the network's own page, which follows its own lifecycle (see RewardVideoAd.resume). */
    public void restart() {
    }

    public void resume(Context context) {
        RewardVideoAd controller = adController;
        if (controller != null) {
            controller.resume(context);
        }
    }

    public void pause(Context context) {
        RewardVideoAd controller = adController;
        if (controller != null) {
            controller.pause(context);
        }
    }

    public void destroyAd() {
        RewardVideoAd controller = adController;
        if (controller != null) {
            controller.destroy();
        }
    }

    private void setProgressState(int state) {
        // VISIBLE turns on the indeterminate spinner, while GONE or INVISIBLE hides the bar and
        // turns indeterminate mode off.
        progressBar.setIndeterminate(state == View.VISIBLE);
        progressBar.setVisibility(state);
    }

    private void setProgressTextRes(@StringRes int resId) {
        progressText.setText(resId);
    }

    private void setProgressText(CharSequence text) {
        progressText.setText(text);
    }

    /**
     * 移除广告回调并关闭对话框
     */
    private void onCancelClicked() {
        // Detaches this dialog's AdListener from the controller before dismissing. This path also
        // runs after a successful reward response.
        adController.setListener(null);
        dismiss();
    }

    private void onRewardRequested() {
        setProgressTextRes(R.string.dialog_ad_progress_rewarding);
        setProgressState(View.VISIBLE);
        // The close button stays disabled until TaskCallback enables it again in onResponse or
        // onNetworkError.
        cancelButton.setEnabled(false);
        // A null activity is passed to the NetCallback base class.
        ExchangeService.accomplishTask(taskId, new TaskCallback(null));
    }

    /**
     * Show button "Got!"
     */
    private void showGotButton() {
        cancelButton.setText(getContext().getResources().getString(R.string.dialog_button_got));
        cancelButton.setTextColor(ContextCompat.getColor(AppMain.getContext(), R.color.color_game_6));
    }

    /**
     * 加载广告回调
     */
    private class AdListener implements RewardVideoAdListener {

        /**
         * Holds the most recent ad event.
         */
        AdState state;

        @Override
        public void onAdLoaded(RewardVideoAd ad) {
            setProgressTextRes(R.string.dialog_ad_progress_loaded);
            // The video plays right after loading, with no extra user step.
            ad.show();
            setState(AdState.AD_VIDEO_STATE_LOADED);
        }

        @Override
        public void onAdOpened(RewardVideoAd ad) {
            setProgressTextRes(R.string.dialog_ad_progress_start);
            setState(AdState.AD_VIDEO_STATE_OPENED);
        }

        @Override
        public void onAdRewarded(RewardVideoAd ad) {
            onRewardRequested();
            setState(AdState.AD_VIDET_STATE_REWARDED);
        }

        @Override
        public void onAdFailed(RewardVideoAd ad, String message) {
            setProgressTextRes(R.string.dialog_ad_progress_load_failed);
            // The spinner is removed and the cancel button stays enabled, so the user can close
            // the dialog after a failure.
            setProgressState(View.GONE);
            setState(AdState.AD_VIDEO_STATE_LOAD_FAILED);
        }

        private void setState(AdState state) {
            this.state = state;
        }
    }

    /**
     * 上传任务进度处理Callback
     */
    private class TaskCallback extends NetCallback {

        TaskCallback(@Nullable Activity activity) {
            super(activity);
        }

        @Override
        public void onPrepare() {
            super.onPrepare();
        }

        @Override
        protected void onResponse(@NonNull Response2 response) {
            // Whatever the outcome, the button is enabled again and becomes "close".
            cancelButton.setEnabled(true);
            cancelButton.setText(R.string.button_close);
            setProgressState(View.INVISIBLE);
            int acquiredPoints = 0;
            // An empty or missing body counts as an I/O failure: -1 maps to callback.onFailed().
            if (response == null || response.body == null || response.body.length == 0) {
                setProgressTextRes(R.string.dialog_ad_progress_task_fail_io_exception);
                dispatchReward(-1, 0);
                return;
            }
            // Only HTTP 202 counts as success. Any other code is shown in the text through the
            // error-code format string and later passed to onErrorCode.
            if (response.code != 202) {
                showErrorCode(response.code);
            } else {
                try {
                    AccomplishTasksResponse dataObj = new Gson().fromJson(
                            new String(response.body), AccomplishTasksResponse.class);
                    // The total points are stored first, and then the dialog closes before the
                    // reward is dispatched.
                    AccountManager.getInstance().updatePoints(dataObj.getTotalPoints());
                    acquiredPoints = dataObj.getAcquiredPoints();
                    onCancelClicked();
                } catch (JsonParseException e) {
                    DebugFlags.log("DalvolinUser", "DialogAd.AccomplishTasksResponse.fromJson failed");
                    showErrorCode(-1);
                    dispatchReward(-1, 0);
                    return;
                }
            }
            // For example, 202 with 50 acquired points calls onRewarded(50), and 500 calls
            // onErrorCode(500).
            dispatchReward(response.code, acquiredPoints);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
        }

        @Override
        public void onNetworkError() {
            // After a network error the button becomes "Got!" again and the spinner is removed.
            // The AdTaskCallback is not notified on this path.
            super.onNetworkError();
            resetButtons();
            setProgressTextRes(R.string.dialog_ad_progress_task_failed_net_error);
        }

        private void resetButtons() {
            cancelButton.setEnabled(true);
            setProgressState(View.GONE);
            showGotButton();
        }

        private void showErrorCode(int code) {
            Resources resources = DialogAd.this.getContext().getResources();
            String format = resources.getString(R.string.dialog_ad_progress_task_fail_error_code);
            setProgressText(String.format(format, code));
        }

        /**
         * Maps the codes: 202 means rewarded, -1 means failed, and any other value is an error
         * code. With no callback, nothing is sent.
         */
        private void dispatchReward(int code, int gift) {
            if (callback == null) {
                return;
            }
            if (code == 202) {
                callback.onRewarded(gift);
            } else if (code == -1) {
                callback.onFailed();
            } else {
                callback.onErrorCode(code);
            }
        }

    } // End of inner class "TaskCallback"
}
