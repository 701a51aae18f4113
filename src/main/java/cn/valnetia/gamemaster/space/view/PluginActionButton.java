/*
 * Shows one plugin's download, update, install or uninstall action as a single compound view whose
 * look follows the status of the bound SpacePluginDownloadTask. Callers call bind, which records
 * the task, the current activity and a callback, draws the button and, for download or update
 * statuses, registers a DownloadObserver with the download registry. The observer receives
 * downloader events and posts progress and finish notifications for its own task. It forwards UI
 * changes to the button only while the button still shows the same package. Taps go through
 * handleActionClick or uninstall, and the button is redrawn from the task's status by
 * updateButton.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Group;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.NotificationDialog;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.spaceplugin.DownloadListStore;
import cn.valnetia.gamemaster.download.spaceplugin.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadManager;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadState;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadTask;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginInstallLauncher;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginResDownloader;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import com.brisario.viewcommon.utils.ToastUtil;

/**
 * @desc 插件的单个下载按钮
 */
public class PluginActionButton extends LinearLayout {
    /**
     * Plain label shown for every status outside the progress phase; updateButton rewrites its
     * text, background, colour and click listener on each call.
     */
    private TextView actionText;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Toggled as one unit so the bar and its percentage text appear and disappear together; it is
     * visible only for DOWNLOADING and UPDATING.
     */
    private Group progressGroup;
    /**
     * Taken from ActivityBase at bind time, not from the view's context; used to start installs,
     * fire download events and report tasks.
     */
    private Activity activity;
    /**
     * Task currently shown; observers compare its package name with their own to decide whether
     * they may still change this view.
     */
    private SpacePluginDownloadTask task;
    /**
     * May be null; it is invoked only after an uninstall.
     */
    private ActionCallback callback;

    public PluginActionButton(Context context) {
        this(context, null);
    }

    public PluginActionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the layout is inflated once whichever constructor is
     * used.
     */
    public PluginActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as parent attaches the layout's children directly to this
        // LinearLayout, so the lookups below find the views just added.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_plugin_action_button, this);
        // 底部下载按钮样式
        actionText = root.findViewById(R.id.tv_action_btn);
        /// 下载进度View
        progressBar = root.findViewById(R.id.pb_download_progress);
        progressText = root.findViewById(R.id.tv_download_button_progress);
        progressGroup = root.findViewById(R.id.group_download_progress);
    }

    /** 更新按钮展示 */
    private void updateButton(@NonNull SpacePluginDownloadTask task) {
        // 按钮默认白色字体，另外有按钮文字要设置成别的颜色再设置回来
        actionText.setTextColor(Color.WHITE);
        // The white reset above is needed because the UNZIPPING and IN_INSTALL case sets a yellow
        // text colour that would otherwise stay for later statuses. Each case sets visibility,
        // background, text and listener together, replacing lambdas from the previous call that
        // captured the task passed in then. Statuses with no case, such as the two verifying
        // states set by onVerifying, leave the views as the previous call left them apart from the
        // colour reset.
        switch (task.getDownloadStatus()) {
            case DOWNLOADING:
            case UPDATING:
                // 隐藏文字按钮，显示进度，设置进度条点击
                progressGroup.setVisibility(VISIBLE);
                actionText.setVisibility(GONE);
                // A tap on the bar while active goes to runPluginStates, not handleActionClick.
                progressBar.setOnClickListener(this::onStartClick);
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD:
                // 隐藏进度按钮，显示文字，设置点击下载
                progressGroup.setVisibility(GONE);
                actionText.setVisibility(VISIBLE);
                actionText.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                // DOWNLOAD reads as a first download, DOWNLOAD_PAUSE as continue; the update case
                // below uses the same split.
                int txtId = task.getDownloadStatus() == GameInfo.GameDownloadState.DOWNLOAD ? R.string.action_button_download : R.string.action_button_continue_download;
                actionText.setText(txtId);
                actionText.setOnClickListener(v -> onDownloadClick(task, v));
                break;
            case UPDATE_PAUSE:
            case UPDATE:
                // 隐藏进度按钮，显示文字，设置点击更新
                progressGroup.setVisibility(GONE);
                actionText.setBackgroundResource(R.drawable.shape_f5c355_void_16);
                actionText.setVisibility(VISIBLE);
                txtId = task.getDownloadStatus() == GameInfo.GameDownloadState.UPDATE ? R.string.action_button_update : R.string.action_button_continue_update;
                actionText.setText(txtId);
                actionText.setOnClickListener(v -> onUpdateClick(task, v));
                break;
            case UNZIPPING:
            case IN_INSTALL:
                // 隐藏进度按钮，显示文字，设置不点击
                progressGroup.setVisibility(GONE);
                actionText.setVisibility(VISIBLE);
                actionText.setTextColor(UiUtils.getColorById(R.color.color_F5C355));
                actionText.setBackgroundResource(R.drawable.shape_void_f5c355_16);
                actionText.setText(R.string.action_button_in_install);
                // Clearing the listener makes the label inert while unzipping or installing.
                actionText.setOnClickListener(null);
                break;
            case INSTALL:
                // 隐藏进度按钮，显示文字，设置点击安装
                progressGroup.setVisibility(GONE);
                actionText.setVisibility(VISIBLE);
                actionText.setText(R.string.action_button_install);
                actionText.setBackgroundResource(R.drawable.shape_f5c355_void_16);
                actionText.setOnClickListener(v -> onInstallClick(task, v));
                break;
            case INSTALLED:
                // 隐藏进度按钮，显示文字，设置点击卸载
                progressGroup.setVisibility(GONE);
                actionText.setVisibility(VISIBLE);
                actionText.setBackgroundResource(R.drawable.shape_ff5454_void_25);
                actionText.setText(R.string.action_button_uninstall);
                actionText.setOnClickListener(v -> onUninstallClick(task, v));
        }
    }

    /**
     * Update, download and install taps all share handleActionClick, which chooses by the task's
     * status at tap time.
     */
    private void onUpdateClick(SpacePluginDownloadTask task, View v) {
        handleActionClick(activity, task);
    }

    private void onDownloadClick(SpacePluginDownloadTask task, View v) {
        handleActionClick(activity, task);
    }

    private void onInstallClick(SpacePluginDownloadTask task, View v) {
        handleActionClick(activity, task);
    }

    /**
     * Uninstall does not go through handleActionClick and acts at once.
     */
    private void onUninstallClick(SpacePluginDownloadTask task, View v) {
        uninstall(task);
    }

    /** 点击按钮，会调用插件的 state ，修改状态 */
    private void runPluginStates() {
        // Does nothing before bind. The task is handed a new SpacePluginDownloadState with the
        // stored activity, and the button is then redrawn from whatever status the task holds
        // afterwards.
        if (task == null) return;
        task.runStates(new SpacePluginDownloadState(), activity);
        updateButton(task);
    }

    /** 下载、安装等操作的回调 */
    private class DownloadObserver implements DownloadCallback {
        /**
         * The observer keeps the task it was created with and uses it for notifications. The calls
         * it forwards to the button are made only while the button is still bound to the same
         * plugin.
         */
        private final SpacePluginDownloadTask task;
        private String speed;

        public DownloadObserver(SpacePluginDownloadTask task) {
            this.task = task;
        }

        /** 按钮是否仍绑定本插件 */
        private boolean isBound() {
            // After the view is rebound to another plugin, a stale observer stops changing it.
            // TextUtils.equals treats two null package names as equal; a null button task always
            // counts as unbound.
            return PluginActionButton.this.task != null && TextUtils.equals(task.getPackageName(), PluginActionButton.this.task.getPackageName());
        }

        @Override
        public void onDownloadStart() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver onDownloadStart");
            if (isBound()) PluginActionButton.this.onDownloadStart();
        }

        /**
         * Ignored; the button reacts only to the other callbacks.
         */
        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onProgressUpdate(long currentSize, long totalSize) {
            // Integer percentage guarded against a non-positive total; for example 512 of 2048
            // bytes gives 51200 / 2048 = 25. The notification is posted for this observer's task
            // even if the button has moved on, with the last speed received, which is null until
            // onSpeedChanged first runs.
            int percent = (int) (totalSize > 0 ? currentSize * 100 / totalSize : 0);
            /// 设置下载进度通知消息
            DownloadNotificationManager.getInstance().showDownloadProgress(task, percent, speed, DownloadNotificationManager.TYPE_BACKUP);
            /// 更新下载进度
            if (isBound()) PluginActionButton.this.updateProgress(currentSize, totalSize, percent);
        }

        @Override
        public void onSpeedChanged(String speed) {
            // The speed stays set and goes into every later progress notification until the next
            // speed replaces it.
            this.speed = speed;
        }

        /**
         * The error code alone selects the reaction: network errors only redraw, an unzip failure
         * toasts and falls back to INSTALL, a general exception toasts, pauses and redraws,
         * checksum and missing-file codes only toast, and any other code is ignored.
         */
        @Override
        public void showDialog(@StringRes int sourceTitleId, @StringRes int sourceMsgId, int errorCode, boolean cancelable) {
            SpaceDialogHelper.logDebug(String.format("PluginActionButton DownloadObserver showErrorDialog errorCode:%s", errorCode));
            switch (errorCode) {
                case SpacePluginResDownloader.NET_ERROR_SOCKET:
                case SpacePluginResDownloader.NET_ERROR_PROTOCOL:
                case SpacePluginResDownloader.NET_ERROR_SSL:
                case SpacePluginResDownloader.NET_ERROR_TIMEOUT:
                    if (isBound()) onDownloadCanceled();
                    break;
                case SpacePluginResDownloader.EVENT_UNZIP_FAILED:
                    // The message resource receives the game name as its first format argument and
                    // the error code as its second.
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, sourceMsgId), task.getGameName(), errorCode));
                    // onAuthFailed also removes the notification before moving the status to
                    // INSTALL.
                    if (isBound()) onAuthFailed();
                    break;

                case SpacePluginResDownloader.ERROR_EXCEPTION:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, sourceMsgId), task.getGameName(), errorCode));
                    // Pausing goes through the manager whether or not a button is still bound to
                    // this plugin; only the redraw depends on isBound.
                    SpacePluginDownloadManager.pauseStatus(task);
                    if (isBound()) onDownloadCanceled();
                    break;

                case SpacePluginResDownloader.EVENT_MD5_MISMATCH:
                case SpacePluginResDownloader.STATUS_FILE_MISSING:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, sourceMsgId), task.getGameName(), errorCode));
                    break;

                default:
                    break;

            }
        }

        @Override
        public void onVerifyFile() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver onVerifyFile");
            if (isBound()) PluginActionButton.this.onVerifying();
        }

        @Override
        public void onVerifyFileResult(boolean isOkay) {
            SpaceDialogHelper.logDebug(String.format("PluginActionButton ApkDownloadObserver onVerifyFileResult:%s", isOkay));
            if (isBound()) PluginActionButton.this.onVerifyResult(isOkay);
        }

        @Override
        public void onUnzipFile() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver unZipAndCopyFile");
            if (isBound()) PluginActionButton.this.onUnzipping();
        }

        @Override
        public void onApksReady() {
            // Unlike onDownloadFinished, the switch to unzipping and the task report happen only
            // while the stored activity is not gone; the finish notice is shown either way.
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver installApksWithUiChange");
            /// 显示下载完成的通知消息
            DownloadNotificationManager.getInstance().showFinishNotice(task, DownloadNotificationManager.TYPE_BACKUP);
            if (!UiUtils.isActivityGone(activity)) {
                if (isBound()) PluginActionButton.this.onUnzipping();
                TaskReporterFactory.report(activity, 4);
            }

        }

        @Override
        public void onDownloadFinished() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver onInstall");
            DownloadNotificationManager.getInstance().showFinishNotice(task, DownloadNotificationManager.TYPE_BACKUP);
            // Reports with the same argument as onApksReady but without checking whether the
            // activity is gone.
            TaskReporterFactory.report(activity, 4);
        }

        @Override
        public void onDownloadFailed() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver updateUI");
            if (isBound()) {
                // cancelNotice posts the preparing notice only if the task is still DOWNLOADING or
                // UPDATING; the button is then redrawn from the task's current status.
                PluginActionButton.this.cancelNotice();
                PluginActionButton.this.updateButton(task);
            }
        }

        @Override
        public void cancelDownload() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver cancelDownload");
            // The notification is removed even when the button shows another plugin; only the
            // redraw is conditional.
            DownloadNotificationManager.getInstance().removeNotice(task, DownloadNotificationManager.TYPE_BACKUP);
            if (isBound()) onCancelDownload();
        }

        @Override
        public void onSuccess() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver cancellingDownload");
            DownloadNotificationManager.getInstance().removeNotice(task, DownloadNotificationManager.TYPE_BACKUP);
            if (isBound()) refreshButton();
        }

        @Override
        public void pauseDownload() {
            SpaceDialogHelper.logDebug("PluginActionButton ApkDownloadObserver pauseDownload");
            if (isBound()) PluginActionButton.this.onPauseDownload();
        }
    }

    /** 切换为解压中状态 */
    public void onUnzipping() {
        // Public so callers outside the observer can move the bound task to UNZIPPING, which
        // updateButton shows as the inert in-install label. Does nothing before bind.
        if (task == null) return;
        task.setDownloadStatus(GameInfo.GameDownloadState.UNZIPPING);
        updateButton(task);
    }

    /** 点击进度条 */
    private void onStartClick(View view) {
        runPluginStates();
    }

    /** 下载开始 */
    private void onDownloadStart() {
        if (task == null) return;
        // If the status is already DOWNLOADING or UPDATING, this posts the preparing notice ahead
        // of the first progress event.
        cancelNotice();
        updateButton(task);
        //show notification dialog when user start download
        NotificationDialog.checkAndShow(activity);
    }

    /** 刷新下载进度 */
    private void updateProgress(long currentSize, long totalSize, int percent) {
        //预热的时候除数不能为0
        if (totalSize == 0f) {
            // Only the bar is reset here; the percentage text keeps its previous value.
            progressBar.setProgress(0);
            return;
        }
        progressText.setText(String.format("%s%s", percent, "%"));
        // The bar is recomputed from the sizes instead of using percent; for a positive total both
        // truncate alike, e.g. 300 of 900 gives 33.
        int progress = (int) (100 * currentSize / totalSize);
        progressBar.setProgress(progress);
    }

    /** 移除下载通知消息 */
    private void cancelNotice() {
        if (task == null) return;
        GameInfo.GameDownloadState downloadState = task.getDownloadStatus();
        // Rather than removing anything, this posts the preparing notice, and only for the two
        // active statuses; every other status leaves notifications untouched.
        if (downloadState == GameInfo.GameDownloadState.DOWNLOADING || downloadState == GameInfo.GameDownloadState.UPDATING) {
            DownloadNotificationManager.getInstance().showPreparingNotice(task, DownloadNotificationManager.TYPE_BACKUP);
        }
    }

    /** 下载已取消 */
    private void onCancelDownload() {
        // The observer's cancelDownload has already removed the notification, so this only logs
        // and redraws, while onDownloadCanceled below removes it itself.
        if (task == null) return;
        SpaceDialogHelper.logDebug(String.format("PluginActionButton onDownloaderCanceled=%s", task.getDownloadStatus()));
        updateButton(task);
    }

    /** 下载取消了 */
    private void onDownloadCanceled() {
        if (task == null) return;
        DownloadNotificationManager.getInstance().removeNotice(task, DownloadNotificationManager.TYPE_BACKUP);
        updateButton(task);
    }

    /** 暂停下载 */
    private void onPauseDownload() {
        // The task's status is not changed here, so the paused look depends on the status already
        // set on the task.
        if (task == null) return;
        DownloadNotificationManager.getInstance().removeNotice(task, DownloadNotificationManager.TYPE_BACKUP);
        SpaceDialogHelper.logDebug(String.format("PluginActionButton onDownloaderCanceled=%s", task.getDownloadStatus()));
        updateButton(task);
    }

    /** 刷新按钮 */
    private void refreshButton() {
        if (task == null) return;
        updateButton(task);
    }

    /** 出错后切换为待安装状态 */
    private void onAuthFailed() {
        // Reached for unzip failures; forcing INSTALL makes the label offer installation again
        // instead of a new download.
        if (task == null) return;
        DownloadNotificationManager.getInstance().removeNotice(task, DownloadNotificationManager.TYPE_BACKUP);
        task.setDownloadStatus(GameInfo.GameDownloadState.INSTALL);
        updateButton(task);
    }

    private void onVerifyResult(boolean isOkay) {
        SpaceDialogHelper.logDebug(String.format("PluginActionButton setVerifyFileResult=%s", isOkay));
        if (task == null) return;
        if (isOkay) {
            // A passing check moves to INSTALL, which updateButton shows as the install label.
            task.setDownloadStatus(GameInfo.GameDownloadState.INSTALL);
        } else {
            // Only DOWNLOAD_VERIFYING maps back to DOWNLOAD; every other status, UPDATE_VERIFYING
            // included, becomes UPDATE. For example, a check failing after onVerifying turned
            // DOWNLOADING into DOWNLOAD_VERIFYING returns to DOWNLOAD.
            GameInfo.GameDownloadState preState = task.getDownloadStatus();
            // 校验失败，回到下载或更新状态
            task.setDownloadStatus(preState == GameInfo.GameDownloadState.DOWNLOAD_VERIFYING ? GameInfo.GameDownloadState.DOWNLOAD : GameInfo.GameDownloadState.UPDATE);
            // After a failed check the package is also dropped from DownloadListStore.
            DownloadListStore.remove(task.getPackageName());
        }
        updateButton(task);
    }

    /** 替换进度监听 */
    private void bindDownloader(@Nullable SpacePluginDownloadTask task, @NonNull String copyDownloadKey) {
        if (task == null) return;
        GameInfo.GameDownloadState downloadState = task.getDownloadStatus();
        // Only these six download or update statuses get a new observer; unzipping, installing,
        // installed and verifying tasks get none here and keep whatever the registry already holds
        // for the key.
        if (downloadState == GameInfo.GameDownloadState.DOWNLOADING || downloadState == GameInfo.GameDownloadState.UPDATING
                || downloadState == GameInfo.GameDownloadState.DOWNLOAD_PAUSE || downloadState == GameInfo.GameDownloadState.UPDATE_PAUSE
                || downloadState == GameInfo.GameDownloadState.DOWNLOAD || downloadState == GameInfo.GameDownloadState.UPDATE) {
            // 绑定下载监听
            DownloadObserver downloadObserver = new DownloadObserver(task);
            DownloadTaskRegistry.replaceTask(copyDownloadKey, downloadObserver);
        }
        // Runs for every status: an existing downloader for the package is registered again and
        // asked for its progress at once.
        SpacePluginResDownloader downloader = SpacePluginDownloadManager.getDownloader(task.getPackageName());
        if (downloader != null) {
            SpacePluginDownloadManager.registerDownloader(task.getPackageName(), downloader);
            /// 立即刷新一次下载进度
            downloader.refreshProgress();
        }
    }

    /** 切换为校验中状态 */
    private void onVerifying() {
        if (task == null) return;
        GameInfo.GameDownloadState preState = task.getDownloadStatus();
        // UPDATING becomes UPDATE_VERIFYING; any other status, DOWNLOADING included, becomes
        // DOWNLOAD_VERIFYING. updateButton has no case for either, so the views keep their
        // previous look.
        task.setDownloadStatus(preState == GameInfo.GameDownloadState.UPDATING ? GameInfo.GameDownloadState.UPDATE_VERIFYING : GameInfo.GameDownloadState.DOWNLOAD_VERIFYING);
        SpaceDialogHelper.logDebug(String.format("PluginActionButton setVerifyingFile preStatus:%s, after:%s", preState, task.getDownloadStatus()));
        updateButton(task);
    }

    /** 卸载 */
    private void uninstall(@NonNull SpacePluginDownloadTask task) {
        // Uses the task captured by the click lambda, not the field. After the sandbox uninstall
        // the status is reset to DOWNLOAD locally, and the callback, if set, is notified only
        // after the redraw.
        SpaceSandboxHelper.uninstallGame(task.getPackageName());
        task.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD);
        updateButton(task);
        if (callback != null) {
            callback.onAction();
        }
    }

    private void handleActionClick(Activity activity, @NonNull SpacePluginDownloadTask task) {
        // An INSTALL task starts installation directly and records no click event; any other
        // status reports the click and fires the download event. The stored activity must be
        // non-null here, because its class name is read.
        if (task.getDownloadStatus() == GameInfo.GameDownloadState.INSTALL) {
            SpacePluginInstallLauncher.startInstall(activity, task);
        } else {
            reportClick(task);
            DownloadHelper.setPluginDownloadEvent(activity, task);
            NotificationDialog.setActivityName(activity.getLocalClassName());
        }
    }

    /** 神策埋点 */
    private void reportClick(SpacePluginDownloadTask pluginDownloadTask) {
        String action = null;
        // Paused and fresh states share one action value; for any other status action stays null
        // and the event is still sent with it.
        switch (pluginDownloadTask.getDownloadStatus()) {
            case UPDATE:
            case UPDATE_PAUSE:
                action = "update";
                break;
            case DOWNLOAD:
            case DOWNLOAD_PAUSE:
                action = "download";
                break;
            default:
                break;
        }
        SensorsStatistic.trackEventWithParams("app_plugins_download_click", "plugins_name", pluginDownloadTask.getPluginName(), "action", action);
    }

    /** 由包名生成监听标签 */
    @NonNull
    public String getDownloadKey(@Nullable SpacePluginDownloadTask task) {
        // An absent task yields the empty key.
        if (task == null) {
            return "";
        }
        // For a package p this gives p|0|PluginActionButton; the key depends only on the package
        // name, so every button bound to the same plugin builds the same key.
        return task.getPackageName() + "|0|PluginActionButton";
    }

    //---------------------------public---------------------------------

    public void bind(SpacePluginDownloadTask task, ActionCallback callback) {
        // The task must be non-null, since updateButton reads its status before bindDownloader's
        // null check. The field is set first because observers created below test isBound against
        // it; the activity is whichever one ActivityBase reports as current at this moment.
        this.task = task;
        this.activity = ActivityBase.getCurrentActivity();
        this.callback = callback;
        updateButton(task);
        bindDownloader(task, getDownloadKey(task));
    }


    /**
     * Notified only by uninstall, after the button has been redrawn.
     */
    public interface ActionCallback {
        void onAction();
    }
}
