/*
 * Runs the "watch reward videos to earn free VIP" flow as a chain of one-shot processor objects.
 * startWatchingVideo creates a LoginThenWatchProcessor, and each step either stops or builds the
 * next step with the same task, activity, type and callback. The steps cover login, permissions,
 * network checks, ad playback, per-video progress and the server calls for task finish, coupon
 * exchange and identity refresh. The NetCallback subclasses reduce responses to integer codes, and
 * notifyExchangeResult sends them to an ExchangeResultListener. On failure, startVideoFlow shows a
 * retry dialog whose confirmation reruns a chosen processor. Results reach the caller only through
 * VideoFlowCallback, and the single shared instance holds one dialog field that every flow uses.
 */
package cn.valnetia.gamemaster.ui.freeVip;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.ad.ttid.PortalAdIdHelper;
import cn.valnetia.gamemaster.bean.ExchangeRecord;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.ContinueWatchDialog;
import cn.valnetia.gamemaster.dialog.ErrorRetryDialog;
import cn.valnetia.gamemaster.dialog.ForeignGameVideoDialog;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.MissionGiftDialogs;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeHistory;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.LoginCountdown;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.StringUtils2;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费会员码任务流程控制器
 */
public class FreeVipFlowController {
    /**
     * Local error codes are negative so they stand apart from the server response codes that the
     * callbacks forward unchanged. notifyExchangeResult routes -1 to onNetError instead of
     * onFailure.
     */
    private static final int ERROR_NETWORK = -1;

    /**
     * Used for an empty body, a body that fails JSON parsing, and a 400 response whose resultCode
     * is not RESULT_CODE_LIMIT.
     */
    private static final int ERROR_GENERIC = -2;

    /**
     * Set when the coupon history is empty or has no created record for the coupon.
     * CouponHistoryProcessor treats this code as a cancel, not as a retryable failure.
     */
    private static final int ERROR_EMPTY = -3;

    /**
     * Produced only for a 400 response whose resultCode equals RESULT_CODE_LIMIT. After that it
     * takes the same failure path as other non-success codes.
     */
    private static final int ERROR_ALREADY_CLAIMED = -4;

    /**
     * 服务端返回的结果码
     */
    private static final int RESULT_CODE_LIMIT = 151;

    /**
     * Holds the continue-watching dialog that VideoCompleteProcessor stores between videos.
     * Because the controller is a singleton, every flow shares this field. RewardVideoProcessor
     * dismisses the dialog and clears the field when the next ad shows or completes. While it is
     * showing, no second prompt is built.
     */
    @Nullable
    private Dialog loadingDialog;

    /**
     * Private, so the only instance is the one created by SingletonHolder.
     */
    private FreeVipFlowController() {}

    /**
     * 观看视频获取限免
     */
    public enum VideoTaskType {
        /**
         * The default branch of VideoCompleteProcessor, which reports task finish and then
         * exchanges a coupon once all videos are watched.
         */
        FREE_VIP_CENTER,
        /**
         * Sends per-video progress statistics and ends with onTaskComplete instead of any server
         * call.
         */
        GROWTH_CENTER,
        /**
         * Skips the remaining-times check, uses its own continue dialog, and finishes through
         * ForeignGameFinishProcessor.
         */
        FOREIGN_GAME_VIDEO,
        /**
         * Stops without further callbacks once the task is completed.
         */
        HAND_BOOK_VIDEO
    }

    /**
     * 观看视频结果
     */
    public interface VideoFlowCallback {
        /**
         * 处理失败，需要回到免费会员中心界面
         *
         * @param errorMessage 失败原因
         */
        void onFailed(String errorMessage);

        /**
         * 登录、限免等任务确认成功
         *
         * @param task 具体任务
         */
        void onPassed(FreeVipTask task);

        /**
         * 单次视频观看完成
         */
        void onVideoComplete();

        /**
         * 任务全部完成
         */
        void onTaskComplete();

        /**
         * 广告显示
         */
        void onAdShown();

        /**
         * 流程取消
         */
        void onCancel();
    }

    /**
     * Receives the outcome of a request after notifyExchangeResult has classified its code. Each
     * dispatch calls exactly one of these methods.
     */
    private interface ExchangeResultListener {

        /**
         * errno is either a negative local code or a response code that
         * FreeVipTaskManager.isSuccessCode rejected.
         */
        void onFailure(int errno);

        void onNetError();

        void onSuccess();
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first initialized, which the
     * JVM does once and safely across threads.
     */
    public static FreeVipFlowController getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 观看视频获取限免
     */
    public void startWatchingVideo(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, @NonNull VideoFlowCallback callback) {
        DalvolinLog.info("DalvolinAD", String.format("video processor start watching video type:%s", taskType));
        // Every call builds a fresh processor chain. Per-step state such as adShown and
        // permissionRequested therefore starts over, and only loadingDialog carries across flows.
        new LoginThenWatchProcessor(task, activity, taskType, callback).execute();
    }

    /**
     * Confirming the mission gift dialog reruns the processor through prepareAndExecute, which
     * shows the loading dialog again. Declining ends the flow with onCancel.
     */
    private static void onLoginThenWatchResult(BaseVideoProcessor processor, VideoFlowCallback callback, boolean confirmed) {
        if (confirmed) {
            processor.prepareAndExecute();
        } else {
            callback.onCancel();
        }
    }

    /**
     * Same outcome as onLoginThenWatchResult, but driven by ErrorRetryDialog.
     */
    private static void onConfirmWatchResult(BaseVideoProcessor processor, VideoFlowCallback callback, boolean confirmed) {
        if (confirmed) {
            processor.prepareAndExecute();
        } else {
            callback.onCancel();
        }
    }

    /**
     * With no listener, the only effect is releasing the loading dialog. On a success code the
     * dialog is kept up, because the next processor in the chain keeps using it. Every other code
     * releases it first. For example, -1 releases the dialog and calls onNetError, while -3
     * releases it and calls onFailure(-3).
     */
    private void notifyExchangeResult(ExchangeResultListener listener, int errorCode) {
        if (listener == null) {
            LoadingDialog.release();
        } else if (FreeVipTaskManager.isSuccessCode(errorCode)) {
            listener.onSuccess();
        } else if (errorCode == ERROR_NETWORK) {
            LoadingDialog.release();
            listener.onNetError();
        } else {
            LoadingDialog.release();
            listener.onFailure(errorCode);
        }
    }

    /**
     * This and the next four static helpers simply call the instance member on the given
     * controller. The inner processors pass FreeVipFlowController.this.
     */
    private static void promptLogin(FreeVipFlowController controller, Activity activity) {
        controller.showLoginRequired(activity);
    }

    private static Dialog getLoadingDialog(FreeVipFlowController controller) {
        return controller.loadingDialog;
    }

    private static void setLoadingDialog(FreeVipFlowController controller, Dialog dialog) {
        controller.loadingDialog = dialog;
    }

    private static void dispatchResult(FreeVipFlowController controller, ExchangeResultListener listener, int errorCode) {
        controller.notifyExchangeResult(listener, errorCode);
    }

    private static void trackLoadingResult(FreeVipFlowController controller, Activity activity, boolean success) {
        controller.reportLoadingResult(activity, success);
    }

    private static void handleVideoFailure(FreeVipFlowController controller, Activity activity, BaseVideoProcessor processor, FreeVipTask task, int errorCode, VideoFlowCallback callback) {
        controller.startVideoFlow(activity, processor, task, errorCode, callback);
    }

    /**
     * Reports the exchange outcome as a single "getResult" entry set to "success" or "fail".
     */
    private void reportLoadingResult(@NonNull Activity activity, boolean success) {
        Map<String, String> params = new HashMap<>(1);
        params.put("getResult", success ? "success" : "fail");
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.FREEVIP_PAGE_GETAWARD_LOADING, params);
    }

    /**
     * Failure handler shared by the server-side steps. It does nothing if the activity is gone, so
     * no dialog is attached to a dead window. An SF activity task with a non-empty URL gets the
     * mission gift dialog; every other task gets the retry dialog. Either confirmation reruns the
     * given processor, which may not be the one that failed.
     */
    private void startVideoFlow(@NonNull Activity activity, BaseVideoProcessor processor, @NonNull FreeVipTask task, int errorCode, VideoFlowCallback callback) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        String activityUrl = task.getActivityUrl();
        if (task.isSfActivityTask() && !StringUtils2.isEmpty(activityUrl)) {
            MissionGiftDialogs.show(activity, activityUrl, false, result -> onLoginThenWatchResult(processor, callback, result));
        } else {
            showPermissionConfirm(activity, processor, callback);
        }
    }

    private void showPermissionConfirm(@NonNull Activity activity, BaseVideoProcessor processor, VideoFlowCallback callback) {
        new ErrorRetryDialog(activity, result -> onConfirmWatchResult(processor, callback, result)).show();
    }

    /**
     * Releases the loading dialog so it does not outlive the aborted flow. VideoFlowCallback is
     * not called, so the caller sees no result from this path.
     */
    private void showLoginRequired(@NonNull Activity activity) {
        ToastUtil.showStringResToast(R.string.free_vip_center_login_first);
        LoadingDialog.release();
        UmengStatistic.sendEventWithParam(activity, UmengStatistic.StatisticEvent.PAGE_LOGIN_IN_ROUTE, "login_path", "incentive_video_click_login");
        LoginNavigator.cancelLogin(activity);
    }

    /**
     * Base for the flow steps. It is an inner class so the steps can reach the controller's shared
     * dialog field. Each step keeps the four flow values and passes them unchanged to the next
     * step it creates.
     */
    private abstract class BaseVideoProcessor {
        @NonNull
        protected final FreeVipTask task;
        @NonNull
        protected final Activity activity;
        @NonNull
        protected final VideoTaskType taskType;
        @NonNull
        protected final VideoFlowCallback callback;

        BaseVideoProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            this.task = task;
            this.activity = activity;
            this.taskType = taskType;
            this.callback = callback;
        }

        public abstract void execute();

        /**
         * Used only on retry. The failure path has already released the loading dialog, so it is
         * shown again with the receiving message before execute reruns the step.
         */
        void prepareAndExecute() {
            LoadingDialog.showLoading(activity);
            LoadingDialog.updateMessage(activity.getResources().getString(R.string.free_vip_center_in_receiving));
            execute();
        }
    }

    /**
     * Classifies the coupon exchange response for ExchangeProcessor.
     */
    private class ExchangeRequestCallback extends NetCallback {

        private final ExchangeResultListener listener;

        ExchangeRequestCallback(Activity activity, ExchangeResultListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected void onEmptyResponse() {
            dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
        }

        @Override
        public void onNetworkError() {
            dispatchResult(FreeVipFlowController.this, this.listener, ERROR_NETWORK);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // An empty body counts as a generic failure whatever the status code is.
            if (response.body == null || response.body.length == 0) {
                dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
            } else {
                try {
                    switch (response.code) {
                        case 400:
                            // On a 400 the body's resultCode decides the local code. For example,
                            // resultCode 151 gives ERROR_ALREADY_CLAIMED, and 150 gives
                            // ERROR_GENERIC.
                            int resultCode = new JSONObject(new String(response.body)).getInt("resultCode");
                            int errorCode = RESULT_CODE_LIMIT == resultCode ? ERROR_ALREADY_CLAIMED : ERROR_GENERIC;
                            dispatchResult(FreeVipFlowController.this, this.listener, errorCode);
                            break;
                        default:
                            // Any other status code is forwarded as is, and isSuccessCode decides
                            // whether it counts as success.
                            dispatchResult(FreeVipFlowController.this, this.listener, response.code);
                    }
                } catch (JSONException ignored) {
                    dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
                }
            }
        }
    }

    /**
     * Checks the user's coupon history for a created record of this coupon. ExchangeProcessor's
     * retry path uses it after an exchange failure.
     */
    private class CouponHistoryCallback extends NetCallback {
        private final String couponId;
        private final ExchangeResultListener listener;

        CouponHistoryCallback(Activity activity, String couponId, ExchangeResultListener listener) {
            super(activity);
            this.couponId = couponId;
            this.listener = listener;
        }

        @Override
        protected void onEmptyResponse() {
            dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
        }

        @Override
        public void onNetworkError() {
            dispatchResult(FreeVipFlowController.this, this.listener, ERROR_NETWORK);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            if (response.body == null || response.body.length == 0) {
                dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
            } else if (!FreeVipTaskManager.isSuccessCode(response.code)) {
                dispatchResult(FreeVipFlowController.this, this.listener, response.code);
            } else {
                List<ExchangeRecord> historyList = ActivityExchangeHistory.parseExchangeRecords(response.body);
                // No records at all is reported as ERROR_EMPTY, not as a parse failure.
                if (historyList == null || historyList.isEmpty()) {
                    dispatchResult(FreeVipFlowController.this, this.listener, ERROR_EMPTY);
                } else {
                    ExchangeRecord record = null;
                    // Takes the first record that has both the created status and this coupon's
                    // id. A match forwards the success response code, and no match forwards
                    // ERROR_EMPTY.
                    for (ExchangeRecord item : historyList) {
                        if (ExchangeRecord.COUPON_CREATE_STATUS == item.getCouponStatus() && couponId.equals(item.getCouponId())) {
                            record = item;
                            break;
                        }
                    }
                    dispatchResult(FreeVipFlowController.this, this.listener, record != null ? response.code : ERROR_EMPTY);
                }
            }
        }
    }

    /**
     * Reduces the task-finish response to its status code. The body is checked only for being
     * empty and is never parsed.
     */
    private class TaskFinishRequestCallback extends NetCallback {
        private final ExchangeResultListener listener;

        TaskFinishRequestCallback(Activity activity, ExchangeResultListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected void onEmptyResponse() {
            dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
        }

        @Override
        public void onNetworkError() {
            dispatchResult(FreeVipFlowController.this, this.listener, ERROR_NETWORK);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            if (response.body == null || response.body.length == 0) {
                dispatchResult(FreeVipFlowController.this, this.listener, ERROR_GENERIC);
            } else {
                dispatchResult(FreeVipFlowController.this, this.listener, response.code);
            }
        }
    }

    /**
     * Checks connectivity before loading an ad. Foreign game videos go straight to playback; other
     * types first check remaining times. When offline, only a toast is shown and no callback
     * fires, so the flow ends here.
     */
    private class AdNetworkCheckProcessor extends BaseVideoProcessor {
        AdNetworkCheckProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            if (NetworkMonitor.getInstance().isConnected()) {
                DalvolinLog.info("DalvolinAD", "video processor TT ad network connect");
                if (this.taskType == VideoTaskType.FOREIGN_GAME_VIDEO) {
                    new RewardVideoProcessor(task, this.activity, this.taskType, this.callback).execute();
                } else {
                    new RewardVideoEntryProcessor(task, this.activity, this.taskType, this.callback).execute();
                }
            } else {
                ToastUtil.showStringResToast(R.string.dialog_net_error_message);
                DalvolinLog.info("DalvolinAD", "video processor TT ad network disconnect");
            }
        }

    }

    private class RewardVideoEntryProcessor extends BaseVideoProcessor {
        RewardVideoEntryProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            // With no remaining times the flow ends with a toast and no callback.
            if (task.getRemainingTimes() > 0) {
                new RewardVideoProcessor(task, activity, taskType, callback).execute();
            } else {
                ToastUtil.showStringResToast(R.string.free_vip_center_task_unavailable);
            }
        }
    }

    /**
     * Ensures the ad permissions from AdTaskScheduler are held before the network check runs.
     */
    private class PermissionCheckProcessor extends BaseVideoProcessor {

        /**
         * Keeps repeated denial callbacks on this processor from showing more than one toast.
         */
        private boolean permissionRequested;

        PermissionCheckProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            AdTaskScheduler scheduler = AdTaskScheduler.getInstance();
            if (scheduler.hasPermissions(activity)) {
                startNetworkCheck(task, activity, taskType, callback);
            } else {
                // The request completes asynchronously. Only a grant continues the flow; a denial
                // shows a toast and a log entry, and no VideoFlowCallback method is called.
                scheduler.requestPermissions(activity, new PermissionResultAction() {
                    @Override
                    public void onPermissionGranted() {
                        startNetworkCheck(task, activity, taskType, callback);
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        if (!permissionRequested) {
                            ToastUtil.showToast(buildPermissionMessage(activity, permission));
                            permissionRequested = true;
                        }
                        DalvolinLog.info("DalvolinAD", "video processor TT ad permission denied");
                    }
                });
            }
        }

        private void startNetworkCheck(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            new AdNetworkCheckProcessor(task, activity, taskType, callback).execute();
        }

        /**
         * Maps storage read or write to the storage name and coarse location to the location name.
         * Any other permission leaves the name empty. The name is then formatted into the
         * need-permission template, so a READ_EXTERNAL_STORAGE denial inserts the storage name.
         */
        private String buildPermissionMessage(@NonNull Activity activity, String permission) {
            String permissionName = "";
            int nameResId = -1;
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    nameResId = R.string.dialog_privacy_statement_storage_permission_name;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    nameResId = R.string.dialog_privacy_statement_location_permission_name;
                    break;
            }
            if (nameResId != -1) {
                permissionName = activity.getString(nameResId);
            }
            String message = activity.getString(R.string.free_vip_center_need_permission);
            return String.format(message, permissionName);
        }
    }

    /**
     * Loads and plays one reward ad. A new instance is created for each video, so adShown and
     * completed apply to a single load.
     */
    private class RewardVideoProcessor extends BaseVideoProcessor {

        private boolean adShown;

        RewardVideoProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            // The loading dialog covers the ad load; onLoad, onError, onTimeout and onNoNetwork
            // release it.
            LoadingDialog.showLoading(activity);
            loadRewardVideo(task);
        }

        private void loadRewardVideo(@NonNull FreeVipTask task) {
            // The ad slot id is derived from the task type's name through PortalAdIdHelper.
            AdTaskScheduler.getInstance().loadRewardAd(activity, PortalAdIdHelper.getAdId(PortalAdIdHelper.getAdTypeName(taskType)), new AdProvider.RewardCallback() {
                // Keeps a duplicate onComplete for the same load from counting the video twice.
                boolean completed = false;

                @Override
                public void onNoNetwork() {
                    ToastUtil.showStringResToast(R.string.toast_watch_video_net_error);
                    LoadingDialog.release();
                    callback.onFailed("no_network");
                }

                @Override
                public void onLoad() {
                    DalvolinLog.info("DalvolinAD", "loadRewardVideo onLoad");
                    LoadingDialog.release();
                }

                @Override
                public void onComplete(boolean ignored) {
                    // The flag is set after progress increases, and VideoCompleteProcessor runs
                    // only on the first completion. Its boolean argument is only logged.
                    if (completed) return;
                    // Dismisses any continue dialog still held before the next step may store a
                    // new one.
                    dismissLoadingDialog();
                    task.increaseProgress();
                    DalvolinLog.info("DalvolinAD", String.format("loadRewardVideo onComplete:%s, hasWatchTimes:%s", ignored, task.getProgress()));
                    callback.onVideoComplete();
                    completed = true;
                    // VideoCompleteProcessor decides between finishing the task and prompting for
                    // another video.
                    new VideoCompleteProcessor(task, activity, taskType, callback).execute();
                }

                @Override
                public void onAdShow() {
                    DalvolinLog.info("DalvolinAD", "loadRewardVideo onAdShow");
                    callback.onAdShown();
                    dismissLoadingDialog();
                    if (!adShown) {
                        // Reports the video now playing as watched plus one. For example, progress
                        // 2 with target 5 reports "3/5". Only the first show of this load is
                        // reported.
                        reportVideoProgress(activity, UmengStatistic.StatisticEvent.FREEVIP_PAGE_VIDEOAD_PLAY, task.getProgress() + 1, task.getTarget());
                        adShown = true;
                    }
                    // SF activity tasks also report whether the app status is restricted.
                    if (task.isSfActivityTask()) {
                        UmengStatistic.sendEventWithFormattedValue(activity, "watch_chunjie_mission_video", "VIP", UserAuthManager.isAppStatusRestricted() ? "yes" : "no");
                    }
                }

                @Override
                public void onError(String msg) {
                    // Error and timeout both release loading and call onFailed, with the message
                    // or "timeout", then show the same unavailable toast.
                    DalvolinLog.warn("DalvolinAD", String.format("onError, msg=%s", msg));
                    LoadingDialog.release();
                    callback.onFailed(msg);
                    ToastUtil.showStringResToast(R.string.free_vip_center_reward_video_unavailable);
                }

                @Override
                public void onTimeout() {
                    LoadingDialog.release();
                    callback.onFailed("timeout");
                    ToastUtil.showStringResToast(R.string.free_vip_center_reward_video_unavailable);
                }
            });
        }

        /**
         * Caps the reported count at the total. For example, 6 of 5 is reported as "5/5".
         */
        public void reportVideoProgress(Context context, @NonNull UmengStatistic.StatisticEvent event, int hasWatchTimes, int totalTimes) {
            if (hasWatchTimes > totalTimes) {
                hasWatchTimes = totalTimes;
            }
            Map<String, String> params = new HashMap<>(1);
            params.put("videoProgress", hasWatchTimes + "/" + totalTimes);
            UmengStatistic.sendEvent(context, event, params);
        }

        /**
         * Clears the field after dismissing, so VideoCompleteProcessor's "already showing" check
         * sees no dialog.
         */
        private void dismissLoadingDialog() {
            if (getLoadingDialog(FreeVipFlowController.this) != null) {
                getLoadingDialog(FreeVipFlowController.this).dismiss();
                setLoadingDialog(FreeVipFlowController.this, null);
            }
        }

    }

    /**
     * Runs after each finished video. A completed task is closed according to its type. An
     * unfinished task that is not an SF activity task gets a continue prompt. An unfinished SF
     * task gets nothing more.
     */
    private class VideoCompleteProcessor extends BaseVideoProcessor {
        VideoCompleteProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            if (taskType == VideoTaskType.GROWTH_CENTER) {
                // Growth center reports progress after every video, for example "3/5".
                UmengStatistic.sendEventWithFormattedValue(activity, "growth_center_page_videoad_play", "videoProgress", String.format("%d/%d", task.getProgress(), task.getTarget()));
            }
            if (task.isCompleted()) {
                DalvolinLog.info("DalvolinUserTask", String.format("video processor TT ad all video complete, taskType:%s", taskType));
                if (taskType == VideoTaskType.HAND_BOOK_VIDEO) {
                    // Hand book tasks end here; the caller has already received onVideoComplete.
                    return;
                } else if (taskType == VideoTaskType.GROWTH_CENTER) {
                    Map<String, String> params = new HashMap<>();
                    params.put("videoQuantity", String.valueOf(task.getTarget()));
                    // Counts the task just finished. For example, getCompletedTimes() of 2 is
                    // reported as "3".
                    params.put("completeTask", String.valueOf(task.getCompletedTimes() + 1));
                    UmengStatistic.sendEventWithMap(activity, "growth_center_page_task_complete", params);
                    callback.onTaskComplete();
                } else if (taskType == VideoTaskType.FOREIGN_GAME_VIDEO) {
                    new ForeignGameFinishProcessor(task, activity, taskType, callback).execute();
                } else {
                    // Free VIP center finish: records the claim, reports statistics, and shows the
                    // receiving dialog for the server steps.
                    AppSettings.getInstance().recordRewardClaim();
                    reportCompleteStatistic(activity, task);
                    LoadingDialog.showLoading(activity);
                    LoadingDialog.updateMessage(activity.getResources().getString(R.string.free_vip_center_in_receiving));
                    // The pending record is added before the request. TaskFinishProcessor removes
                    // it only on success, so it remains after any failure.
                    FreeVipTaskManager.getInstance().addUnNotifyRecord(task.getTaskId(), task.getCouponId(), task.getTarget(), System.currentTimeMillis());
                    TaskReporterFactory.buildReporter(activity, 5);
                    new TaskFinishProcessor(task, activity, taskType, callback).execute();
                }
            } else if (!task.isSfActivityTask()) {
                // Before prompting, give up if the activity is gone or a prompt is already
                // showing, so only one continue dialog exists at a time.
                if (UiUtils.isActivityGone(activity)) {
                    return;
                }
                if (getLoadingDialog(FreeVipFlowController.this) != null && getLoadingDialog(FreeVipFlowController.this).isShowing()) {
                    return;
                }
                if (taskType == VideoTaskType.FOREIGN_GAME_VIDEO) {
                    // The foreign game prompt's dialog is stored in the shared field. Continuing
                    // starts a new RewardVideoProcessor only when connected. Declining discards
                    // the progress through resetProgress.
                    setLoadingDialog(FreeVipFlowController.this, ForeignGameVideoDialog.showContinueWatchDialog(activity, null, task.getProgress(), task.getRemainingProgress(), new ForeignGameVideoDialog.VideoDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            if (NetworkMonitor.getInstance().isConnected()) {
                                new RewardVideoProcessor(task, activity, taskType, callback).execute();
                            } else {
                                ToastUtil.showStringResToast(R.string.dialog_net_error_message);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            task.resetProgress();
                        }
                    }));
                } else {
                    // Other types use ContinueWatchDialog with the reward amount and show it
                    // explicitly. Continue and dismiss behave like the foreign game prompt.
                    setLoadingDialog(FreeVipFlowController.this, new ContinueWatchDialog(activity, taskType, task.getProgress(), task.getRemainingProgress(), task.getRewardAmount(), new ContinueWatchDialog.ContinueWatchCallback() {
                        @Override
                        public void onContinue() {
                            if (NetworkMonitor.getInstance().isConnected()) {
                                new RewardVideoProcessor(task, activity, taskType, callback).execute();
                            } else {
                                ToastUtil.showStringResToast(R.string.dialog_net_error_message);
                            }
                        }

                        @Override
                        public void onDismiss() {
                            task.resetProgress();
                        }
                    }));
                    getLoadingDialog(FreeVipFlowController.this).show();
                }
            }
        }

        /**
         * Buckets the user level for statistics. For example, 5 gives ">= 4", 3 gives "2~3", and
         * 1, 0 or a negative value gives "1".
         */
        private String getTaskLevel(int userLevel) {
            if (userLevel >= 4) {
                return ">= 4";
            } else if (userLevel >= 2) {
                return "2~3";
            } else {
                return "1";
            }
        }

        /**
         * The "completeTask" key carries the level bucket, not a task count.
         */
        public void reportCompleteStatistic(Context context, FreeVipTask task) {
            Map<String, String> params = new HashMap<>(4);
            params.put("award", task.getRewardAmount() + "");
            params.put("videoQuantity", task.getTarget() + "");
            params.put("completeTask", getTaskLevel(AppSettings.getInstance().getUserLevel()) + "");
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.FREEVIP_PAGE_TASK_COMPLETE, params);
        }
    }

    /**
     * Tells the server the video task is accomplished, sending the target count as a string. On
     * failure the retry dialog reruns this same step. On success the pending record is removed,
     * and the flow either ends with onPassed for SF activity tasks or moves to the coupon
     * exchange.
     */
    private class TaskFinishProcessor extends BaseVideoProcessor {
        TaskFinishProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            if (!AccountManager.isLoggedIn()) {
                promptLogin(FreeVipFlowController.this, activity);
                return;
            }
            AccountApi.postTask(task.getTaskId(), UserTaskManager.getInstance().buildAccomplishBody(task.getTarget() + ""), new TaskFinishRequestCallback(null, new ExchangeResultListener() {
                @Override
                public void onFailure(int errorCode) {
                    DalvolinLog.error("DalvolinUserTask", String.format("Request free vip task finish fail code=%d", errorCode));
                    handleVideoFailure(FreeVipFlowController.this, activity, TaskFinishProcessor.this, task, errorCode, callback);
                }

                @Override
                public void onNetError() {
                    DalvolinLog.error("DalvolinUserTask", "Request free vip task finish net error");
                    handleVideoFailure(FreeVipFlowController.this, activity, TaskFinishProcessor.this, task, ERROR_NETWORK, callback);
                }

                @Override
                public void onSuccess() {
                    FreeVipTaskManager.getInstance().removeUnNotifyRecord(task.getTaskId());
                    // 活动任务领取奖励，不需要做后续流程，直接回调onPassed
                    if (task.isSfActivityTask()) {
                        LoadingDialog.release();
                        callback.onPassed(task);
                    } else {
                        new ExchangeProcessor(task, activity, taskType, callback).execute();
                    }
                }
            }));
        }
    }

    /**
     * Finishes a foreign game video task with a body-less post. Only 200, 201 or 202 continue to
     * the identity step, after the login countdown listener is registered. Every failure only
     * shows a toast and reports the reason, with no VideoFlowCallback, so the flow ends there.
     */
    private class ForeignGameFinishProcessor extends BaseVideoProcessor {
        ForeignGameFinishProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            if (!AccountManager.isLoggedIn()) {
                EventReporter.reportTaskReceiveFail("not_login");
                promptLogin(FreeVipFlowController.this, activity);
                return;
            }
            AccountApi.postTaskWithoutBody(task.getTaskId(), new NetCallback(activity) {
                @Override
                public void onNetworkError() {
                    ToastUtil.showStringResToast(R.string.video_free_accel_time_failure_toast);
                    DalvolinLog.info("DalvolinAcc", String.format("video processor foreign game fail taskId:%s, no network", task.getTaskId()));
                    EventReporter.reportTaskReceiveFail("request_task_finish_fail_no_network");
                }

                @Override
                protected void onEmptyResponse() {
                    ToastUtil.showStringResToast(R.string.video_free_accel_time_failure_toast);
                    DalvolinLog.info("DalvolinAcc", String.format("video processor foreign game fail taskId:%s", task.getTaskId()));
                    EventReporter.reportTaskReceiveFail("request_task_finish_fail");
                }

                @Override
                protected void onSuccess3(@NonNull Response2 response) {
                    DalvolinLog.info("DalvolinAcc", String.format("video processor foreign game finish taskId:%s, code:%s", task.getTaskId(), response.code));
                    switch (response.code) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_ACCEPTED:
                        case HttpURLConnection.HTTP_CREATED:
                            LoginCountdown.getInstance().registerListener();
                            new ForeignGameIdentifyProcessor(task, activity, taskType, callback).execute();
                            break;
                        default:
                            onInvalidCode(response.code);
                            break;
                    }
                }

                private void onInvalidCode(int rCode) {
                    ToastUtil.showStringResToast(R.string.video_free_accel_time_failure_toast);
                    DalvolinLog.info("DalvolinAcc", String.format("video processor foreign game fail taskId:%s, code:%s", task.getTaskId(), rCode));
                    EventReporter.reportTaskReceiveFail("request_task_finish_code_invalid_" + rCode);
                }
            });
        }
    }

    /**
     * Retry target after an exchange failure. It queries the coupon history with the current time
     * and 200. If the coupon shows up as created, ExchangeProcessor runs again. If it does not
     * show up, the flow ends with onCancel. Any other failure offers a retry of this lookup.
     */
    private class CouponHistoryProcessor extends BaseVideoProcessor {
        CouponHistoryProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            if (!AccountManager.isLoggedIn()) {
                promptLogin(FreeVipFlowController.this, activity);
                return;
            }
            AccountApi.queryCouponHistoryPage(System.currentTimeMillis(), 200, new CouponHistoryCallback(activity, task.getCouponId(), new ExchangeResultListener() {
                @Override
                public void onFailure(int errorCode) {
                    DalvolinLog.error("DalvolinUserTask", String.format("Request free vip coupon history fail code=%d", errorCode));
                    if (ERROR_EMPTY == errorCode) {
                        callback.onCancel();
                    } else {
                        handleVideoFailure(FreeVipFlowController.this, activity, CouponHistoryProcessor.this, task, errorCode, callback);
                    }
                }

                @Override
                public void onNetError() {
                    DalvolinLog.error("DalvolinUserTask", "Request free vip coupon history net error");
                    handleVideoFailure(FreeVipFlowController.this, activity, CouponHistoryProcessor.this, task, ERROR_NETWORK, callback);
                }

                @Override
                public void onSuccess() {
                    new ExchangeProcessor(task, activity, taskType, callback).execute();
                }
            }));
        }
    }

    /**
     * Refreshes authorization after a successful exchange, with results delivered through the
     * main-thread handler. Failure releases loading and offers a retry of this step. Success
     * releases loading and ends the flow with onPassed.
     */
    private class FreeVipIdentifyProcessor extends BaseVideoProcessor {
        FreeVipIdentifyProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            MainThreadHandler resultHandler = MainThreadHandler.getInstance();
            AuthDialogHelper.postAuthTask(new AuthDialogHelper.UnauthorizedDialogHandler(null, resultHandler) {
                @Override
                protected void handleFailure(boolean isNetError, int errorCode) {
                    DalvolinLog.error("DalvolinUserTask", "Request free vip identify error");
                    LoadingDialog.release();
                    handleVideoFailure(FreeVipFlowController.this, activity, FreeVipIdentifyProcessor.this, task, errorCode, callback);
                }

                @Override
                protected void showAfterWait() {
                    LoadingDialog.release();
                    callback.onPassed(task);
                }
            }, resultHandler);
        }
    }

    /**
     * Identity step for foreign game tasks. Success reloads the user task list before onPassed.
     * Failure is only reported and logged, with no callback.
     */
    private class ForeignGameIdentifyProcessor extends BaseVideoProcessor {
        ForeignGameIdentifyProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            MainThreadHandler resultHandler = MainThreadHandler.getInstance();
            AuthDialogHelper.postAuthTask(new AuthDialogHelper.UnauthorizedDialogHandler(null, resultHandler) {
                @Override
                protected void handleFailure(boolean isNetError, int errorCode) {
                    EventReporter.reportTaskReceiveFail(String.format("identify_fail_%s_%s", isNetError, errorCode));
                    DalvolinLog.error("DalvolinAcc", String.format("video processor foreign game identify error, isNetError:%s, errorCode:%s", isNetError, errorCode));
                }

                @Override
                protected void showAfterWait() {
                    UserTaskManager.getInstance().requestTasks();
                    callback.onPassed(task);
                    DalvolinLog.info("DalvolinAcc", "video processor foreign game identify success");
                }
            }, resultHandler);
        }
    }

    /**
     * The first step of every flow. The SF activity statistic records whether the user was logged
     * in when the button was tapped, after routing has already happened.
     */
    private class LoginThenWatchProcessor extends BaseVideoProcessor {
        LoginThenWatchProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            String loginStatus = "no";
            if (AccountManager.isLoggedIn()) {
                new PermissionCheckProcessor(task, activity, taskType, callback).execute();
                loginStatus = "yes";
                DalvolinLog.info("DalvolinAD", "video processor login");
            } else {
                promptLogin(FreeVipFlowController.this, activity);
            }
            if (task.isSfActivityTask()) {
                UmengStatistic.sendEventWithFormattedValue(activity, "click_chunjie_video_button", "login", loginStatus);
            }
        }
    }

    /**
     * Exchanges the task's coupon. A failure records a failed load, then offers a retry whose
     * confirmation runs CouponHistoryProcessor to check the history, not a repeat of the exchange.
     * Success moves on to the identity refresh.
     */
    private class ExchangeProcessor extends BaseVideoProcessor {
        ExchangeProcessor(@NonNull FreeVipTask task, @NonNull Activity activity, @NonNull VideoTaskType taskType, VideoFlowCallback callback) {
            super(task, activity, taskType, callback);
        }

        @Override
        public void execute() {
            if (!AccountManager.isLoggedIn()) {
                promptLogin(FreeVipFlowController.this, activity);
                return;
            }
            AccountApi.exchangeCoupon(task.getCouponId(), new ExchangeRequestCallback(null, new ExchangeResultListener() {
                @Override
                public void onFailure(int errorCode) {
                    DalvolinLog.error("DalvolinUserTask", String.format("Request free vip exchange fail code=%d", errorCode));
                    trackLoadingResult(FreeVipFlowController.this, activity, false);
                    handleVideoFailure(FreeVipFlowController.this, activity, new CouponHistoryProcessor(task, activity, taskType, callback), task, errorCode, callback);
                }

                @Override
                public void onNetError() {
                    DalvolinLog.error("DalvolinUserTask", "Request free vip exchange net error");
                    trackLoadingResult(FreeVipFlowController.this, activity, false);
                    handleVideoFailure(FreeVipFlowController.this, activity, new CouponHistoryProcessor(task, activity, taskType, callback), task, ERROR_NETWORK, callback);
                }

                @Override
                public void onSuccess() {
                    trackLoadingResult(FreeVipFlowController.this, activity, true);
                    new FreeVipIdentifyProcessor(task, activity, taskType, callback).execute();
                }
            }));
        }
    }

    /**
     * Loaded on the first call to getInstance, which creates the one controller lazily.
     */
    private static class SingletonHolder {
        private static final FreeVipFlowController INSTANCE = new FreeVipFlowController();

        static FreeVipFlowController getInstance() {
            return INSTANCE;
        }
    }
}
