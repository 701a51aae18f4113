/*
 * Drives a game's action button through its accelerate, import, download, update, verify and
 * install states, switching between a clickable state pill, an "accelerating" Lottie animation and
 * a download progress bar. bindGame stores the game data and retags the view, which drops the
 * previous binding's download listener. It then registers a DownloadObserver under the new tag and
 * calls updateButtonState to pick the visuals. Downloader callbacks arrive on DownloadObserver,
 * change displayGame's SpaceGameStatus in place and re-render through renderState. Taps go through
 * ActionClickListener, which dispatches on an action string to the ActionListener, the importer,
 * the details screen, login or the download helpers. setActivityAndListener must be called before
 * taps that need an activity or listener.
 */
package cn.valnetia.gamemaster.space.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Group;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.dialog.NotificationDialog;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.spacegame.DownloadRegistry;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloader;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloaderManager;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameIdleState;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameInstallHelper;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameImporter;
import cn.valnetia.gamemaster.space.SpaceGameStatusManager;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo.SpaceGameStatus;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.brisario.viewcommon.utils.ToastUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import android.text.TextUtils;
import com.dalvolin.common.utils.RegionUtils;

/**
 * 空间游戏的操作按钮
 */
public class SpaceActionButton extends LinearLayout {
    /**
     * Action strings carried by ActionClickListener and handed to ActionListener. The first six
     * choose what a tap does; IMPORT_SUCCESS, IMPORT_FAIL and IMPORTING are only reported through
     * onButtonStateChanged while an import runs.
     */
    public static final String START_ACCEL = "start_accel";
    public static final String TO_ACCEL_DETAIL = "to_accel_detail";
    public static final String START_IMPORT = "start_import";
    public static final String DOWNLOAD_GAME = "download_game";
    public static final String NOT_INSTALL = "not_install";
    public static final String NOT_INSTALLED_UNLOGIN = "not_installed_unlogin";
    public static final String IMPORT_SUCCESS = "import_success";
    public static final String IMPORT_FAIL = "import_fail";
    public static final String IMPORTING = "importing";
    /**
     * Set only by setActivityAndListener and may stay null. Paths that open screens or start
     * downloads check it with ViewUtil.isActivityDestroyed first.
     */
    @Nullable
    private Activity activity;
    @Nullable
    private ActionListener listener;
    @Nullable
    private SpaceGameInfo spaceGameInfo;
    /**
     * Taken from spaceGameInfo in bindGame. When it reports acceleration running, that state wins
     * over every other state in updateButtonState.
     */
    @Nullable
    private GameIconInfo gameIconInfo;
    /**
     * Download callbacks overwrite this object's SpaceGameStatus in place and then re-render, so
     * the button always shows whatever status this object holds.
     */
    @Nullable
    private DisplayGame displayGame;
    /**
     * Forwarded to the importer and to every download event report, and also forms the last
     * segment of the view tag.
     */
    private String source;

    /**
     * The pill used for every textual state; its click listener is replaced or cleared on each
     * render.
     */
    private RelativeLayout stateContainer;
    private TextView stateText;

    private ViewGroup accelContainer;
    private LottieAnimationView accelLottie;

    /**
     * downloadGroup shows or hides the progress bar and the percentage text together. It is
     * visible only for DOWNLOADING and UPDATING.
     */
    private ProgressBar downloadProgress;
    private TextView downloadNumText;
    private Group downloadGroup;

    public SpaceActionButton(Context context) {
        this(context, null);
    }

    public SpaceActionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the layout is inflated exactly once whichever
     * constructor the framework uses.
     */
    public SpaceActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Checks states in a fixed order and the first match returns: accelerating, installed,
     * importing, importable, downloadable, otherwise not installed. For example, a game that is
     * both INSTALLED and accelerating shows the animation, not the accelerate pill.
     */
    public void updateButtonState() {
        SpaceDialogHelper.logInfoIf(String.format("setButtonState SpaceGameInfo = %s", spaceGameInfo), false);
        stateContainer.setVisibility(VISIBLE);
        // A recycled view may still be playing the accel animation from its previous item, so the
        // animation is stopped and rewound before any branch runs.
        resetProgressViews();

        // 游戏正在被加速
        if (gameIconInfo != null && gameIconInfo.isAccelRunning()) {
            stateContainer.setVisibility(GONE);
            accelContainer.setVisibility(VISIBLE);
            downloadGroup.setVisibility(GONE);

            accelContainer.setOnClickListener(new ActionClickListener(TO_ACCEL_DETAIL));

            // resetProgressViews has just cancelled the animation and set its progress to 0, so
            // playback restarts from the first frame.
            accelLottie.playAnimation();
            return;
        }
        // 游戏已经安装，可以加速
        if (spaceGameInfo != null && SpaceGameStatus.INSTALLED == spaceGameInfo.getSpaceGameStatus()) {
            stateContainer.setVisibility(VISIBLE);
            accelContainer.setVisibility(GONE);
            downloadGroup.setVisibility(GONE);

            stateText.setText(R.string.action_button_acc);
            // Colour and drawable are set explicitly because a recycled view may still carry the
            // brown "not installed" styling from the last branch.
            stateText.setTextColor(0xffffffff);
            stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            stateContainer.setBackgroundResource(R.drawable.selector_00d176_void_25);

            stateContainer.setOnClickListener(new ActionClickListener(START_ACCEL));

            return;
        }

        // 游戏正在导入
        if (spaceGameInfo != null && SpaceGameStatus.IMPORTING == spaceGameInfo.getSpaceGameStatus()) {
            stateContainer.setVisibility(VISIBLE);
            accelContainer.setVisibility(GONE);
            downloadGroup.setVisibility(GONE);

            stateText.setText(R.string.action_button_importing);
            stateText.setTextColor(0xffffffff);
            stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            stateContainer.setBackgroundResource(R.drawable.shape_f66801_void_25);

            // A null listener makes taps do nothing while an import is in progress.
            stateContainer.setOnClickListener(null);
            return;
        }
        // 游戏可以导入
        if (spaceGameInfo != null && SpaceGameStatus.IMPORTABLE == spaceGameInfo.getSpaceGameStatus()) {
            stateContainer.setVisibility(View.VISIBLE);
            accelContainer.setVisibility(GONE);
            downloadGroup.setVisibility(GONE);

            stateText.setText(R.string.action_button_importable);
            stateText.setTextColor(0xffffffff);
            stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            stateContainer.setBackgroundResource(R.drawable.shape_f66801_void_25);

            stateContainer.setOnClickListener(new ActionClickListener(START_IMPORT));
            return;
        }

        // 游戏可下载
        if (displayGame != null && SpaceGameStatusManager.isDownloadable(displayGame)) {
            // Downloadable games are rendered from their SpaceGameStatus by renderState, which
            // also picks the click action.
            renderState(displayGame);
        } else {
            stateContainer.setVisibility(VISIBLE);
            accelContainer.setVisibility(GONE);
            downloadGroup.setVisibility(GONE);

            stateText.setText(R.string.game_details_uninstall);
            stateText.setTextColor(UiUtils.getColorById(R.color.color_917853));
            Drawable drawable = UiUtils.getDrawableById(null, R.drawable.game_details_install_icon_brown);
            stateText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            stateContainer.setBackgroundResource(R.drawable.shape_5e4714_void_25);

            // Login is read once, at render time, and baked into the click action. A user who logs
            // in afterwards keeps the "unlogin" action until updateButtonState runs again.
            boolean isLoggedIn = AccountManager.isLoggedIn();
            stateContainer.setOnClickListener(new ActionClickListener(isLoggedIn ? NOT_INSTALL : NOT_INSTALLED_UNLOGIN));
        }
    }

    /**
     * The button's own visuals are not changed here. Import progress is reported only to the
     * listener as IMPORTING, then IMPORT_SUCCESS or IMPORT_FAIL, each posted to the main thread
     * through MainThreadHandler. If the listener is null, these reports are dropped.
     */
    private void startImport() {
        SpaceGameImporter.importGame(activity, spaceGameInfo, source, new SpaceGameImporter.ImportCallback() {
            private void showImportingState() {
                if (listener != null) {
                    listener.onButtonStateChanged(IMPORTING);
                }
            }

            private void showImportResultState(boolean result) {
                if (listener != null) {
                    listener.onButtonStateChanged(result ? IMPORT_SUCCESS : IMPORT_FAIL);
                }
            }

            @Override
            public void onImportStart() {
                MainThreadHandler.getInstance().post(this::showImportingState);
            }

            @Override
            public void onResult(final boolean result) {
                SpaceDialogHelper.logDebug(String.format("import game onResult:%s", result));
                // A failed import also raises a toast before the failure is posted to the
                // listener.
                if (!result) {
                    ToastUtil.showStringResToast(R.string.space_import_failed);
                }
                MainThreadHandler.getInstance().post(() -> showImportResultState(result));
            }
        });
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated views become children of this LinearLayout, and
        // the findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.layout_space_action_button, this, true);

        stateContainer = findViewById(R.id.space_state_container);
        stateText = findViewById(R.id.space_state_tv);

        accelContainer = findViewById(R.id.space_acceling_container);
        accelLottie = findViewById(R.id.space_acceling_lottie);
        // The Lottie animation loads its images from this assets folder.
        accelLottie.setImageAssetsFolder("game_details_accel_anim/");

        downloadProgress = findViewById(R.id.space_download_progress);
        downloadNumText = findViewById(R.id.tv_space_download_num);

        downloadGroup = findViewById(R.id.group_space_download_progress);
    }


    /**
     * Tapping the progress bar during a download or update passes through applyGameState, which
     * puts the game into SpaceGameIdleState and re-renders.
     */
    private void onDownloadingClick(View view) {
        applyGameState();
    }

    private void onUpdatingClick(View view) {
        applyGameState();
    }

    private void reloadGame() {
        if (displayGame == null) {
            return;
        }
        renderState(displayGame);
    }

    /**
     * The status is not changed here. The backup notification is removed and the button is redrawn
     * from whatever status the downloader left.
     */
    private void onDownloadError() {
        if (displayGame == null) {
            return;
        }
        DownloadNotificationManager.getInstance().removeNotice(displayGame, DownloadNotificationManager.TYPE_BACKUP);
        SpaceDialogHelper.logDebug(String.format("onDownloadError = %s", displayGame.getSpaceGameStatus()));

        renderState(displayGame);
    }

    private void onPauseDownload() {
        if (displayGame == null) {
            return;
        }
        DownloadNotificationManager.getInstance().removeNotice(displayGame, DownloadNotificationManager.TYPE_BACKUP);
        SpaceDialogHelper.logDebug(String.format("setPauseDownload = %s", displayGame.getSpaceGameStatus()));
        renderState(displayGame);
    }

    private void onDownloaderCancelled() {
        if (displayGame == null) {
            return;
        }
        SpaceDialogHelper.logDebug(String.format("onDownloaderCanceled=%s", displayGame.getSpaceGameStatus()));
        renderState(displayGame);
    }

    /**
     * Only shows a "preparing" notice if the status is already DOWNLOADING or UPDATING, then
     * redraws. After that it lets NotificationDialog.checkAndShow run against a live activity and
     * reports the start event.
     */
    private void onDownloadStarted() {
        if (displayGame == null) {
            return;
        }
        stopRunningDownload();
        renderState(displayGame);
        if (!ViewUtil.isActivityDestroyed(activity)) {
            NotificationDialog.checkAndShow(activity);
        }
        // 打点
        EventReporter.reportDownloadEvent("app_download_start", displayGame, source, false, "");
    }

    /**
     * The text shows the progress passed in, while the bar uses its own current * 100 / max in
     * long arithmetic, so multi-gigabyte sizes don't overflow before the int cast. For example,
     * current 512 and max 2048 give a bar value of 25. When max is 0, the bar is reset to 0 and
     * the text keeps its previous value.
     */
    private void updateProgress(long current, long max, int progress) {
        if (max == 0) {
            downloadProgress.setProgress(0);
        } else {
            downloadNumText.setText(String.format("%s%s", progress, "%"));
            int percent = (int) ((current * 100) / max);
            downloadProgress.setProgress(percent);
        }
    }

    /**
     * Putting the status back to INSTALL makes the button offer "install" again; a tap then goes
     * to SpaceGameInstallHelper.installIfNeeded instead of downloading.
     */
    private void onInstallFailed() {
        if (displayGame == null) {
            return;
        }
        DownloadNotificationManager.getInstance().removeNotice(displayGame, DownloadNotificationManager.TYPE_BACKUP);
        // 设置为安装状态
        displayGame.setSpaceGameStatus(SpaceGameStatus.INSTALL);
        renderState(displayGame);
        EventReporter.reportDownloadEvent("app_download_install_result", displayGame, source, false, "decompress_failed");
    }

    /**
     * 校验文件结束
     */
    private void onVerifyResult(final boolean result) {
        SpaceDialogHelper.logDebug(String.format("setVerifyFileResult=%s", result));

        if (displayGame == null) {
            return;
        }
        //verify file success, will show installing state
        if (result) {
            displayGame.setSpaceGameStatus(SpaceGameStatus.IN_INSTALL);
        } else {
            final SpaceGameStatus preStatus = displayGame.getSpaceGameStatus();
            SpaceGameStatus status = preStatus == SpaceGameStatus.DOWNLOAD_VERIFYING ?
                    SpaceGameStatus.DOWNLOAD : SpaceGameStatus.UPDATE;
            displayGame.setSpaceGameStatus(status);

            // 校验失败，不保留下载记录
            DownloadRecorder.remove(displayGame.getPackageName());
            EventReporter.reportDownloadEvent("app_download_install_result", displayGame, source, false,
                    "verify_failed");
        }
        renderState(displayGame);
    }

    /**
     * UPDATING becomes UPDATE_VERIFYING; every other prior status, DOWNLOADING included, becomes
     * DOWNLOAD_VERIFYING. renderState draws both as the non-clickable installing label.
     */
    private void onVerifying() {
        if (displayGame == null) {
            return;
        }
        final SpaceGameStatus preStatus = displayGame.getSpaceGameStatus();

        SpaceGameStatus status = preStatus == SpaceGameStatus.UPDATING ?
                SpaceGameStatus.UPDATE_VERIFYING : SpaceGameStatus.DOWNLOAD_VERIFYING;
        displayGame.setSpaceGameStatus(status);
        SpaceDialogHelper.logDebug(String.format("setVerifyingFile preStatus:%s, after:%s",
                preStatus, displayGame.getGameStatus()));
        renderState(displayGame);
    }

    /**
     * setSpaceGameState is handed the activity, so this does nothing without a live activity or a
     * bound game.
     */
    private void applyGameState() {
        if (displayGame == null || ViewUtil.isActivityDestroyed(activity)) {
            return;
        }

        displayGame.setSpaceGameState(new SpaceGameIdleState(), activity);
        renderState(displayGame);
    }

    /**
     * Only the accel animation is reset here. Each branch of updateButtonState and renderState
     * sets the pill and the download group itself.
     */
    private void resetProgressViews() {
        accelContainer.setVisibility(GONE);
        accelLottie.cancelAnimation();
        accelLottie.setProgress(0);
    }

    /**
     * Runs only for games with a valid download URL. For download, update, pause or waiting
     * statuses, a DownloadObserver is stored in DownloadRegistry under this view's tag.
     * Independently of the status, an active downloader for the package is re-registered and asked
     * to refresh its progress.
     */
    private void cancelDownloadTasks(@Nullable DisplayGame displayGame, @NonNull String tag) {
        if (displayGame == null) {
            return;
        }
        // 只对可下载的游戏处理下载进度监听
        if (SpaceGameStatusManager.hasValidDownloadUrl(displayGame)) {
            final SpaceGameInfo.SpaceGameStatus spaceGameStatus = displayGame.getSpaceGameStatus();
            // 处于下载相关状态时，注册下载观察者
            if (spaceGameStatus == SpaceGameStatus.DOWNLOADING ||
                    spaceGameStatus == SpaceGameStatus.UPDATING ||
                    spaceGameStatus == SpaceGameStatus.DOWNLOAD_PAUSE ||
                    spaceGameStatus == SpaceGameStatus.UPDATE_PAUSE ||
                    spaceGameStatus == SpaceGameStatus.WAITING_DOWNLOAD ||
                    spaceGameStatus == SpaceGameStatus.WAITING_UPDATE ||
                    spaceGameStatus == SpaceGameStatus.DOWNLOAD ||
                    spaceGameStatus == SpaceGameStatus.UPDATE) {
                DownloadRegistry.putTask(tag, new DownloadObserver(displayGame));
            }
            final SpaceGameDownloader spaceGameDownloader = SpaceGameDownloaderManager.getActiveDownloader(displayGame.getPackageName());
            if (spaceGameDownloader != null) {
                SpaceGameDownloaderManager.registerDownloader(displayGame.getPackageName(), spaceGameDownloader);
                spaceGameDownloader.refreshProgress();
            }
        }
    }

    /**
     * Only DOWNLOADING and UPDATING trigger the preparing notice; for any other status, nothing
     * happens.
     */
    private void stopRunningDownload() {
        if (displayGame == null) {
            return;
        }
        SpaceGameInfo.SpaceGameStatus spaceGameStatus = displayGame.getSpaceGameStatus();
        if (spaceGameStatus == SpaceGameStatus.DOWNLOADING ||
                spaceGameStatus == SpaceGameStatus.UPDATING) {
            DownloadNotificationManager.getInstance().showPreparingNotice(displayGame, DownloadNotificationManager.TYPE_BACKUP);
        }
    }

    /**
     * Text colour starts as white and the accel animation is hidden. Only the installing and
     * waiting cases override the colour. The compound drawable is cleared after the switch for
     * every status, which removes the brown install icon set by the not-installed branch.
     */
    private void renderState(@NonNull DisplayGame displayGame) {
        stateText.setTextColor(Color.WHITE);
        SpaceDialogHelper.logDebug(String.format("SpaceActionButton game = %s,  dealWithActionBtnState state = %s", displayGame.getGameName(), displayGame.getSpaceGameStatus().name()));
        accelContainer.setVisibility(GONE);
        switch (displayGame.getSpaceGameStatus()) {
            // During an active download or update, the pill is hidden and only the progress bar is
            // tappable.
            case DOWNLOADING:
                stateContainer.setVisibility(GONE);
                downloadGroup.setVisibility(VISIBLE);
                downloadProgress.setOnClickListener(this::onDownloadingClick);
                break;
            case UPDATING:
                stateContainer.setVisibility(GONE);
                downloadGroup.setVisibility(VISIBLE);
                downloadProgress.setOnClickListener(this::onUpdatingClick);
                break;
            // The pause, DOWNLOAD, UPDATE and INSTALL cases all use the DOWNLOAD_GAME action;
            // startDownloadTask itself tells INSTALL apart from a download.
            case DOWNLOAD_PAUSE:
                stateContainer.setVisibility(VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(R.string.main_game_continue_download);
                stateContainer.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                stateContainer.setOnClickListener(new ActionClickListener(DOWNLOAD_GAME));
                break;
            case UPDATE_PAUSE:
                stateContainer.setVisibility(View.VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(R.string.main_game_continue_update);
                stateContainer.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                stateContainer.setOnClickListener(new ActionClickListener(DOWNLOAD_GAME));
                break;
            case DOWNLOAD:
                stateContainer.setVisibility(VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(UiUtils.getStringById(null, R.string.action_button_download));
                stateContainer.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                stateContainer.setOnClickListener(new ActionClickListener(DOWNLOAD_GAME));
                break;
            case UPDATE:
                stateContainer.setVisibility(View.VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(UiUtils.getStringById(null, R.string.action_button_update));
                stateContainer.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                stateContainer.setOnClickListener(new ActionClickListener(DOWNLOAD_GAME));
                break;
            case INSTALL:
                stateContainer.setVisibility(View.VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(R.string.action_button_install);
                stateContainer.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                stateContainer.setOnClickListener(new ActionClickListener(DOWNLOAD_GAME));
                break;
            // Verifying, unzipping and installing share one non-clickable "installing" label.
            case DOWNLOAD_VERIFYING:
            case UPDATE_VERIFYING:
            case UNZIPING:
            case IN_INSTALL:
                stateContainer.setVisibility(View.VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(R.string.game_details_installing);
                stateText.setTextColor(UiUtils.getColorById(R.color.color_F5C355));
                stateContainer.setBackgroundResource(R.drawable.shape_void_f5c355_16);
                stateContainer.setOnClickListener(null);
                break;
            // These cases clear the click listener on stateContainer, so a tap does nothing while
            // waiting.
            case WAITING_UPDATE:
            case WAITING_DOWNLOAD:
                stateContainer.setVisibility(View.VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(R.string.main_game_download_waiting);
                stateText.setTextColor(UiUtils.getColorById(R.color.color_00D176));
                stateContainer.setBackgroundResource(R.drawable.shape_10182b_00d176_25);
                stateContainer.setOnClickListener(null);
                break;
            // Any status not listed above, INSTALLED for example, falls back to the accelerate
            // pill with START_ACCEL.
            default:
                stateContainer.setVisibility(VISIBLE);
                downloadGroup.setVisibility(GONE);
                stateText.setText(R.string.action_button_acc);
                stateContainer.setBackgroundResource(R.drawable.selector_00d176_void_25);
                stateContainer.setOnClickListener(new ActionClickListener(START_ACCEL));
                break;
        }
        stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * The checks run in a fixed order. INSTALL returns before anything is reported. The click
     * event is reported next, so it is logged even when the user then turns out to be logged out
     * or the game is restricted. Only after the login and restriction checks pass does
     * DownloadHelper start the download.
     */
    private void startDownloadTask(Activity activity, @NonNull DisplayGame displayGame) {
        // 检查游戏是否为可安装状态
        if (displayGame.getSpaceGameStatus() == SpaceGameStatus.INSTALL) {
            SpaceGameInstallHelper.installIfNeeded(activity, displayGame);
            return;
        }
        // 空间游戏下载点击事件打点
        EventReporter.reportDownloadEvent("app_download_click", displayGame, source, false, "");

        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            // A pending account marker of "space_game_download" is stored after the login step is
            // triggered, and the download is not started.
            LoginNavigator.setPendingAccount("space_game_download");
            return;
        }
        // 受限游戏提示无法下载
        if (SpaceDialogHelper.isKfkjjpPackage(displayGame.getPackageName())) {
            ToastUtil.showStringResToast(R.string.space_game_download_limit_toast);
            return;
        }
        DownloadHelper.setSpaceGameDownloadEvent(activity, displayGame);
        // 记录当前Activity的类名
        NotificationDialog.setActivityName(activity.getLocalClassName());
    }

    /**
     * Acts only for logged-out users: overseas regions open the account page, and other regions go
     * through LoginNavigator.cancelLogin. A logged-in user gets no response from this tap.
     */
    private void checkAccelPermission() {
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            if (RegionUtils.isOverseas()) {
                LoginNavigator.openAccountPage(activity);
            } else {
                LoginNavigator.cancelLogin(activity);
            }
        }
    }

    //绑定Activity和Listener
    public void setActivityAndListener(@Nullable Activity activity, @Nullable ActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Besides callers of this public method, DownloadObserver calls it from onApksReady and
     * onUnzipFile.
     */
    public void onUnzipStarted() {
        if (displayGame == null) {
            return;
        }
        displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UNZIPING);
        renderState(displayGame);
    }

    /**
     * 绑定游戏数据，更新按钮状态
     * 游戏在列表中的位置会写入view的tag
     *
     * @param spaceGameInfo 列表项数据
     * @param postion       游戏在列表中的位置
     */
    public void bindGame(SpaceGameInfo spaceGameInfo, String source, int postion) {
        // spaceGameInfo is dereferenced right away, so it must be non-null. The order matters: the
        // fields are set, then updateTag unregisters the old binding, then the new observer is
        // registered, and only then is the button drawn. For example, package "a", position 3 and
        // source "home" give the tag "a|3|home".
        this.spaceGameInfo = spaceGameInfo;
        this.gameIconInfo = spaceGameInfo.getGameIconInfo();
        this.displayGame = spaceGameInfo.getDisplayGame();
        this.source = source;
        String tag = buildTag(this.displayGame, postion, source);

        updateTag(tag);
        cancelDownloadTasks(this.displayGame, tag);
        updateButtonState();
    }

    /**
     * The same tag is a no-op. A changed tag removes the old registry task and, for the package in
     * the old tag's first segment, removes the old listener from the active downloader. An empty
     * or missing previous tag, from a first bind or a null game, skips that cleanup.
     */
    void updateTag(String tag) {
        String preTag = (String) getTag();
        if (!tag.equals(preTag)) {
            setTag(tag);
            if (!TextUtils.isEmpty(preTag)) {
                DownloadRegistry.removeTask(preTag);
                // "|" is regex alternation, so it is escaped to split on the literal separator
                // used by buildTag.
                String[] preTags = preTag.split("\\|");
                SpaceGameDownloader downloader = SpaceGameDownloaderManager.getActiveDownloader(preTags[0]);
                if (downloader != null) {
                    downloader.removeListener(preTag);
                }
            }
        }
    }

    //按钮状态变化监听
    public interface ActionListener {
        void onDetailRequested(@Nullable SpaceGameInfo spaceGameInfo);

        void onGameRemoved(@Nullable SpaceGameInfo spaceGameInfo);

        //按钮状态变化（导入中，导入成功，导入失败）
        void onButtonStateChanged(@ButtonState String p);

        void onAction(String action, @Nullable SpaceGameInfo spaceGameInfo);
    }

    /**
     * Returns an empty string for a null game, which updateTag treats as "nothing to unregister"
     * on the next rebind.
     */
    @NonNull
    public String buildTag(@Nullable DisplayGame displayGame, int postion, String source) {
        return displayGame != null
                ? String.format("%s|%d|%s", displayGame.getPackageName(), postion, source)
                : "";
    }

    /**
     * Captures one action string when it is created; every render installs a fresh instance, so a
     * tap always uses the action chosen by the most recent render.
     */
    private class ActionClickListener implements OnClickListener {
        private final String action;

        public ActionClickListener(String action) {
            this.action = action;
        }

        /**
         * Unknown action strings fall through the switch and do nothing. TO_ACCEL_DETAIL passes a
         * null uid when no spaceGameInfo is bound.
         */
        private void handleAction(@Nullable @ActionName String action) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame action click:%s", action));
            if (action == null) {
                return;
            }

            switch (action) {
                case START_ACCEL:
                    if (listener != null) {
                        listener.onAction(START_ACCEL, spaceGameInfo);
                    }
                    break;

                case START_IMPORT:
                    startImport();
                    break;

                case TO_ACCEL_DETAIL:
                    ActivityGameDetails.startGameDetails(activity, spaceGameInfo == null ? null : spaceGameInfo.getGameUid(), "game_detail_space");
                    break;

                case NOT_INSTALL:
                    ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
                    break;

                case NOT_INSTALLED_UNLOGIN:
                    checkAccelPermission();
                    break;
                case DOWNLOAD_GAME:
                    if (displayGame != null && !ViewUtil.isActivityDestroyed(activity)) {
                        startDownloadTask(activity, displayGame);
                    }
                    break;
            }
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // Only the two container ids dispatch. Lint flags switches on R.id values because
            // resource ids are not final constants in library modules, which is why the warning is
            // suppressed.
            switch (v.getId()) {
                case R.id.space_state_container:
                case R.id.space_acceling_container:
                    handleAction(action);
                    break;
            }
        }
    }

    /**
     * Bridges downloader callbacks to this button. The game is fixed at construction and used for
     * notices and toasts. Most handlers delegate to outer methods that read the current
     * displayGame field instead, so after a rebind they act on the newly bound game.
     */
    private class DownloadObserver implements DownloadCallback {
        private final DisplayGame game;
        /**
         * Set only by onSpeedChanged and passed to the progress notice. It stays null until onSpeedChanged is
         * called.
         */
        private String speed;

        public DownloadObserver(DisplayGame game) {
            this.game = game;
        }

        @Override
        public void showDialog(@StringRes int titleResId, @StringRes int messageResId, int errorCode, boolean hideCancelButton) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame DownloadObserver showErrorDialog errorCode:%s", errorCode));
            switch (errorCode) {
                case SpaceGameDownloader.ERROR_SOCKET:
                case SpaceGameDownloader.ERROR_PROTOCOL:
                case SpaceGameDownloader.ERROR_SSL:
                case SpaceGameDownloader.ERROR_TIMEOUT:
                    onDownloadError();
                    break;

                case SpaceGameDownloader.CODE_ERROR:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, messageResId), game.getGameName(), errorCode));
                    SpaceGameDownloaderManager.pauseStatus(game);
                    onDownloadError();
                    break;

                case SpaceGameDownloader.CODE_VERIFY_FAILED:
                case SpaceGameDownloader.CODE_FILE_MISSING:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, messageResId), game.getGameName(), errorCode));
                    break;

                case SpaceGameDownloader.CODE_UNZIP_FAILED:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, messageResId), game.getGameName(), errorCode));
                    onInstallFailed();
                    break;
            }
        }

        @Override
        public void onDownloadFinished() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver onInstall");
            DownloadNotificationManager downloadNotificationManager = DownloadNotificationManager.getInstance();
            // 显示通知栏通知
            downloadNotificationManager.showFinishNotice(game, DownloadNotificationManager.TYPE_BACKUP);
            downloadNotificationManager.addDisplayGame(game);
        }


        @Override
        public void onDownloadFailed() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver updateUI");
            stopRunningDownload();
            renderState(this.game);
        }

        @Override
        public void cancelDownload() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver cancelDownload");
            DownloadNotificationManager.getInstance().removeNotice(game, DownloadNotificationManager.TYPE_BACKUP);
            onDownloaderCancelled();
        }


        @Override
        public void onApksReady() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver installApksWithUiChange");
            DownloadNotificationManager.getInstance().showFinishNotice(game, DownloadNotificationManager.TYPE_BACKUP);
            onUnzipStarted();
        }


        @Override
        public void onUnzipFile() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver unZipAndCopyFile");
            onUnzipStarted();
        }


        @Override
        public void onSpeedChanged(String speed) {
            this.speed = speed;
        }


        @Override
        public void onProgressUpdate(long current, long max) {
            // Guards against a zero or negative max. For example, 300 of 1200 gives 25, which goes
            // to the notification and becomes the percentage text in updateProgress.
            int percent = max > 0 ? (int) (100 * current / max) : 0;
            DownloadNotificationManager.getInstance().showDownloadProgress(game, percent, speed, DownloadNotificationManager.TYPE_BACKUP);
            updateProgress(current, max, percent);
        }

        @Override
        public void onSuccess() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver cancellingDownload");
            DownloadNotificationManager.getInstance().removeNotice(game, DownloadNotificationManager.TYPE_BACKUP);
            reloadGame();
        }

        @Override
        public void onStateChanged(int newState) {
        }

        @Override
        public void onVerifyFileResult(boolean allow) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame ApkDownloadObserver onVerifyFileResult:%s", allow));
            onVerifyResult(allow);
        }


        @Override
        public void onVerifyFile() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver onVerifyFile");
            onVerifying();
        }

        @Override
        public void onDownloadStart() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver onDownloadStart");
            SpaceActionButton.this.onDownloadStarted();
        }

        @Override
        public void pauseDownload() {
            SpaceDialogHelper.logDebug("SpaceGame ApkDownloadObserver pauseDownload");
            onPauseDownload();
        }
    }

    public @interface ActionName {
    }

    public @interface ButtonState {
    }
}
