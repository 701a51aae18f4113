/*
 * Shows the user's task list under a user-info header. A single request handler loads the tasks
 * and stores them in the shared UserTaskManager; when the manager reports a list change, the task
 * listener redraws the list from its current tasks. Task, identity and session listeners are
 * registered in onCreate and removed in onDestroy. Tapping a task may first show a mobile-data
 * warning, then opens an ad dialog whose callback reloads the list and shows the points earned.
 * The ad dialog is paused, resumed and restarted along with the activity, and share results are
 * forwarded to the Tencent and Weibo SDKs.
 */
package cn.valnetia.gamemaster.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdTaskCallback;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.task.bean.TaskBriefs;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.transparentdialog.TaskPointsDialog;
import cn.valnetia.gamemaster.service.ExchangeService;
import cn.valnetia.gamemaster.share.WeiboShareManager;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.DialogAd;
import cn.valnetia.gamemaster.ui.adapter.AdapterListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.TaskAdapter;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeCenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.UserInfoView;

import com.google.gson.JsonParseException;
import com.dalvolin.common.data.AccountData;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.InfoUtils;
import com.tencent.tauth.Tencent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务中心页面
 */
public class ActivityTaskCenter extends ActivityListRefreshBase<UserTaskManager.TaskRecord>
        implements TaskAdapter.TaskAdapterListener{

    /**
     * Reacts only to list changes: status changes are ignored, and each list change redraws the
     * whole list from the manager's current tasks rather than from the adapter's rows.
     */
    private UserTaskManager.TaskListener taskListener = new UserTaskManager.TaskListener() {
        @Override
        public void onStatusChanged(boolean isSuccess) {
        }

        @Override
        public void onTaskListChanged() {
            showData(UserTaskManager.getInstance().getAllTasks());
        }
    };

    /**
     * 个人信息-用户数据更新
     */
    private final Identify.IdentifyListener identifyListener = new Identify.IdentifyListener() {

        @Override
        public void onIdentifyChanged(Identify.IdentifyEvent event) {
            // Only the VIP part of the header is redrawn on identity changes; the rest of the user
            // info is set by refreshUserInfo.
            userInfoView.refreshVipInfo();
        }

    };

    /**
     * 个人信息-用户登录状态回调
     */
    private final AccountManager.AccountListener sessionListener = new AccountManager.AccountListener() {
        @Override
        public void onSessionChanged(UserSession session) {
            // A login or logout changes both the header and which tasks apply to the user, so the
            // header is redrawn and then a fresh task request is started.
            refreshUserInfo();
            refresh();
        }
    };

    /**
     * Receives the outcome of the ads shown by DialogAd. One instance is created lazily in
     * showTaskAd and reused for every later ad, so count starts from the count of the first task
     * tapped and grows by one with each reward after that.
     */
    private final class AdCallback implements AdTaskCallback {

        private int count;

        AdCallback(int initialCount) {
            this.count = initialCount;
        }

        @Override
        public void onFailed() {
            // Unused
        }

        @Override
        public void onRewarded(int points) {
            // 展示完毕，获取积分成功
            ++count;
            // The task list is reloaded before the points dialog is shown, so the rewarded task's
            // new state appears behind it.
            refresh();
            // 显示对话框
            TaskPointsDialog.showPointsAdded(ActivityTaskCenter.this, points);
        }

        @Override
        public void onErrorCode(int code) {
            // 返回 409 时刷新任务列表
            if (code == 409) {
                // Only code 409 triggers a reload; any other code leaves the list as it is.
                refresh();
            }
        }
    }

    /**
     * Ad dialog most recently opened by showTaskAd. It is null until the first task tap and is
     * kept after the dialog closes, which is why the lifecycle hooks check isShowing before
     * forwarding to it.
     */
    private DialogAd dialogAd;
    private AdCallback adCallback;

    /**
     * Request the base class runs to load the task list. sendRequest starts the network call with
     * the app's channel id, and parseResponse or onFailure write the outcome into UserTaskManager
     * rather than into the adapter.
     */
    public static final class TaskRefreshHandler
            extends ActivityListRefreshBase.ErrorRequest<UserTaskManager.TaskRecord> {

        public interface TaskLoadedListener {
            void onLoaded();
        }

        private TaskLoadedListener listener;

        /**
         * Passes null as the activity; the results still go to UserTaskManager and to the optional
         * TaskLoadedListener.
         */
        TaskRefreshHandler() {
            this(null);
        }

        TaskRefreshHandler(ActivityListRefreshBase<UserTaskManager.TaskRecord> activity) {
            super(activity);
        }

        public void setListener(TaskLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onFailure() {
            // A failed load keeps the last task list.
            UserTaskManager.getInstance().updateTasks(null);
        }

        @Override
        protected boolean sendRequest() {
            int channelId = InfoUtils.getChannelId(AppMain.getInstance());
            // Returns whatever ExchangeService reports about starting the request.
            return ExchangeService.requestTaskList(this, channelId);
        }

        @Override
        protected void parseResponse(@NonNull byte[] data) throws JSONException, JsonParseException {
            List<TaskBrief> listTask = null;
            try {
                // The bytes are decoded with the default charset (UTF-8 on Android), parsed as a
                // JSONObject and turned back into a string before deserializing, so malformed JSON
                // fails here with a JSONException.
                TaskBriefs taskBriefs = TaskBriefs.deSerialize(new JSONObject(new String(data)).toString());
                if (taskBriefs != null) {
                    listTask = taskBriefs.getTaskList();
                }
            } catch (JSONException e) {
                // The JSONException is logged and swallowed, leaving listTask null; the manager is
                // still updated with null and the listener is still notified.
                e.printStackTrace();
            }
            UserTaskManager.getInstance().updateTasks(listTask);
            // The field is copied to a local before the null check, so a setListener(null) in
            // between cannot null it between the check and the call.
            final TaskLoadedListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onLoaded();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.about_list_line_width));

        // Assigned before the identity and session listeners are registered below, since both
        // callbacks use this view.
        userInfoView = (UserInfoView) findViewById(R.id.view_user_info);
        TaskAdapter adapter = new TaskAdapter(this);
        setAdapter(adapter);
        adapter.setTaskListener(this);
        // 监听用户的任务更新
        UserTaskManager.getInstance().addListener(taskListener);
        // 监听用户登录信息变化
        Identify.getInstance().addListener(identifyListener);
        // 监听用户登录状态回调
        AccountManager.getInstance().addListener(sessionListener);
        // Reuses the layout's shared bottom button: it is relabelled to open the exchange center,
        // and each click is also reported to statistics.
        TextView button = (TextView) findViewById(R.id.text_button);
        button.setText(R.string.activity_task_center_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(getApplicationContext(), ActivityExchangeCenter.class);
                // Reported after navigation starts; the report reads the user's points at the
                // moment of the click.
                reportGiftClick();
            }
        });
    }

    /**
     * Reports the gift-button click with the total points as a string parameter, so 1200 points
     * becomes "1200". A logged-out user, or a logged-in user with no cached local info, is
     * reported with the label "nologin" instead.
     */
    private void reportGiftClick(){
        if (AccountManager.isLoggedIn()) {
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            if (userInfo != null) {
                Map<String,String> params = new HashMap<>();
                params.put("points", ""+userInfo.getTotalPoints());
                Statistic.reportEvent(this, Statistic.Event.PAGE_TASK_CLICK_GETGIFT,params);
            } else {
                Statistic.reportEvent(this,Statistic.Event.PAGE_TASK_CLICK_GETGIFT,"nologin");
            }
        } else {
            Statistic.reportEvent(this,Statistic.Event.PAGE_TASK_CLICK_GETGIFT,"nologin");
        }
    }

    /**
     * Header view showing login state and points. It is assigned in onCreate, and the identity and
     * session listeners rely on that having happened.
     */
    private UserInfoView userInfoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_center;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.list_refresh_empty_task;
    }

    @Override
    protected void setAdapter(@NonNull LoadMoreAdapter<UserTaskManager.TaskRecord> adapter) {
        // The footer is added before super.setAdapter, because older Android versions do not allow
        // ListView footers to be added after an adapter is set.
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.invaild_item_layout, null, false);
        getListView().addFooterView(view);
        super.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to both share SDKs, whatever its requestCode.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        WeiboShareManager.getInstance().handleResponse(this, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a dialog that is still showing is restarted; a dismissed one from an earlier tap is
        // left alone.
        if (isDialogAdShowing()) {
            dialogAd.restart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header and the list are reloaded on every resume, so points earned or tasks finished
        // elsewhere show up when the user returns.
        refreshUserInfo();
        if (isDialogAdShowing()) {
            dialogAd.resume(this);
        }
        refresh();
    }

    private void refreshUserInfo() {
        if (AccountManager.isLoggedIn()) {
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            if (userInfo != null) {
                userInfoView.setUserInfo(userInfo);
            }
        } else {
            userInfoView.setUserUnLogin(this);
        }
    }

    private boolean isDialogAdShowing() {
        // Reads the field once into a local, so the null check and the isShowing call use the same
        // dialog.
        DialogAd ad = dialogAd;
        return ad != null && ad.isShowing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isDialogAdShowing()) {
            dialogAd.pause(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeiboShareManager.getInstance().handleResponse(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消各项监听
        UserTaskManager.getInstance().removeListener(taskListener);
        Identify.getInstance().removeListener(identifyListener);
        AccountManager.getInstance().removeListener(sessionListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 检查任务列表是否需要更新
        LoadMoreAdapter<UserTaskManager.TaskRecord> adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        List<UserTaskManager.TaskRecord> taskBriefList = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); ++i) {
            UserTaskManager.TaskRecord record = adapter.getItem(i);
            taskBriefList.add(record);
        }
        if (TaskAdapter.needsUpdate(taskBriefList)) {
            showData(taskBriefList);
        }
    }

    @Override
    protected List<ErrorRequest<UserTaskManager.TaskRecord>> createRequests() {
        List<ErrorRequest<UserTaskManager.TaskRecord>> requests = new ArrayList<>();
        // The list has a single source: the task request bound to this activity.
        requests.add(new TaskRefreshHandler(this));
        return requests;
    }

    @Override
    protected List<AdapterRequest<UserTaskManager.TaskRecord>> createAdapterRequests() {
        // No adapter-level requests: tasks arrive only through the manager listener, never by
        // paging.
        return new ArrayList<>();
    }

    protected PtrHandler createPtrHandler() {
        return new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pull-to-refresh may start only when the list cannot scroll further up, that is,
                // when it is at its top.
                return !PtrDefaultHandler.canChildScrollUp(getListView());
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        };
    }

    @Override
    public void onTaskClick(String taskId, int count) {
        // 已连接网络但不是WIFI时先提示
        final NetworkMonitor info = NetworkMonitor.getInstance();
        // Only a connected, non-Wi-Fi network prompts first. With Wi-Fi, or with no connection at
        // all, the ad opens directly through showTaskAd.
        if (info.isConnected() && !info.isWifi()) {
            showNoWifiDialog(taskId, count);
            return;
        }
        showTaskAd(taskId, count);
    }

    private void showNoWifiDialog(final String taskId, final int count) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(R.string.no_wifi_dialog_title);
        commonDialog.setMessage(R.string.no_wifi_dialog_message);
        // Confirming continues down the same showTaskAd path as a Wi-Fi tap, with the same task id
        // and count.
        commonDialog.setPositiveButton(R.string.no_wifi_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTaskAd(taskId, count);
            }
        });


        commonDialog.setNegativeButton(R.string.no_wifi_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Touching outside cannot dismiss the dialog, so the user has to pick one of the two
        // buttons.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
    }

    private void showTaskAd(String taskId, int count) {
        // A null or empty task id cannot be passed to the ad, so a load-failure toast is shown
        // instead.
        if (TextUtils.isEmpty(taskId)) {
            UiUtils.showToast(R.string.task_load_fail);
            return;
        }

        // The session's access token is read without a null check, so this path assumes a user
        // session exists.
        AccountData.UserParams parameter = new AccountData.UserParams(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getUserSession().getAccessToken());
        if (adCallback == null) {
            adCallback = new AdCallback(count);
        }
        // The returned dialog replaces any earlier reference, so later lifecycle calls go to the
        // newest ad.
        dialogAd = DialogAd.show(this, "3197", parameter, taskId, adCallback);
    }

}
