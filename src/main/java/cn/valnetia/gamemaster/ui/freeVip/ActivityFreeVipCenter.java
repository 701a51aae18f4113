/*
 * Drives a pull-to-refresh task screen where a logged-in user watches reward video ads to complete
 * a task and then has its award coupon verified, exchanged or paid for. Each refresh round first
 * reports queued finished tasks to the server, then queries the task list, and tracks every
 * outstanding call in requestList until checkAllRequests sees them all answered and redraws the
 * list. A task click runs a chain of FreeVipAction subclasses, each of which checks one
 * precondition and then starts the next: login, ad permission, network, remaining videos, ad
 * display, claim, coupon check, exchange and payment. Server results reach the chain through
 * handleResult and ResultHandler, where a failed or cancelled step usually shows a retry dialog,
 * and declining that dialog resets videoAdWatched and reloads. The session and identify listeners
 * added in initData are removed in onDestroy.
 */
package cn.valnetia.gamemaster.ui.freeVip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.PayManager;
import cn.valnetia.gamemaster.ad.RewardVideoAdManager;
import cn.valnetia.gamemaster.bean.ExchangeRecord;
import cn.valnetia.gamemaster.bean.TaskBrief;
import cn.valnetia.gamemaster.bean.TaskBriefs;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.UserInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.ConfirmDialog;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.PurchaseDialog;
import cn.valnetia.gamemaster.dialog.RewardConfirmDialog;
import cn.valnetia.gamemaster.net.callback.BaseServiceCallback;
import cn.valnetia.gamemaster.net.callback.ServiceResponse;
import cn.valnetia.gamemaster.permission.PermissionCallback;
import cn.valnetia.gamemaster.service.ServiceClient;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.DateUtils;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityFAQDetailH5;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeHistory;
import cn.valnetia.gamemaster.ui.pullrefresh.PtrDalvolinFrameLayout;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.PayHelper;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.view.UserInfoViewNew;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.net.NetManager;
import com.dalvolin.common.utils.AppUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费VIP活动页
 */
public class ActivityFreeVipCenter extends ActivityBase implements View.OnClickListener, FreeVipTaskAdapter.TaskClickListener {

    /**
     * Local result codes, all negative, that are passed to handleResult alongside real server
     * response codes; CODE_CANCELED selects the onCancel branch there, and the other two reach
     * onError.
     */
    private static int CODE_CANCELED = -1;
    /**
     * Used when a server call fails or returns a response without data, even if that response
     * carried a success code.
     */
    private static int CODE_NET_ERROR = -2;
    /**
     * Produced by CouponCheckCallback when no matching created coupon record is found;
     * ExchangeAction's handler resets and reloads the page on this code instead of offering a
     * retry.
     */
    private static int CODE_NOT_EXCHANGED = -3;

    private UserInfoViewNew userInfoView;
    private PtrDalvolinFrameLayout refreshLayout;
    private View bannerView;
    private ListView taskListView;
    private View emptyView;
    private FreeVipTaskAdapter taskAdapter;
    /**
     * Set once an ad finishes, and cleared only by resetAndRefresh; while it is true, onResume
     * skips the automatic reload so that returning from the ad does not reset task progress
     * mid-flow.
     */
    private boolean videoAdWatched;
    /**
     * Becomes true on the first task click and is never cleared, so the back-click event reports
     * whether any task was tried during this visit.
     */
    private boolean taskClicked;
    /**
     * The single reward-progress dialog; WatchAdAction reuses the check on it to avoid stacking a
     * second one, and onDestroy dismisses it.
     */
    private RewardConfirmDialog confirmDialog;

    /**
     * Requests of the current refresh round, both pending and answered; it is cleared only when a
     * round that includes a task-list query has fully answered.
     */
    private List<RequestStatus> requestList = new ArrayList<>(5);

    private final UserSession.UserSessionListener userSessionListener = new UserSession.UserSessionListener() {
        @Override
        public void onChanged(UserInfo userInfo) {
            // Runs on every session change, so a logout switches the header to its logged-out
            // state and a login fills it in.
            onUserSessionChanged(userInfo);
        }
    };

    private final Identify.IdentifyListener identifyListener = new Identify.IdentifyListener() {
        @Override
        public void onResult(Identify.IdentifyResult identifyResult) {
            // The result itself is not read; any identify answer just reloads the header from the
            // current session.
            refreshUserInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_free_vip_center);

        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an ad, the flow continues through dialogs and server calls, and a reload here
        // would reset task states underneath it.
        if (!videoAdWatched) {
            autoRefreshTasks();
        }
    }

    @Override
    protected void onExit() {
        reportBackClick();
        super.onExit();
    }

    @Override
    public void onBackPressed() {
        reportBackClick();
        super.onBackPressed();
    }

    private void reportBackClick() {
        // Called from both onExit and onBackPressed, so each exit path records the event once.
        Map<String, String> eventParams = new HashMap<>(1);
        eventParams.put("clickTask", String.valueOf(taskClicked ? "true" : "false"));
        Statistic.record(this, Statistic.Event.FREEVIP_PAGE_BACK_CLICK, eventParams);
    }

    private void initViews() {
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.free_vip_center_bg_color), 0);
        ScreenUtils.setNavigationBarColor(this, getResources().getColor(R.color.free_vip_center_bg_color), 0);

        refreshLayout = (PtrDalvolinFrameLayout) findViewById(R.id.swipeRefresher);
        // Makes the pull distance needed to trigger a refresh 0.8 times the header height.
        refreshLayout.setRatioOfHeaderHeightToRefresh(0.8f);

        userInfoView = (UserInfoViewNew) findViewById(R.id.view_user_info);
        userInfoView.setCardBg(getResources().getColor(R.color.free_vip_center_bg_color));

        bannerView = findViewById(R.id.free_vip_center_banner);
        findViewById(R.id.free_vip_center_rules).setOnClickListener(this);

        taskListView = (ListView) findViewById(R.id.task_list);
        emptyView = findViewById(R.id.empty_layout);
        findViewById(R.id.free_vip_center_buy_vip_btn).setOnClickListener(this);
    }

    private void initData() {
        taskAdapter = new FreeVipTaskAdapter(this, this);
        // Shows the manager's cached items at once, before the first server refresh finishes.
        taskAdapter.setItems(FreeVipManager.getInstance().getItems());
        taskListView.setAdapter(taskAdapter);

        // Both listeners stay registered until onDestroy removes them.
        Identify.getInstance().addListener(identifyListener);
        UserSession.getInstance().addListener(userSessionListener);
    }

    private void autoRefreshTasks() {
        // The handler is installed again on every resume; setPtrHandler replaces the previous one.
        setupRefreshHandler();
        // The 100 ms delay posts the refresh after the current frame instead of starting it during
        // onResume.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100L);
    }

    private void setupRefreshHandler() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull clears local task states, sends queued finishes or the list query, and
                // also asks Identify for a fresh VIP status, which reaches refreshUserInfo through
                // identifyListener.
                FreeVipManager.getInstance().resetTaskStates();
                requestTasks();
                refreshVipStatus();
            }
        });
    }

    /**
     * Static so the request callbacks, which hold the activity only through a WeakReference, can
     * report back without keeping it alive; nothing happens if UiUtils reports the activity as
     * invalid.
     */
    private static void onRequestFinished(ActivityFreeVipCenter activity) {
        if (UiUtils.isActivityInvalid(activity)) {
            return;
        }
        activity.checkAllRequests();
    }

    // Waits until every request has responded; the list is refreshed once the task list query is among them.
    private void checkAllRequests() {
        // An empty list passes the loop with this still false, and that leads straight to a
        // task-list query.
        boolean needRefreshTaskList = false;
        for (RequestStatus status : requestList) {
            RequestState state = status.getState();
            // Any unanswered request ends the check; the last callback to arrive runs it again and
            // gets past this point.
            if (RequestState.NOT_RESPOND == state) {
                return;
            }
            if (RequestType.UPDATE_TASK_LIST == status.getType()) {
                needRefreshTaskList = true;
            }
        }
        if (needRefreshTaskList) {
            requestList.clear();
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            // The adapter reads FreeVipManager's items, which TaskListRequest has already
            // refreshed before it reported finishing.
            refreshTaskList();
        } else {
            // A round made only of finish-task requests chains the list query here; that query is
            // added to the same requestList, so its answer completes the round on the next check.
            requestTaskList();
        }
    }

    private void refreshTaskList() {
        List<FreeVipItem> items = FreeVipManager.getInstance().getItems();
        // When empty, the adapter is left with its old items but hidden, and only the empty view
        // shows.
        boolean isEmpty = items.isEmpty();

        UiUtils.setVisibility(emptyView, isEmpty ? View.VISIBLE : View.GONE);
        UiUtils.setVisibility(bannerView, isEmpty ? View.GONE : View.VISIBLE);
        UiUtils.setVisibility(taskListView, isEmpty ? View.GONE : View.VISIBLE);
        if (!isEmpty) {
            taskAdapter.setItems(items);
        }
    }

    private void requestTasks() {
        FreeVipManager.FreeVipTaskQueue taskQueue = FreeVipManager.getInstance().getTaskQueue();
        // Queued tasks are only sent for a logged-in user; otherwise the list is queried directly,
        // and the queue stays for a later round.
        if (AccountManager.isLoggedIn() && !taskQueue.isEmpty()) {
            // Each queued task gets its own FinishTaskRequest; the list query comes later from
            // checkAllRequests once all of them have answered.
            for (FreeVipManager.FreeVipTask task : taskQueue) {
                requestFinishTask(task);
            }
        } else {
            requestTaskList();
        }
    }

    void requestTaskList() {
        TaskListRequest request = new TaskListRequest(this);
        // Registered before the call is sent so checkAllRequests cannot miss it, even if the
        // callback arrives quickly.
        requestList.add(request);

        ServiceClient.queryTasks(request, AppUtils.getAppInfo(this));
    }

    private void requestFinishTask(@NonNull FreeVipManager.FreeVipTask task) {
        FinishTaskRequest request = new FinishTaskRequest(this, task);
        requestList.add(request);
        // The tag is built from the task number, while the claim in ClaimTaskAction builds its tag
        // from the video quantity.
        String taskTag = UserTaskManager.buildTaskTag("" + task.getTaskNo());
        ServiceClient.finishTask(task.getTaskId(), taskTag, request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final UserSession sess = UserSession.getInstance();
        // Syncs the header with the current session each time the page becomes visible, because
        // the listener only reports later changes.
        onUserSessionChanged(sess.getUserInfo());
    }

    private void onUserSessionChanged(UserInfo userInfo) {
        if (userInfo != null) {
            refreshUserInfo();
        } else {
            showUnLogin();
        }
    }

    private void refreshUserInfo() {
        final UserSession sess = UserSession.getInstance();
        UserInfo info = sess.getUserInfo();
        userInfoView.setUserInfo(info);
    }

    private void showUnLogin() {
        userInfoView.setUserUnLogin(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.free_vip_center_buy_vip_btn:
                openVipStore();
                break;
            case R.id.free_vip_center_rules:
                openRules();
                break;
        }
    }

    private void openRules() {
        Statistic.record(this, Statistic.Event.FREEVIP_PAGE_RULES_CLICK);
        ActivityWeb.startWebPageWithClass(this, Web.getUrlPrefix(this) + "page=faqdesc&item=QC11", ActivityFAQDetailH5.class, -100);
    }

    private void openVipStore() {
        UiUtils.startActivity(this, ActivityVip.class);
    }

    @Override
    public void onTaskItemClick(FreeVipItem task) {
        // A null item from the adapter is ignored and nothing is reported.
        if (task == null) {
            return;
        }
        reportTaskClick(task);
        startTask(task);
    }

    private void startTask(@NonNull FreeVipItem task) {
        taskClicked = true;
        // Entry point of the task chain; LoginCheckAction is the first check and passes control
        // onward only while each condition holds.
        new LoginCheckAction(task).execute();
    }

    private void showLoginRequired() {
        UiUtils.showToast(R.string.free_vip_center_login_first);
        // Releases any loading dialog, because this can be reached mid-flow from the exchange and
        // claim steps after loading was shown.
        LoadingDialog.release();
        LoginLauncher.launch(this);
    }

    private void showPurchaseDialog(@NonNull FreeVipItem task) {
        if (UiUtils.isActivityInvalid(this)) {
            return;
        }
        new PurchaseDialog(this, String.valueOf(task.getAward()), new PurchaseDialog.PurchaseCallback() {
            @Override
            public void onResult(boolean purchased) {
                // A purchase refreshes VIP status and opens the main screen with the pay-success
                // extra; a decline resets and reloads the page like the other declined dialogs.
                if (purchased) {
                    refreshVipStatus();
                    UiUtils.startActivity(ActivityFreeVipCenter.this, ActivityMain.class, "extra_pay_success_and_accelerate");
                } else {
                    resetAndRefresh();
                }
            }
        }).show();
    }

    private void handleResult(ResultHandler resultHandler, int code) {
        // With no handler, only the loading dialog is released and the result is dropped.
        if (resultHandler == null) {
            LoadingDialog.release();
            return;
        }
        // Success leaves the loading dialog showing, because the handler's next step keeps working
        // under it; every other branch releases it before notifying.
        if (FreeVipManager.isSuccessCode(code)) {
            resultHandler.onSuccess();
        } else if (code == CODE_CANCELED) {
            LoadingDialog.release();
            resultHandler.onCancel();
        } else {
            LoadingDialog.release();
            resultHandler.onError(code);
        }
    }

    /**
     * A retry prompt: confirming runs the same action again under a loading dialog, and declining
     * gives up and reloads the task list.
     */
    private void showRewardDialog(FreeVipAction rewardAction) {
        if (UiUtils.isActivityInvalid(this)) {
            return;
        }
        new ConfirmDialog(this, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    rewardAction.runWithLoading();
                } else {
                    resetAndRefresh();
                }
            }
        }).show();
    }

    /**
     * Clears videoAdWatched first so later resumes refresh again, then reloads at once.
     */
    private void resetAndRefresh() {
        videoAdWatched = false;
        autoRefreshTasks();
    }

    private void refreshVipStatus() {
        Identify.getInstance().request(new Identify.IdentifyRequest());
    }

    public static void reportVideoProgress(Context context, Statistic.Event event, int videoProgress, int videoCount) {
        // Clamps the count so the report never shows more watched than required; for example
        // progress 6 with count 5 is sent as "5/5".
        if (videoProgress > videoCount) {
            videoProgress = videoCount;
        }
        Map<String, String> eventParams = new HashMap<>(1);
        String progress = videoProgress + "/" + videoCount;
        eventParams.put("videoProgress", progress);
        Statistic.record(context, event, eventParams);
    }

    public static void reportTaskComplete(Context context, @NonNull FreeVipItem task) {
        Map<String, String> eventParams = new HashMap<>(4);
        eventParams.put("award", String.valueOf(task.getAward()));
        eventParams.put("videoQuantity", String.valueOf(task.getVideoQuantity()));
        eventParams.put("userStatus", getUserStatus());
        // This is read after WatchAdAction has reset the count, so the bucket reflects the value
        // left by resetFreeVipCompleteCount.
        int count = ConfigManager.getInstance().getFreeVipCompleteCount();
        String bucket = getCompleteTaskBucket(count);
        eventParams.put("completeTask", "" + bucket);
        Statistic.record(context, Statistic.Event.FREEVIP_PAGE_TASK_COMPLETE, eventParams);
    }

    /**
     * Groups counts for reporting: 4 or more gives ">= 4", 2 or 3 gives "2~3", and every lower
     * value, including 0 and negatives, gives "1".
     */
    private static String getCompleteTaskBucket(int count) {
        if (count >= 4) {
            return ">= 4";
        } else if (count >= 2) {
            return "2~3";
        } else {
            return "1";
        }
    }

    /**
     * Last step of the coupon flow, reached after CheckExchangeAction's verification succeeds.
     */
    private class PayAction extends FreeVipAction {

        PayAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            PayManager payManager = PayManager.getInstance();
            PayHelper.PayCallback payCallback = new PayHelper.PayCallback(null, payManager) {
                @Override
                protected void onCancelled() {
                    LoadingDialog.release();
                    showPurchaseDialog(task);
                }

                @Override
                protected void onResult(boolean succeed, int errorCode) {
                    LoadingDialog.release();
                    showRewardDialog(PayAction.this);
                }
            };
            PayHelper.pay(payCallback, payManager);
        }
    }

    /**
     * One step of the task chain, bound to one item; execute performs the step and usually builds
     * the next action itself, so the order of steps lives in these subclasses.
     */
    private abstract class FreeVipAction {
        @NonNull
        protected final FreeVipItem task;

        FreeVipAction(@NonNull FreeVipItem task) {
            this.task = task;
        }

        public abstract void execute();

        /**
         * Used by the retry dialog so that a repeated step shows loading before it runs; the
         * step's callbacks or handleResult release it.
         */
        void runWithLoading() {
            LoadingDialog.showLoading(ActivityFreeVipCenter.this);
            execute();
        }
    }

    /**
     * Receives the outcome that handleResult picks from a response code: success, cancellation, or
     * any other code for onError.
     */
    private interface ResultHandler {
        void onSuccess();
        void onError(int code);
        void onCancel();
    }

    /**
     * Turns the coupon-verify response into a handleResult call; a missing or empty body counts as
     * a network error whatever code it carries.
     */
    private class VerifyCallback extends BaseServiceCallback {

        private ResultHandler resultHandler;

        VerifyCallback(@Nullable Activity activity, ResultHandler handler) {
            super(activity);
            resultHandler = handler;
        }

        @Override
        protected void onSuccess(ServiceResponse response) {
            // An empty body fails even with a success code, so onSuccess is only reached when data
            // is present.
            if (response == null || response.data == null || response.data.length == 0) {
                handleResult(resultHandler, CODE_NET_ERROR);
                return;
            }
            handleResult(resultHandler, response.code);
        }

        @Override
        protected void onFailure() {
            handleResult(resultHandler, CODE_NET_ERROR);
        }

        @Override
        public void onCancel() {
            handleResult(resultHandler, CODE_CANCELED);
        }
    }

    /**
     * Verifies the task's coupon with the server: success moves on to payment, and any error or
     * cancel offers the exchange-record check as a retry.
     */
    private class CheckExchangeAction extends FreeVipAction {

        CheckExchangeAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            // Each server-backed step checks login again, because a retry from a dialog can run it
            // long after the first check.
            if (!AccountManager.isLoggedIn()) {
                showLoginRequired();
                return;
            }

            ServiceClient.verifyCoupon(task.getCouponId(), new VerifyCallback(null, new ResultHandler() {
                @Override
                public void onSuccess() {
                    // Records whether verification succeeded as the "getResult" parameter of the
                    // award-loading event.
                    reportAwardLoading(true);
                    new PayAction(task).execute();
                }

                @Override
                public void onError(int code) {
                    reportAwardLoading(false);
                    showRewardDialog(new ExchangeAction(task));
                }

                @Override
                public void onCancel() {
                    reportAwardLoading(false);
                    showRewardDialog(new ExchangeAction(task));
                }
            }));
        }
    }

    public void reportAwardLoading(boolean isSuccess) {
        Map<String, String> eventParams = new HashMap<>(1);
        eventParams.put("getResult", isSuccess ? "success" : "fail");
        Statistic.record(this, Statistic.Event.FREEVIP_PAGE_GETAWARD_LOADING, eventParams);
    }

    /**
     * Ensures the app holds what the reward-ad library needs before the network check runs.
     */
    private class PermissionAction extends FreeVipAction {

        /**
         * Per instance, and each click creates a new instance, so the denial toast shows at most
         * once per attempt even if several permissions are denied.
         */
        private boolean permissionErrorShown;

        PermissionAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            // If reward ads are unsupported, the click ends here without any message.
            if (!RewardVideoAdManager.isSupported()) {
                return;
            }

            final Activity activity = ActivityFreeVipCenter.this;

            if (RewardVideoAdManager.hasPermission(activity)) {
                startNetworkCheck(task);
                return;
            }

            RewardVideoAdManager.requestPermission(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startNetworkCheck(task);
                }

                @Override
                public void onDenied(String permission) {
                    if (!permissionErrorShown) {
                        UiUtils.showToast(getPermissionMessage(activity, permission));
                        permissionErrorShown = true;
                    }
                }
            });
        }

        /**
         * Maps a permission to its display-name string in two steps; both storage permissions
         * share one name.
         */
        private String getPermissionMessage(@NonNull Activity activity, String permission) {
            int permissionResId;
            int permissionNameResId;

            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    permissionResId = 1;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionResId = 2;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    permissionResId = 3;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    permissionResId = 0;
                    break;
                default:
                    permissionResId = -1;
                    break;
            }

            switch (permissionResId) {
                case 0:
                    permissionNameResId = R.string.dialog_privacy_statement_read_phone_state_permission_name;
                    break;
                case 1:
                case 2:
                    permissionNameResId = R.string.dialog_privacy_statement_storage_permission_name;
                    break;
                case 3:
                    permissionNameResId = R.string.dialog_privacy_statement_location_permission_name;
                    break;
                default:
                    permissionNameResId = -1;
                    break;
            }

            // An unknown permission keeps an empty name, so the formatted message is still shown,
            // with nothing filled in.
            String permissionName = "";
            if (permissionNameResId != -1) {
                permissionName = activity.getString(permissionNameResId);
            }

            String message = activity.getString(R.string.free_vip_center_need_permission);
            message = String.format(message, permissionName);
            return message;
        }

        private void startNetworkCheck(@NonNull FreeVipItem task) {
            new NetworkCheckAction(task).execute();
        }
    }

    /**
     * First link of the chain, run from startTask.
     */
    private class LoginCheckAction extends FreeVipAction {

        LoginCheckAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            if (AccountManager.isLoggedIn()) {
                new PermissionAction(task).execute();
            } else {
                showLoginRequired();
            }
        }
    }

    /**
     * Checks connectivity before loading an ad, and stops with a toast when offline.
     */
    private class NetworkCheckAction extends FreeVipAction {

        NetworkCheckAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            if (NetManager.getInstance().isConnected()) {
                new VideoAdCountAction(task).execute();
            } else {
                UiUtils.showToast(R.string.dialog_net_error_message);
            }
        }
    }

    /**
     * Only tasks with videos left can show an ad; otherwise the click ends with an unavailable
     * toast.
     */
    private class VideoAdCountAction extends FreeVipAction {

        VideoAdCountAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            if (task.getRemainingVideos() > 0) {
                new ShowVideoAdAction(task).execute();
            } else {
                UiUtils.showToast(R.string.free_vip_center_task_unavailable);
            }
        }
    }

    /**
     * Loads and shows one reward ad for the task under a loading dialog; each new ad, including
     * retries from the progress dialog, gets a new instance.
     */
    private class ShowVideoAdAction extends FreeVipAction {

        /**
         * Keeps the play event to one report per instance even if the ad library calls onAdShown
         * more than once.
         */
        private boolean adShown;

        ShowVideoAdAction(@NonNull final FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            LoadingDialog.showLoading(ActivityFreeVipCenter.this);
            showRewardAd(task);
        }

        private void showRewardAd(@NonNull final FreeVipItem task) {
            RewardVideoAdManager adManager = RewardVideoAdManager.getInstance();
            adManager.showAd(new WeakReference<Activity>(ActivityFreeVipCenter.this), RewardVideoAdManager.getAdCode(task.getAdId()), new RewardVideoAdManager.RewardAdCallback() {
                @Override
                public void onAdShown() {
                    if (!adShown) {
                        // Progress is reported as the video about to be watched; for example 2
                        // watched of 5 is sent as "3/5".
                        reportVideoProgress(ActivityFreeVipCenter.this, Statistic.Event.FREEVIP_PAGE_VIDEOAD_PLAY,
                                task.getVideoProgress() + 1, task.getVideoQuantity());
                        adShown = true;
                    }
                }

                @Override
                public void onAdFinished(boolean isRewarded) {
                    // Set before anything else so that the resume after the ad does not trigger an
                    // automatic reload.
                    videoAdWatched = true;
                    dismissConfirmDialog();
                    // Only a rewarded ending adds progress, but WatchAdAction runs either way and
                    // shows the current progress again.
                    if (isRewarded) {
                        task.recordVideoWatched();
                    }
                    new WatchAdAction(task).execute();
                }

                @Override
                public void onAdClosed() {
                    // Closing only releases loading; the flow continues through onAdFinished.
                    LoadingDialog.release();
                }

                @Override
                public void onAdError(int code, String msg) {
                    LoadingDialog.release();
                    UiUtils.showToast(R.string.free_vip_center_reward_video_unavailable);
                }
            });
        }

        private void dismissConfirmDialog() {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        }
    }

    /**
     * Decides what follows an ad: show the progress dialog while the task is not yet claimable, or
     * report completion and claim it.
     */
    private class WatchAdAction extends FreeVipAction {

        WatchAdAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            if (!task.isClaimable()) {
                if (UiUtils.isActivityInvalid(ActivityFreeVipCenter.this)) {
                    return;
                }
                // One progress dialog at a time; a second ad ending while one is open does not add
                // another.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    return;
                }
                confirmDialog = new RewardConfirmDialog(ActivityFreeVipCenter.this,
                        task.getVideoProgress(), task.getRequiredCount(),
                        task.getAward(), new RewardConfirmDialog.RewardConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming starts the next ad at once, with the same network check used
                        // at the start of the chain.
                        confirmDialog.confirm();
                        if (NetManager.getInstance().isConnected()) {
                            new ShowVideoAdAction(task).execute();
                        } else {
                            UiUtils.showToast(R.string.dialog_net_error_message);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only marks the task; no reload is triggered here.
                        task.markCancelled();
                    }
                });
                confirmDialog.show();
                return;
            }
            // The count is reset before reportTaskComplete reads it, so this order decides the
            // bucket that gets reported.
            ConfigManager.getInstance().resetFreeVipCompleteCount();
            reportTaskComplete(ActivityFreeVipCenter.this, task);
            LoadingDialog.showLoading(ActivityFreeVipCenter.this);
            // Progress is stored locally with the current time before the claim, so it is already
            // recorded if the claim call fails.
            FreeVipManager.getInstance().recordProgress(task.getId(), task.getCouponId(),
                    task.getVideoQuantity(), System.currentTimeMillis());
            new ClaimTaskAction(task).execute();
        }
    }

    /**
     * Same mapping as VerifyCallback, used for the claim call.
     */
    private class ClaimCallback extends BaseServiceCallback {

        private ResultHandler resultHandler;

        ClaimCallback(@Nullable Activity activity, ResultHandler handler) {
            super(activity);
            resultHandler = handler;
        }

        @Override
        protected void onSuccess(ServiceResponse response) {
            if (response == null || response.data == null || response.data.length == 0) {
                handleResult(resultHandler, CODE_NET_ERROR);
                return;
            }
            handleResult(resultHandler, response.code);
        }

        @Override
        protected void onFailure() {
            handleResult(resultHandler, CODE_NET_ERROR);
        }

        @Override
        public void onCancel() {
            handleResult(resultHandler, CODE_CANCELED);
        }
    }

    /**
     * Checks the exchange history for a created record of this coupon and reports
     * CODE_NOT_EXCHANGED when there is none.
     */
    private class CouponCheckCallback extends BaseServiceCallback {

        private String couponId;
        private ResultHandler resultHandler;

        CouponCheckCallback(@Nullable Activity activity, @NonNull String coupondId, ResultHandler handler) {
            super(activity);
            couponId = coupondId;
            resultHandler = handler;
        }

        @Override
        protected void onSuccess(ServiceResponse response) {
            if (response == null || response.data == null || response.data.length == 0) {
                handleResult(resultHandler, CODE_NET_ERROR);
                return;
            }
            // A non-success code is passed through unchanged, so it reaches onError, or onCancel
            // if it equals CODE_CANCELED.
            if (!FreeVipManager.isSuccessCode(response.code)) {
                handleResult(resultHandler, response.code);
                return;
            }
            List<ExchangeRecord> records = ActivityExchangeHistory.parseRecords(response.data);
            if (records != null && !records.isEmpty()) {
                ExchangeRecord currentRecord = null;
                for (ExchangeRecord record : records) {
                    // Only a record in the created status whose coupon id equals this task's
                    // counts; the first match ends the search.
                    if (ExchangeRecord.COUPON_CREATE_STATUS == record.getCouponStatus() && couponId.equals(record.getCouponId())) {
                        currentRecord = record;
                        break;
                    }
                }
                // When a record is found, response.code is already a success code here, so
                // handleResult calls onSuccess.
                handleResult(resultHandler, currentRecord == null ? CODE_NOT_EXCHANGED : response.code);
                return;
            }
            handleResult(resultHandler, CODE_NOT_EXCHANGED);
        }

        @Override
        protected void onFailure() {
            handleResult(resultHandler, CODE_NET_ERROR);
        }

        @Override
        public void onCancel() {
            handleResult(resultHandler, CODE_CANCELED);
        }
    }

    /**
     * Recovery step reached when coupon verification fails: it checks the exchange history and, if
     * the coupon was created, verifies it again.
     */
    private class ExchangeAction extends FreeVipAction {

        ExchangeAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            if (!AccountManager.isLoggedIn()) {
                showLoginRequired();
                return;
            }
            ServiceClient.queryExchangeRecords(System.currentTimeMillis(), 200,
                    new CouponCheckCallback(ActivityFreeVipCenter.this, task.getCouponId(), new ResultHandler() {
                        @Override
                        public void onSuccess() {
                            new CheckExchangeAction(task).execute();
                        }

                        @Override
                        public void onError(int code) {
                            // No created coupon means nothing can be recovered, so the page resets
                            // and reloads instead of asking to retry.
                            if (CODE_NOT_EXCHANGED == code) {
                                resetAndRefresh();
                                return;
                            }
                            showRewardDialog(ExchangeAction.this);
                        }

                        @Override
                        public void onCancel() {
                            showRewardDialog(ExchangeAction.this);
                        }
                    }));
        }
    }

    /**
     * Reports the finished task to the server, then marks it completed locally and starts the
     * coupon verification.
     */
    private class ClaimTaskAction extends FreeVipAction {

        ClaimTaskAction(@NonNull FreeVipItem task) {
            super(task);
        }

        @Override
        public void execute() {
            if (!AccountManager.isLoggedIn()) {
                showLoginRequired();
                return;
            }
            ServiceClient.finishTask(task.getId(), UserTaskManager.buildTaskTag("" + task.getVideoQuantity()),
                    new ClaimCallback(null, new ResultHandler() {
                        @Override
                        public void onSuccess() {
                            FreeVipManager.getInstance().markCompleted(task.getId());
                            new CheckExchangeAction(task).execute();
                        }

                        @Override
                        public void onError(int code) {
                            // Errors and cancels both offer to repeat the claim.
                            showRewardDialog(ClaimTaskAction.this);
                        }

                        @Override
                        public void onCancel() {
                            showRewardDialog(ClaimTaskAction.this);
                        }
                    }));
        }
    }

    /**
     * FinishTaskRequest reports FINISH_UN_NOTIFY_TASK and TaskListRequest reports
     * UPDATE_TASK_LIST; checkAllRequests looks for the second to decide whether a round can end.
     */
    private enum RequestType {
        FINISH_UN_NOTIFY_TASK,
        UPDATE_TASK_LIST
    }

    /**
     * Both request classes start at NOT_RESPOND and leave it on their first callback;
     * checkAllRequests only tests for NOT_RESPOND.
     */
    private enum RequestState {
        NOT_START,
        NOT_RESPOND,
        SUCCEED,
        NET_ERROR,
        SERVER_ERROR
    }

    private interface RequestStatus {
        RequestState getState();
        RequestType getType();
    }

    /**
     * Callback for one queued finish call that holds the activity weakly; it records its state and
     * then lets the activity check the round.
     */
    private static class FinishTaskRequest extends BaseServiceCallback implements RequestStatus {

        @NonNull
        private WeakReference<ActivityFreeVipCenter> activityRef;
        @NonNull
        private final FreeVipManager.FreeVipTask task;
        private RequestState state;

        FinishTaskRequest(ActivityFreeVipCenter activity, @NonNull FreeVipManager.FreeVipTask task) {
            super(activity);
            activityRef = new WeakReference<>(activity);
            this.task = task;
            state = RequestState.NOT_RESPOND;
        }

        @Override
        protected void onSuccess(ServiceResponse response) {
            // The task is marked completed only on a success code, yet any answer counts as
            // SUCCEED so the round is not blocked.
            if (FreeVipManager.isSuccessCode(response.code)) {
                FreeVipManager.getInstance().markCompleted(task.getTaskId());
            }
            state = RequestState.SUCCEED;
            onRequestFinished(activityRef.get());
        }

        @Override
        protected void onFailure() {
            super.onFailure();
            // onFailure maps to SERVER_ERROR and onCancel to NET_ERROR; both count as answered.
            state = RequestState.SERVER_ERROR;
            onRequestFinished(activityRef.get());
        }

        @Override
        public void onCancel() {
            super.onCancel();
            state = RequestState.NET_ERROR;
            onRequestFinished(activityRef.get());
        }

        @Override
        public RequestState getState() {
            return state;
        }

        @Override
        public RequestType getType() {
            return RequestType.FINISH_UN_NOTIFY_TASK;
        }
    }

    private static class TaskListRequest extends BaseServiceCallback implements RequestStatus {

        @NonNull
        private WeakReference<ActivityFreeVipCenter> activityRef;
        private RequestState state;

        TaskListRequest(ActivityFreeVipCenter activity) {
            super(activity);
            activityRef = new WeakReference<>(activity);
            state = RequestState.NOT_RESPOND;
        }

        @Override
        protected void onSuccess(ServiceResponse response) {
            // Set first so every exit from this method leaves the request answered.
            state = RequestState.SUCCEED;
            // A non-success code or an empty body keeps the previous task data and only reports
            // finishing.
            if (!FreeVipManager.isSuccessCode(response.code)) {
                onRequestFinished(activityRef.get());
                return;
            }
            if (response.data == null || response.data.length == 0) {
                onRequestFinished(activityRef.get());
                return;
            }

            List<TaskBrief> tasks = null;
            try {
                // The bytes are decoded with the platform default charset, parsed as JSON, turned
                // back into text, and deserialized; a parse error leaves tasks null.
                JSONObject object = new JSONObject(new String(response.data));
                TaskBriefs taskBriefs = TaskBriefs.deSerialize(object.toString());
                if (taskBriefs != null) {
                    tasks = taskBriefs.getTaskList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing gave null, and still marks the data as loaded from the
            // server.
            updateTaskList(tasks, true);
            // Listeners of FreeVipManager are notified before the activity checks the round and
            // redraws the list.
            FreeVipManager.getInstance().notifyChanged();
            onRequestFinished(activityRef.get());
        }

        @Override
        protected void onFailure() {
            super.onFailure();
            // On failure or cancel the task manager receives null and the data is marked as not
            // loaded from the server.
            updateTaskList(null, false);
            state = RequestState.SERVER_ERROR;
            onRequestFinished(activityRef.get());
        }

        @Override
        public void onCancel() {
            super.onCancel();
            updateTaskList(null, false);
            state = RequestState.NET_ERROR;
            onRequestFinished(activityRef.get());
        }

        /**
         * Both managers are updated together so the task data and the loaded-from-server flag stay
         * in step.
         */
        private void updateTaskList(List<TaskBrief> tasks, boolean isLoadFromServer) {
            UserTaskManager.getInstance().updateTasks(tasks);
            FreeVipManager.getInstance().setLoadedFromServer(isLoadFromServer);
        }

        @Override
        public RequestState getState() {
            return state;
        }

        @Override
        public RequestType getType() {
            return RequestType.UPDATE_TASK_LIST;
        }
    }

    /**
     * Buckets the time left on the VIP expiry for reporting, using whole days cut toward zero.
     */
    @NonNull
    public static String getVipStatusText() {
        if (!AccountManager.isLoggedIn()) {
            return "not login";
        }
        final String vipExpireTime = Identify.getVipExpireTime();
        // Logged in without an expiry time counts as plain "login".
        if (TextUtils.isEmpty(vipExpireTime)) {
            return "login";
        }

        final long expireTime = DateUtils.parseTime(vipExpireTime, "yyyy-MM-dd HH:mm:ss");
        final long now = System.currentTimeMillis();
        long milliSec = expireTime - now;
        final long oneDay = 1000L * 60 * 60 * 24;
        // Integer division truncates toward zero: 36 hours left gives 1 ("3>vip>1"), 7.5 days
        // gives 7 ("7>vip>3"), 5 hours past expiry gives 0 with a negative remainder
        // ("expired<1"), and 30 hours past gives -1 ("expired>1").
        long days = milliSec / oneDay;

        if (days > 7) {
            return "vip>7";
        } else if (days > 3) {
            return "7>vip>3";
        } else if (days >= 1) {
            return "3>vip>1";
        } else if (days == 0 && milliSec >= 0) {
            return "vip<1";
        } else if (days == 0 && milliSec < 0) {
            return "expired<1";
        } else {
            return "expired>1";
        }
    }

    @NonNull
    public static String getUserStatus() {
        String userStatus;
        if (AccountManager.isLoggedIn()) {
            // Logged-in users are split by Identify's VIP flag; logged-out users report "not
            // login".
            userStatus = Identify.isVip() ? "vip" : "not vip";
        } else {
            userStatus = "not login";
        }
        return userStatus;
    }

    /**
     * Sent before the task chain starts, so every click is recorded even when a later check stops
     * it.
     */
    public void reportTaskClick(@NonNull FreeVipItem task) {
        Map<String, String> eventParams = new HashMap<>(4);
        eventParams.put("award", String.valueOf(task.getAward()));
        eventParams.put("videoQuantity", String.valueOf(task.getVideoQuantity()));
        eventParams.put("VIPStatus", String.valueOf(getVipStatusText()));
        eventParams.put("userStatus", String.valueOf(getUserStatus()));
        Statistic.record(this, Statistic.Event.FREEVIP_PAGE_TASK_CLICK, eventParams);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // Matches the registrations in initData so the singletons stop calling back into this
        // activity.
        Identify.getInstance().removeListener(identifyListener);
        UserSession.getInstance().removeListener(userSessionListener);
        super.onDestroy();
    }
}
