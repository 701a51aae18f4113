/*
 * A compound LinearLayout for a game details screen that shows one main action for a bound game
 * (accelerate, download, update, continue, install, queued, installing, subscribe, import or not
 * installed) and wires the matching click handler. Callers call bindActivity and then bindGame:
 * bindGame stores the game data and callback, and refreshState picks between the accelerating
 * animation and the APK or space render path. It then attaches a DownloadObserver to any download
 * in progress. Download events come back through DownloadObserver into the outer handlers, which
 * update the DisplayGame status, notices and EventDispatcher messages and then re-render through
 * refreshButton. The last rendered state is kept in currentButtonStatus, and taps that need the
 * host go out through StatusCallback.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.dialog.NotificationDialog;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStateHelper;
import cn.valnetia.gamemaster.download.apk.ApkDownloadHost;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.apk.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.apk.GameInstalledListener;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloadRecorder;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloader;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloaderManager;
import cn.valnetia.gamemaster.download.spacegame.DownloadRegistry;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameIdleState;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameInstallHelper;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameInstallState;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.SpaceGameImporter;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.airbnb.lottie.LottieAnimationView;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共游戏详情按钮控件
 * 支持APK类型和太空类型游戏，通过spaceMode参数区分
 */
public class GameActionButton extends LinearLayout implements ApkDownloadHost.ApkDownloadListener, SpaceGameInstallState.InstallStateObserver {
    /**
     * Action names handled by ActionClickListener. ACTION_SERVER_LOCATION, ACTION_TO_ACCEL_DETAIL,
     * ACTION_SUBSCRIBE_GAME and ACTION_START_ACCEL are the only values that reach
     * StatusCallback.onStatusChanged. The other four are handled inside this view: download, login
     * tip, not-installed toast and space import.
     */
    public static final String ACTION_TO_ACCEL_DETAIL = "to_accel_detail";
    public static final String ACTION_START_ACCEL = "start_accel";
    public static final String ACTION_SERVER_LOCATION = "server_location";
    public static final String ACTION_NOT_INSTALL = "not_install";
    public static final String ACTION_DOWNLOAD_GAME = "download_game";
    public static final String ACTION_SUBSCRIBE_GAME = "subscribe_game";
    public static final String ACTION_NOT_INSTALLED_UNLOGIN = "not_installed_unlogin";
    public static final String ACTION_START_IMPORT = "start_import";

    // 按钮状态常量
    private static final String STATUS_TO_BE_ACCEL = "to_be_accel";
    private static final String STATUS_ACCEL_ING = "accel_ing";
    private static final String STATUS_TO_BE_RESERVE = "to_be_reserve";
    private static final String STATUS_RESERVED = "reserved";
    private static final String STATUS_TO_BE_UPDATE = "to_be_update";
    private static final String STATUS_UPDATE_ING = "update_ing";
    private static final String STATUS_CONT_UPDATE = "cont_update";
    private static final String STATUS_TO_BE_DOWNLOAD = "to_be_download";
    private static final String STATUS_DOWNLOAD_ING = "download_ing";
    private static final String STATUS_CONT_DOWNLOAD = "cont_download";
    private static final String STATUS_TO_BE_INSTALL = "to_be_install";
    private static final String STATUS_INSTALL_ING = "install_ing";
    private static final String STATUS_QUEUE = "queue";
    private static final String STATUS_NOT_INSTALLED = "not_installed";
    private static final String STATUS_IMPORTABLE = "importable";
    private static final String STATUS_IMPORTING = "importing";

    private static final String LOG_TAG = "DalvolinGame";

    // 模式标识：true=太空模式，false=APK模式
    private boolean spaceMode;
    /**
     * True only when bindGame finds that this is not space mode, gameKey is a space game and the
     * space page is displayed. It selects the "common" string variants and the space badge. In
     * space mode it is always false, so updateSpaceButton has no common variants.
     */
    private boolean commonText;

    /**
     * Used as a package name in resolveServerGame and AccelLocationCache-free lookups, and as a
     * uid for SpaceGameHelper and GameIconInfoManager.findHotGameByUid.
     */
    @Nullable
    private String gameKey;
    /**
     * Stays STATUS_TO_BE_ACCEL until the first render. After that, every render branch overwrites
     * it.
     */
    private String currentButtonStatus  = STATUS_TO_BE_ACCEL;
    // 缓存数据
    @Nullable
    private GameIconInfo serverGame;
    @Nullable
    private DisplayGame displayGame;
    @Nullable
    private GameDetails gameDetails;
    /**
     * Read only by the subscribe branch of setupApkState. Changing it through setGameSubscribed
     * re-renders right away.
     */
    private boolean subscribed;
    /**
     * Null until bindActivity runs. Render code reads resources, colors and drawables from it, so
     * bindActivity must come before bindGame or any refresh.
     */
    private Activity activity;

    // 回调接口
    @Nullable
    private StatusCallback statusCallback;

    // 视图组件
    private LinearLayout serverLayout;
    private TextView serverDescText;
    private RelativeLayout accelButtonLayout;
    private TextView accelButtonText;
    private TextView acceleratingText;
    private ImageView serverAccelButton;
    private ImageView serverAccelShadow;
    private ViewGroup acceleratingContainer;
    private LottieAnimationView accelAnimation;

    /**
     * Visible only while downloading or updating. In those states accelButtonLayout is hidden and
     * the progress bar takes taps.
     */
    private ProgressBar downloadProgressBar;
    private View progressLayout;
    private TextView progressText;

    /**
     * Looked up in findSpaceViews. updateSpaceBadge does nothing if any of the three is missing
     * from the layout.
     */
    private View spaceContainer;
    private TextView spaceBadgeText;
    private View spaceHintArrow;

    /**
     * Empty marker on String parameters that carry action names. It declares no retention or
     * target, and nothing checks the values.
     */
    public @interface ButtonStatus {}

    /**
     * onStatusChanged receives one of the four forwarded ACTION_ constants. onRefreshRequested is
     * invoked from onRefresh directly and from onGameUpdated through a main-thread post.
     */
    public interface StatusCallback {
        /**
         * 游戏按钮状态点击变化
         * @param nextStatus 下一步状态
         * @param game 变化的游戏对象
         */
        void onStatusChanged(@ButtonStatus String nextStatus, @Nullable GameIconInfo game);

        /**
         * 需要刷新游戏信息
         */
        void onRefreshRequested();
    }

    /**
     * One instance is built per render and dispatches on the clicked view's id. actionName is
     * consulted only for the main button layout. The server picker always reports
     * ACTION_SERVER_LOCATION and the animation container always reports ACTION_TO_ACCEL_DETAIL,
     * whatever action was given.
     */
    private class ActionClickListener implements OnClickListener {
        private final GameIconInfo serverGame;
        private final String actionName;

        public ActionClickListener(@Nullable Activity activity, @Nullable String actionName, GameIconInfo serverGame) {
            this.actionName = actionName;
            this.serverGame = serverGame;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // One listener class serves three views. A click from any other view id matches no
            // case and does nothing.
            switch (v.getId()) {
                case R.id.iv_server_accel_button:
                    onStatusUpdate(ACTION_SERVER_LOCATION, serverGame);
                    break;
                case R.id.layout_accel_button:
                    handleAction(actionName);
                    break;
                case R.id.layout_animation_acceling:
                    onStatusUpdate(ACTION_TO_ACCEL_DETAIL, serverGame);
                    break;
            }
        }

        /**
         * Actions that need only local handling stay in this view. Accelerate, subscribe and accel
         * detail go to onStatusUpdate, which updates serverGame and calls the host.
         */
        private void handleAction(@Nullable String action) {
            if (action == null) {
                return;
            }

            switch (action) {
                case ACTION_DOWNLOAD_GAME:
                    handleDownloadClick();
                    break;
                case ACTION_NOT_INSTALLED_UNLOGIN:
                    showLoginTip();
                    break;
                case ACTION_NOT_INSTALL:
                    // Shown when a logged-in user taps the not-installed button. Logged-out users
                    // get ACTION_NOT_INSTALLED_UNLOGIN instead.
                    ToastUtil.showStringResToast(R.string.game_details_toast_uninstall);
                    break;
                case ACTION_START_IMPORT:
                    importSpaceGame();
                    break;
                case ACTION_TO_ACCEL_DETAIL:
                case ACTION_SUBSCRIBE_GAME:
                case ACTION_START_ACCEL:
                    onStatusUpdate(action, serverGame);
                    break;
            }
        }
    }

    /**
     * Both short constructors chain to the three-argument one. No custom attributes are read, and
     * all setup happens in initViews.
     */
    public GameActionButton(Context context) {
        this(context, null);
    }

    public GameActionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Text color is reset to white before each render because the installing and queued branches
     * set a tinted color that would otherwise persist after the state changes.
     */
    private void refreshButton(@NonNull DisplayGame game) {
        accelButtonText.setTextColor(Color.WHITE);
        if (spaceMode) {
            updateSpaceButton(game);
        } else {
            updateApkButton(game);
        }
    }

    /**
     * Maps GameInfo.GameStatus to currentButtonStatus, label, background, click target and
     * progress views. Each branch sets all of these, so the previous state leaves nothing behind
     * except where noted. leftDrawable is set only for pause and install states and is applied
     * after the switch.
     */
    private void updateApkButton(DisplayGame displayGame) {
        // APK 模式按钮状态变化
        GameInfo.GameStatus status = displayGame.getGameStatus();
        Drawable leftDrawable = null;

        switch (status) {
            case UPDATE:
                currentButtonStatus = STATUS_TO_BE_UPDATE;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                // With commonText true this picks action_button_common_update, otherwise
                // action_button_update. The download, install and accelerate branches choose their
                // text the same way.
                accelButtonText.setText(activity.getResources().getString(commonText ? R.string.action_button_common_update : R.string.action_button_update));
                accelButtonLayout.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case UPDATE_PAUSE:
                currentButtonStatus = STATUS_CONT_UPDATE;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.main_game_continue_update);
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_update_icon);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case DOWNLOAD:
                // When H5GameRemoteConfig.isDownloadAllowed returns true for this package and
                // device, the not-installed state is rendered instead. The early return skips the
                // shared drawable line because showNotInstalled sets its own brown icon.
                if (H5GameRemoteConfig.isDownloadAllowed(displayGame.getPackageName(), DeviceUtils.getDeviceInfo(AppContextProvider.getContext()))) {
                    showNotInstalled();
                    return;
                }
                currentButtonStatus = STATUS_TO_BE_DOWNLOAD;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(activity.getResources().getString(commonText ? R.string.action_button_common_download : R.string.action_button_download));
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case DOWNLOAD_PAUSE:
                currentButtonStatus = STATUS_CONT_DOWNLOAD;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.main_game_continue_download);
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_download_icon);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case INSTALL:
                currentButtonStatus = STATUS_TO_BE_INSTALL;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                // The install state hides the server picker and its shadow. Only
                // setServerVisibility, reached through the accelerate path, sets them visible
                // again.
                serverAccelButton.setVisibility(View.GONE);
                serverAccelShadow.setVisibility(View.GONE);
                accelButtonText.setText(commonText ? R.string.action_button_common_install : R.string.action_button_install);
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_install_icon);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            // Verifying or unzipping shows a non-interactive amber label. Removing the listener
            // makes taps do nothing until a later callback re-renders.
            case UPDATE_VERIFYING:
            case DOWNLOAD_VERIFYING:
            case UNZIPING:
                currentButtonStatus = STATUS_INSTALL_ING;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.game_details_installing);
                accelButtonText.setTextColor(ContextCompat.getColor(activity, R.color.color_FFC138));
                accelButtonLayout.setBackgroundResource(R.drawable.shape_10182b_ffc138_25);
                accelButtonLayout.setOnClickListener(null);
                break;
            // The button layout is hidden and the progress bar shows. Tapping the bar runs
            // resetDownloadState, which swaps in GameInstalledListener and re-renders.
            case DOWNLOADING:
                currentButtonStatus = STATUS_DOWNLOAD_ING;
                accelButtonLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setOnClickListener((v) -> onRetryApkDownloading(v));
                accelButtonText.setText(R.string.text_in_download);
                break;
            case UPDATING:
                currentButtonStatus = STATUS_UPDATE_ING;
                accelButtonLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setOnClickListener((v) -> onRetryApkUpdating(v));
                accelButtonText.setText(R.string.text_in_update);
                break;
            // Both queued states share one gray-green, non-interactive label.
            case WAITTINGDOWNLOAD:
            case WAITTINGUPDATE:
                currentButtonStatus = STATUS_QUEUE;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.main_game_download_waiting);
                accelButtonText.setTextColor(ContextCompat.getColor(activity, R.color.color_00D176));
                accelButtonLayout.setBackgroundResource(R.drawable.shape_10182b_00d176_25);
                accelButtonLayout.setOnClickListener(null);
                break;
            // Any status not listed above renders as the accelerate action, with the server
            // location text and picker decided by setGameServerLocation.
            default:
                currentButtonStatus = STATUS_TO_BE_ACCEL;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(commonText ? R.string.action_button_common_acc: R.string.action_button_acc);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00d176_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_START_ACCEL, serverGame));
                setGameServerLocation(serverGame);
                break;
        }
        // Runs after the switch so a null leftDrawable clears an icon left by a previous render.
        accelButtonText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    /**
     * Same layout decisions as updateApkButton, keyed on SpaceGameStatus. There are no common-text
     * variants and no H5 check on DOWNLOAD. IN_INSTALL, which onSpaceVerifyResult sets on success,
     * has no case and so renders as accelerate.
     */
    private void updateSpaceButton(DisplayGame displayGame) {
        SpaceGameInfo.SpaceGameStatus status = displayGame.getSpaceGameStatus();
        Drawable leftDrawable = null;

        switch (status) {
            case UPDATE:
                currentButtonStatus = STATUS_TO_BE_UPDATE;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(activity.getResources().getString(R.string.action_button_update));
                accelButtonLayout.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case UPDATE_PAUSE:
                currentButtonStatus = STATUS_CONT_UPDATE;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.main_game_continue_update);
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_update_icon);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case DOWNLOAD:
                currentButtonStatus = STATUS_TO_BE_DOWNLOAD;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(activity.getResources().getString(R.string.action_button_download));
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case DOWNLOAD_PAUSE:
                currentButtonStatus = STATUS_CONT_DOWNLOAD;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.main_game_continue_download);
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_download_icon);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00b7d1_to_00e778_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case INSTALL:
                currentButtonStatus = STATUS_TO_BE_INSTALL;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                serverAccelButton.setVisibility(View.GONE);
                serverAccelShadow.setVisibility(View.GONE);
                accelButtonText.setText(R.string.action_button_install);
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_install_icon);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_ffc138_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_DOWNLOAD_GAME, serverGame));
                break;
            case UPDATE_VERIFYING:
            case DOWNLOAD_VERIFYING:
            case UNZIPING:
                currentButtonStatus = STATUS_INSTALL_ING;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.game_details_installing);
                accelButtonText.setTextColor(ContextCompat.getColor(activity, R.color.color_FFC138));
                accelButtonLayout.setBackgroundResource(R.drawable.shape_10182b_ffc138_25);
                accelButtonLayout.setOnClickListener(null);
                break;
            case DOWNLOADING:
                currentButtonStatus = STATUS_DOWNLOAD_ING;
                accelButtonLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                // A progress-bar tap resets to SpaceGameIdleState through resetDownloadState.
                downloadProgressBar.setOnClickListener((v) -> onRetrySpaceDownloading(v));
                accelButtonText.setText(R.string.text_in_download);
                break;
            case UPDATING:
                currentButtonStatus = STATUS_UPDATE_ING;
                accelButtonLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setOnClickListener((v) -> onRetrySpaceUpdating(v));
                accelButtonText.setText(R.string.text_in_update);
                break;
            case WAITING_UPDATE:
            case WAITING_DOWNLOAD:
                currentButtonStatus = STATUS_QUEUE;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.main_game_download_waiting);
                accelButtonText.setTextColor(ContextCompat.getColor(activity, R.color.color_00D176));
                accelButtonLayout.setBackgroundResource(R.drawable.shape_10182b_00d176_25);
                accelButtonLayout.setOnClickListener(null);
                break;
            default:
                currentButtonStatus = STATUS_TO_BE_ACCEL;
                accelButtonLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                accelButtonText.setText(R.string.action_button_acc);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00d176_void_25);
                accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_START_ACCEL, serverGame));
                setGameServerLocation(serverGame);
                break;
        }
        accelButtonText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    /**
     * Does nothing without a bound displayGame. In APK mode updateRecord runs after
     * startApkDownload even when that call returned early for a logged-out user.
     */
    private void handleDownloadClick() {
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            startSpaceDownload(activity, displayGame);
        } else {
            startApkDownload(activity, displayGame);
            GameIconInfoManager.getInstance().updateRecord(displayGame.getPackageName());
        }
    }

    /**
     * An INSTALL status is handed to GameStateHelper.handleGameStatus. Otherwise the click event
     * is reported first, so logged-out taps are counted too. Then login is required: a logged-out
     * user triggers LoginNavigator.cancelLogin and setPendingAccount("details_download"), and no
     * download starts.
     */
    private void startApkDownload(Activity activity, @NonNull DisplayGame game) {
        GameInfo.GameStatus gameStatus = game.getGameStatus();
        if (gameStatus == GameInfo.GameStatus.INSTALL) {
            GameStateHelper.handleGameStatus(activity, game, false);
        } else {
            EventReporter.reportDownloadEvent("app_download_click", game, "gamedetail", false, "");

            if (!AccountManager.isLoggedIn()) {
                LoginNavigator.cancelLogin(activity);
                LoginNavigator.setPendingAccount("details_download");
                return;
            }

            DownloadHelper.startDownloadForWeb(activity, game.getUniqueId(), false);
            NotificationDialog.setActivityName("ActivityGameDetails");
        }
    }

    /**
     * Same order as startApkDownload with the "gamedetail_space" source tag. After the login
     * check, packages matched by SpaceDialogHelper.isKfkjjpPackage get a limit toast and no
     * download.
     */
    private void startSpaceDownload(Activity activity, @NonNull DisplayGame game) {
        SpaceGameInfo.SpaceGameStatus spaceGameStatus = game.getSpaceGameStatus();
        if (spaceGameStatus == SpaceGameInfo.SpaceGameStatus.INSTALL) {
            SpaceGameInstallHelper.installIfNeeded(activity, game);
        } else {
            EventReporter.reportDownloadEvent("app_download_click", game, "gamedetail_space", false, "");

            if (!AccountManager.isLoggedIn()) {
                LoginNavigator.cancelLogin(activity);
                LoginNavigator.setPendingAccount("details_download");
                return;
            }

            if (SpaceDialogHelper.isKfkjjpPackage(game.getPackageName())) {
                ToastUtil.showStringResToast(R.string.space_game_download_limit_toast);
                return;
            }

            DownloadHelper.setSpaceGameDownloadEvent(activity, game);
            NotificationDialog.setActivityName("ActivityGameDetails");
        }
    }

    /**
     * Acts only for a logged-out user on a live activity. If RegionUtils.isRegionMatched, the
     * account page opens, otherwise LoginNavigator.cancelLogin runs. A logged-in tap does nothing.
     */
    private void showLoginTip() {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            if (RegionUtils.isRegionMatched()) {
                LoginNavigator.openAccountPage(activity);
            } else {
                LoginNavigator.cancelLogin(activity);
            }
        }
    }

    /**
     * On success the status becomes INSTALL. On failure the status returns to DOWNLOAD if it was
     * DOWNLOAD_VERIFYING and to UPDATE for anything else, the DownloadRecorder entry is dropped
     * and a verify_failed event is reported. For example, DOWNLOAD_VERIFYING with false becomes
     * DOWNLOAD and the button offers download again.
     */
    private void onApkVerifyResult(boolean isSuccess) {
        if (displayGame == null) {
            return;
        }

        if (isSuccess) {
            displayGame.setGameStatus(GameInfo.GameStatus.INSTALL);
        } else {
            GameInfo.GameStatus currentStatus = displayGame.getGameStatus();
            GameInfo.GameStatus newStatus = currentStatus == GameInfo.GameStatus.DOWNLOAD_VERIFYING
                ? GameInfo.GameStatus.DOWNLOAD
                : GameInfo.GameStatus.UPDATE;
            displayGame.setGameStatus(newStatus);
            DownloadRecorder.remove(displayGame.getPackageName());
            EventReporter.reportDownloadEvent("app_download_install_result", displayGame, "gamedetail", false, "verify_failed");
        }

        // Broadcasts the new status ordinal keyed by the game's unique id so other EventDispatcher
        // listeners see the change before this view re-renders.
        EventDispatcher.postMessage(displayGame.getUniqueId(), displayGame.getGameStatus().ordinal());
        refreshButton(displayGame);
    }

    /**
     * Space-mode counterpart of onApkVerifyResult. Success sets IN_INSTALL rather than INSTALL,
     * failure clears SpaceGameDownloadRecorder, and nothing is posted to EventDispatcher.
     */
    private void onSpaceVerifyResult(boolean isSuccess) {
        if (displayGame == null) {
            return;
        }

        if (isSuccess) {
            displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IN_INSTALL);
        } else {
            SpaceGameInfo.SpaceGameStatus currentStatus = displayGame.getSpaceGameStatus();
            SpaceGameInfo.SpaceGameStatus newStatus = currentStatus == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_VERIFYING
                ? SpaceGameInfo.SpaceGameStatus.DOWNLOAD
                : SpaceGameInfo.SpaceGameStatus.UPDATE;
            displayGame.setSpaceGameStatus(newStatus);
            SpaceGameDownloadRecorder.removePackage(displayGame.getPackageName());
            EventReporter.reportDownloadEvent("app_download_install_result", displayGame, "gamedetail", false, "verify_failed");
        }

        refreshButton(displayGame);
    }

    /**
     * Looks up the space game by gameKey. If none is found, nothing happens and no toast is shown.
     * Both importer callbacks are posted to the main thread before they touch observers or show a
     * toast.
     */
    private void importSpaceGame() {
        SpaceGameInfo space = SpaceGameHelper.getSpaceGameInfoByUid(gameKey);
        if (space != null) {
            SpaceGameImporter.importGame(activity, space, "gamedetail_space", new SpaceGameImporter.ImportCallback() {
                @Override
                public void onImportStart() {
                    MainThreadHandler.getInstance().post(() -> refreshAfterImport());
                }

                @Override
                public void onResult(boolean result) {
                    MainThreadHandler.getInstance().post(() -> onImportResult(result));
                }

                // Notifies install-state observers with the bound displayGame, which may be null,
                // so listening views can show the importing state.
                private void refreshAfterImport() {
                    SpaceGameInstallState.InstallStateObservers.getInstance()
                            .notifyObservers(displayGame);
                }

                // A failed import shows a toast. A successful one re-runs
                // SpaceGameHelper.initValidGames. Observers are notified in both cases so the
                // button leaves the importing state.
                private void onImportResult(boolean result) {
                    SpaceDialogHelper.logDebug(String.format("import game result:%s", result));

                    if (!result) {
                        ToastUtil.showStringResToast(R.string.space_import_failed);
                    } else {
                        SpaceGameHelper.initValidGames("import_game_success_game_detail");
                    }

                    SpaceGameInstallState.InstallStateObservers.getInstance()
                            .notifyObservers(displayGame);
                }
            });
        }
    }

    /**
     * These ids may be absent from the inflated layout, leaving the fields null. updateSpaceBadge
     * checks for that.
     */
    private void findSpaceViews() {
        spaceContainer = findViewById(R.id.game_action_button_space_container);
        spaceBadgeText = findViewById(R.id.action_button_space_game_play_jiaobiao);
        spaceHintArrow = findViewById(R.id.space_hint_arrow);
    }

    /**
     * Inflates the layout with this view as parent, then caches every child view. The Lottie asset
     * folder must be set before playAnimation in refreshState can load its images.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_details_button, this);

        serverLayout = findViewById(R.id.layout_game_server);
        serverDescText = findViewById(R.id.tv_game_server_desc);
        accelButtonLayout = findViewById(R.id.layout_accel_button);
        accelButtonText = findViewById(R.id.tv_accel_button);
        acceleratingText = findViewById(R.id.tv_accelerating);
        serverAccelButton = findViewById(R.id.iv_server_accel_button);
        serverAccelShadow = findViewById(R.id.iv_server_accel_button_shadow);
        acceleratingContainer = findViewById(R.id.layout_animation_acceling);
        accelAnimation = findViewById(R.id.lottie_game_accel);
        accelAnimation.setImageAssetsFolder("game_details_accel_anim/");

        downloadProgressBar = findViewById(R.id.pb_download_progress);
        progressLayout = findViewById(R.id.layout_progress_part);
        progressText = findViewById(R.id.tv_download_button_progress);

        UiUtils.setTextStrokeWidth(accelButtonText, 1.3F);
        UiUtils.setTextStrokeWidth(acceleratingText, 1.3F);

        findSpaceViews();
    }

    /**
     * Returns DisplayGameListManager.isDownloadAvailable. A true result lets the status-driven
     * render and the download observer attachment run.
     */
    private boolean isInstalled(@NonNull DisplayGame displayGame) {
        return DisplayGameListManager.getInstance().isDownloadAvailable(displayGame);
    }

    /**
     * Scans the non-space games for a package equal to gameKey and stops at the first match.
     * Without a match it returns false and leaves serverGame unchanged. Otherwise it builds
     * serverGame with the region resolved from the first server location, or from null when the
     * list is null or empty. For example, locations [A, B] use resolveRegion(appInfo, A).
     */
    private boolean resolveServerGame() {
        AppInfo appInfo = null;
        for (AppInfo app : GameManager.getInstance().getNonSpaceGames()) {
            if (StringUtils2.isEqual(app.getPackageName(), gameKey)) {
                appInfo = app;
                break;
            }
        }
        if (appInfo == null) {
            return false;
        }
        List<GameServerLocation> list = appInfo.getServerLocations();
        GameIconInfoManager manager = GameIconInfoManager.getInstance();
        if (list == null || list.isEmpty()) {
            serverGame = manager.createGameIconInfo(activity, appInfo, manager.resolveRegion(appInfo, null));
        } else {
            serverGame = manager.createGameIconInfo(activity, appInfo, manager.resolveRegion(appInfo, list.get(0)));
        }
        return true;
    }

    /**
     * All four progress-bar tap handlers end in resetDownloadState, whatever the mode or phase.
     */
    private void onRetryApkDownloading(View view) {
        resetDownloadState();
    }

    private void onRetryApkUpdating(View view) {
        resetDownloadState();
    }

    private void onRetrySpaceDownloading(View view) {
        resetDownloadState();
    }

    private void onRetrySpaceUpdating(View view) {
        resetDownloadState();
    }

    /**
     * Static because it only opens the main activity through SpaceDialogHelper.
     */
    private static void onSpaceHintClick(View view) {
        SpaceDialogHelper.openMainActivity();
    }

    private void notifyStatusRefresh() {
        if (statusCallback != null) {
            statusCallback.onRefreshRequested();
        }
    }

    /**
     * serverGame is replaced by the adjusted game before the host is told, but the host receives
     * the original game argument. A null game, as the subscribe and not-installed listeners pass,
     * clears serverGame.
     */
    private void onStatusUpdate(@ButtonStatus String action, @Nullable GameIconInfo game) {
        serverGame = adjustServerGame(game);

        if (statusCallback != null) {
            statusCallback.onStatusChanged(action, game);
        }
    }

    /**
     * Re-renders from the outer displayGame, unlike DownloadObserver.onDownloadFailed, which
     * renders its captured game.
     */
    private void refreshCurrentButton() {
        if (displayGame == null) {
            return;
        }
        refreshButton(displayGame);
    }

    /** 下载错误状态处理 */
    private void onDownloadError() {
        // The status is not changed here. The re-render shows whatever status the downloader
        // already set. The notice code is 3 in space mode and 0 in APK mode, as in every other
        // notice call in this view.
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            DownloadNotificationManager.getInstance()
                                       .removeNotice(displayGame, 3);
            DalvolinLog.debug(LOG_TAG, String.format("GameActionButton onDownloadError = %s",
                    displayGame.getSpaceGameStatus()));
            refreshButton(displayGame);
        } else {
            DownloadNotificationManager.getInstance()
                                       .removeNotice(displayGame, 0);
            EventDispatcher.postMessage(displayGame.getUniqueId(),
                    displayGame.getGameStatus().ordinal());
            DalvolinLog.debug(LOG_TAG, String.format("GameActionButton onDownloadError = %s",
                    displayGame.getGameStatus()));
            refreshButton(displayGame);
        }
    }

    /** 暂停下载 */
    private void onDownloadPaused() {
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            DownloadNotificationManager.getInstance()
                                       .removeNotice(displayGame, 3);
            DalvolinLog.debug(LOG_TAG, String.format("GameActionButton setPauseDownload = %s",
                    displayGame.getSpaceGameStatus()));
            refreshButton(displayGame);
        } else {
            DownloadNotificationManager.getInstance()
                                       .removeNotice(displayGame, 0);
            EventDispatcher.postMessage(displayGame.getUniqueId(),
                    displayGame.getGameStatus().ordinal());
            DalvolinLog.debug(LOG_TAG, String.format("GameActionButton setPauseDownload = %s",
                    displayGame.getGameStatus()));
            refreshButton(displayGame);
        }
    }

    /** 取消下载 */
    private void onDownloadCancelled() {
        // The notice is not removed here because DownloadObserver.cancelDownload removes it before
        // calling this.
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            DalvolinLog.debug(LOG_TAG, String.format("GameActionButton onDownloaderCanceled=%s", displayGame.getSpaceGameStatus()));
            refreshButton(displayGame);
        } else {
            DalvolinLog.debug(LOG_TAG, String.format("GameActionButton onDownloaderCanceled=%s", displayGame.getGameStatus()));
            EventDispatcher.postMessage(displayGame.getUniqueId(),
                    displayGame.getGameStatus().ordinal());
            refreshButton(displayGame);
        }
    }

    /** 开始下载 */
    private void onDownloadStarted() {
        if (displayGame == null) {
            return;
        }

        // Shows the preparing notice when the game is already downloading or updating, then
        // re-renders and lets NotificationDialog decide whether to appear.
        cancelRunningDownload();
        refreshButton(displayGame);
        NotificationDialog.checkAndShow(activity);
        EventReporter.reportDownloadEvent("app_download_start", displayGame,
                spaceMode ? "gamedetail_space" : "gamedetail", false, "");
    }

    /** 更新下载进度 */
    private void updateProgress(long downloadedSize, long totalSize, int percent) {
        // A zero total sets the bar to 0 and leaves the percent text unchanged.
        if (totalSize == 0) {
            downloadProgressBar.setProgress(0);
            return;
        }

        progressText.setText(String.format("%s%s", percent, "%"));
        // Computed in long before the cast, so large sizes do not overflow int. For example,
        // 50,000,000 of 200,000,000 bytes gives 25.
        int progress = (int) (downloadedSize * 100 / totalSize);
        downloadProgressBar.setProgress(progress);
    }

    /** 解压失败通知 */
    private void onDecompressFailed() {
        // Both modes fall back to INSTALL so the button offers install again. The APK path also
        // drops the game cached by onUnzipping. No EventDispatcher message is posted here.
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            DownloadNotificationManager.getInstance()
                                       .removeNotice(displayGame, 3);
            displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALL);
            refreshButton(displayGame);
            EventReporter.reportDownloadEvent("app_download_install_result", displayGame,
                    "gamedetail", false, "decompress_failed");
        } else {
            DisplayGameListManager.getInstance().removeCachedGame(displayGame.getPackageName());
            DownloadNotificationManager.getInstance()
                                       .removeNotice(displayGame, 0);
            displayGame.setGameStatus(GameInfo.GameStatus.INSTALL);
            refreshButton(displayGame);
            EventReporter.reportDownloadEvent("app_download_install_result", displayGame,
                    "gamedetail", false, "decompress_failed");
        }
    }

    /** 设置文件校验状态 */
    private void onVerifyFileResult(boolean isSuccess) {
        // Only logs and dispatches. Both branches return early when displayGame is null.
        DalvolinLog.debug(LOG_TAG, String.format("GameActionButton setVerifyFileResult=%s", isSuccess));
        if (spaceMode) {
            onSpaceVerifyResult(isSuccess);
        } else {
            onApkVerifyResult(isSuccess);
        }
    }

    /** 设置文件校验 */
    private void onVerifyingFile() {
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            // UPDATING becomes UPDATE_VERIFYING and any other status becomes DOWNLOAD_VERIFYING.
            // The verify-result handlers later use that value to choose between DOWNLOAD and
            // UPDATE on failure.
            SpaceGameInfo.SpaceGameStatus spaceGameStatus = displayGame.getSpaceGameStatus();
            SpaceGameInfo.SpaceGameStatus newSpaceGameStatus =
                    spaceGameStatus == SpaceGameInfo.SpaceGameStatus.UPDATING ? SpaceGameInfo.SpaceGameStatus.UPDATE_VERIFYING
                                                                              : SpaceGameInfo.SpaceGameStatus.DOWNLOAD_VERIFYING;
            displayGame.setSpaceGameStatus(newSpaceGameStatus);
            DalvolinLog.debug(LOG_TAG, String.format(
                    "GameActionButton setVerifyingFile preStatus:%s, after:%s", spaceGameStatus,
                    displayGame.getSpaceGameStatus()));
            refreshButton(displayGame);
        } else {
            GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
            GameInfo.GameStatus newGameStatus = gameStatus == GameInfo.GameStatus.UPDATING ?
                    GameInfo.GameStatus.UPDATE_VERIFYING : GameInfo.GameStatus.DOWNLOAD_VERIFYING;
            displayGame.setGameStatus(newGameStatus);
            DalvolinLog.debug(LOG_TAG, String.format(
                    "GameActionButton setVerifyingFile preStatus:%s, after:%s", gameStatus,
                    displayGame.getGameStatus()));
            EventDispatcher.postMessage(displayGame.getUniqueId(),
                    displayGame.getGameStatus().ordinal());
            refreshButton(displayGame);
        }
    }

    /** 重置下载状态 */
    private void resetDownloadState() {
        // Swaps in a fresh state object for the mode, SpaceGameIdleState or GameInstalledListener,
        // passing the activity, and re-renders.
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            displayGame.setSpaceGameState(new SpaceGameIdleState(), activity);
            refreshButton(displayGame);
        } else {
            displayGame.setGameState(new GameInstalledListener(), activity);
            refreshButton(displayGame);
        }
    }

    /** 隐藏加速动画 */
    private void hideAccelAnimation() {
        // Cancelling alone leaves the last frame. Resetting progress to 0 makes the next
        // playAnimation start from the beginning.
        acceleratingContainer.setVisibility(View.GONE);
        accelAnimation.cancelAnimation();
        accelAnimation.setProgress(0.0F);
    }

    /** 重新关联下载监听 */
    private void cancelPendingDownload(@Nullable DisplayGame displayGame, @NonNull String entrance) {
        // Only games that pass isInstalled get an observer. Any download-related status, including
        // not-yet-started DOWNLOAD and UPDATE, registers a new DownloadObserver under the entrance
        // key, and the mode decides which registry is used.
        if (displayGame == null || !isInstalled(displayGame)) {
            return;
        }

        if (spaceMode) {
            SpaceGameInfo.SpaceGameStatus spaceGameStatus = displayGame.getSpaceGameStatus();
            if (spaceGameStatus == SpaceGameInfo.SpaceGameStatus.DOWNLOADING
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.UPDATING
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.DOWNLOAD
                    || spaceGameStatus == SpaceGameInfo.SpaceGameStatus.UPDATE) {
                DownloadRegistry.putReplacingTask(entrance, new DownloadObserver(displayGame, true));
            }
            // If a downloader is already active for the package, it is registered again and asked
            // to refresh progress, so the bar updates without waiting for the next tick.
            SpaceGameDownloader activeDownloader = SpaceGameDownloaderManager.getActiveDownloader(
                    displayGame.getPackageName());
            if (activeDownloader != null) {
                SpaceGameDownloaderManager.registerDownloader(displayGame.getPackageName(),
                        activeDownloader);
                activeDownloader.refreshProgress();
            }
        } else {
            GameInfo.GameStatus currentStatus = displayGame.getGameStatus();
            if (currentStatus == GameInfo.GameStatus.DOWNLOADING
                    || currentStatus == GameInfo.GameStatus.UPDATING
                    || currentStatus == GameInfo.GameStatus.DOWNLOAD_PAUSE
                    || currentStatus == GameInfo.GameStatus.UPDATE_PAUSE
                    || currentStatus == GameInfo.GameStatus.WAITTINGDOWNLOAD
                    || currentStatus == GameInfo.GameStatus.WAITTINGUPDATE
                    || currentStatus == GameInfo.GameStatus.DOWNLOAD
                    || currentStatus == GameInfo.GameStatus.UPDATE) {
                DownloadTaskRegistry.replaceTask(entrance, new DownloadObserver(displayGame, false));
            }
            Downloader activeDownloader = DownloaderManager.getPrimaryDownloader(
                    displayGame.getPackageName());
            if (activeDownloader != null) {
                DownloaderManager.attachTasksToDownloader(displayGame.getPackageName(),
                        activeDownloader);
                activeDownloader.refreshProgress();
            }
        }
    }

    private void showNotInstalled() {
        // Brown, icon-led not-installed state. The tap action is fixed from the login state at
        // render time, so a login that happens later needs another render to change it. The
        // listener's game is null.
        currentButtonStatus = STATUS_NOT_INSTALLED;
        accelButtonText.setText(R.string.game_details_uninstall);
        accelButtonText.setTextColor(ContextCompat.getColor(activity, R.color.color_917853));
        Drawable drawable = UiUtils.getDrawableById(activity, R.drawable.game_details_install_icon_brown);
        accelButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        accelButtonLayout.setBackgroundResource(R.drawable.shape_5e4714_void_25);
        accelButtonLayout.setOnClickListener(new ActionClickListener(activity,
                AccountManager.isLoggedIn() ? ACTION_NOT_INSTALL : ACTION_NOT_INSTALLED_UNLOGIN,
                null));
    }

    /** 开始解压 */
    public void onUnzipping() {
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UNZIPING);
            refreshButton(displayGame);
        } else {
            displayGame.setGameStatus(GameInfo.GameStatus.UNZIPING);
            DisplayGameListManager.getInstance().cacheGame(displayGame);
            EventDispatcher.postMessage(displayGame.getUniqueId(),
                    displayGame.getGameStatus().ordinal());
            refreshButton(displayGame);
        }
    }

    /**
     * Cancels nothing itself. It only shows the preparing notice with the mode's code, and only
     * while the status is DOWNLOADING or UPDATING.
     */
    private void cancelRunningDownload() {
        if (displayGame == null) {
            return;
        }

        if (spaceMode) {
            SpaceGameInfo.SpaceGameStatus status = displayGame.getSpaceGameStatus();
            if (status == SpaceGameInfo.SpaceGameStatus.DOWNLOADING
                    || status == SpaceGameInfo.SpaceGameStatus.UPDATING) {
                DownloadNotificationManager.getInstance()
                                           .showPreparingNotice(displayGame, 3);
            }
        } else {
            GameInfo.GameStatus status = displayGame.getGameStatus();
            if (status == GameInfo.GameStatus.DOWNLOADING
                    || status == GameInfo.GameStatus.UPDATING) {
                DownloadNotificationManager.getInstance()
                                           .showPreparingNotice(displayGame, 0);
            }
        }
    }

    private void setGameServerDesc(@Nullable GameIconInfo gameIcon) {
        // Falls back to the hot game registered under gameKey. If neither exists, the description
        // row is hidden.
        if (gameIcon == null) {
            gameIcon = GameIconInfoManager.getInstance().findHotGameByUid(gameKey);
        }
        if (gameIcon == null) {
            UiUtils.setViewVisibility(serverLayout, View.GONE);
            return;
        }
        List<String> list = gameIcon.getGameServerNameList();
        // Shown only when there are two or more server names, joined with "、". For example, ["A",
        // "B"] fills the format string with "A、B".
        if (list != null && list.size() > 1) {
            List<String> newList = new ArrayList<>(list);
            UiUtils.setViewVisibility(serverLayout, View.VISIBLE);
            serverDescText.setText(String.format(getContext().getString(R.string.game_details_server_desc), TextUtils.join("、", newList)));
        } else {
            UiUtils.setViewVisibility(serverLayout, View.GONE);
        }
    }

    /**
     * The description runs first, even for a null game, so it can use the hot-game fallback.
     * Location text and picker wiring then need a non-null game.
     */
    private void setGameServerLocation(GameIconInfo game) {
        setGameServerDesc(game);
        if (game == null) {
            return;
        }

        List<String> serverNames = game.getGameServerNameList();
        if (serverNames != null && serverNames.size() > 1) {
            String accelText;
            Drawable leftDrawable = null;

            // Without a cached server name for the package, the plain accelerate text is shown.
            // Otherwise the cached location name is shown with the accel icon.
            if (!AccelLocationCache.hasServerName(game.getPackageName())) {
                int accResId = commonText ? R.string.action_button_common_acc : R.string.action_button_acc;
                accelText = UiUtils.getStringById(activity, accResId);
            } else {
                String cachedText = AccelLocationCache.getGameLocationName(game);
                accelText = cachedText;
                leftDrawable = UiUtils.getDrawableById(activity, R.drawable.game_details_accel_icon);
            }

            accelButtonText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            accelButtonText.setText(accelText);
            // The action name given here is ignored for this view id. onClick always reports
            // ACTION_SERVER_LOCATION with this game.
            serverAccelButton.setOnClickListener(new ActionClickListener(activity, ACTION_START_ACCEL, game));
        }
        setServerVisibility(game);
    }

    /**
     * The picker button, its shadow and the description row are visible only with two or more
     * server names. This also overrides the row visibility that setGameServerDesc just set, so the
     * last call decides.
     */
    private void setServerVisibility(@Nullable GameIconInfo game) {
        List<String> serverList = null;
        int visibility = View.GONE;

        if (game != null) {
            serverList = game.getGameServerNameList();
        }

        if (serverList != null && serverList.size() > 1) {
            visibility = View.VISIBLE;
        }

        UiUtils.setViewVisibility(serverAccelButton, visibility);
        UiUtils.setViewVisibility(serverAccelShadow, visibility);
        UiUtils.setViewVisibility(serverLayout, visibility);
    }

    /**
     * Games that are not account-registered, and games without a usable key, are returned
     * unchanged. Otherwise the key is the package name when AccelGame.isIdentifiedByPackage
     * accepts the flag and the app label when it does not. The game is added to
     * GameIconInfoManager by that key and then looked up again by uid.
     */
    private GameIconInfo adjustServerGame(@Nullable GameIconInfo serverGame) {
        if (serverGame == null) {
            return null;
        }
        if (!serverGame.isAccountRegister()) {
            return serverGame;
        }

        boolean isNetworkAccel = AccelGame.isIdentifiedByPackage(serverGame.getFlag());
        String gameKey = isNetworkAccel ? serverGame.getPackageName() : serverGame.getAppLabel();

        if (TextUtils.isEmpty(gameKey)) {
            return serverGame;
        }

        GameIconInfoManager.getInstance().addGameByPackage(gameKey, isNetworkAccel);

        return GameIconInfoManager.getInstance().findByGameUid(serverGame.getGameUid(), true);
    }

    /**
     * commonText is derived from spaceMode here, so bindActivity must run first. It is computed
     * before updateSpaceBadge and refreshState because both read it. The download observer is
     * attached only after the first render.
     */
    public void bindGame(String gameKey,
            @Nullable GameIconInfo serverGame,
            @Nullable DisplayGame displayGame,
            @Nullable GameDetails gameDetails,
            @Nullable StatusCallback callback) {
        this.gameKey = gameKey;
        commonText = !spaceMode && SpaceGameHelper.isSpaceGame(gameKey)
                && SpaceDialogHelper.isSpacePageDisplayed();
        this.serverGame = serverGame;
        this.displayGame = displayGame;
        this.gameDetails = gameDetails;
        this.statusCallback = callback;

        updateSpaceBadge();
        refreshState();

        // Key format is package|0|ActivityGameDetails. For example, "com.a.b" gives
        // "com.a.b|0|ActivityGameDetails". A null game gives "", and cancelPendingDownload then
        // returns before using the key.
        String key = buildGameKey(displayGame);
        cancelPendingDownload(displayGame, key);
    }

    @NonNull
    public String buildGameKey(@Nullable DisplayGame game) {
        if (game == null) {
            return "";
        }
        // 使用包名作为游戏标识
        return game.getPackageName() + "|" + 0 + "|" + "ActivityGameDetails";
    }

    /**
     * With commonText the space container is shown and opens the main activity when tapped. The
     * badge and arrow appear only when SpaceDialogHelper has a non-empty hint. The server picker
     * switches to the background variant with space styling, and without commonText everything is
     * hidden and the default background restored.
     */
    protected void updateSpaceBadge() {
        if (spaceContainer == null || spaceBadgeText == null || spaceHintArrow == null) {
            return;
        }

        if (commonText) {
            spaceContainer.setVisibility(View.VISIBLE);
            spaceContainer.setOnClickListener(v -> onSpaceHintClick(v));
            String hint = SpaceDialogHelper.getDetailHint(gameKey);
            if (TextUtils.isEmpty(hint)) {
                spaceBadgeText.setVisibility(View.GONE);
                spaceHintArrow.setVisibility(View.GONE);
            } else {
                spaceBadgeText.setVisibility(View.VISIBLE);
                spaceHintArrow.setVisibility(View.VISIBLE);
                spaceBadgeText.setText(hint);
            }
            serverAccelButton.setImageResource(
                    R.drawable.selector_game_details_server_btn_with_space_bg);
        } else {
            spaceContainer.setVisibility(View.GONE);
            spaceContainer.setOnClickListener(null);
            serverAccelButton.setImageResource(R.drawable.selector_game_details_server_btn_bg);
        }
    }

    public boolean isCommonText() {
        return commonText;
    }

    /**
     * Forwards synchronously. onGameUpdated below posts to the main thread first.
     */
    @Override
    public void onRefresh() {
        if (statusCallback != null) {
            statusCallback.onRefreshRequested();
        }
    }

    @Override
    public void onGameUpdated(DisplayGame displayGame) {
        MainThreadHandler.getInstance().post(() -> notifyStatusRefresh());
    }


    @NonNull
    public String getCurrentButtonStatus() {
        return currentButtonStatus;
    }

    /**
     * A running acceleration takes precedence: the button and picker are hidden, the animation
     * plays, and a tap reports ACTION_TO_ACCEL_DETAIL. Otherwise the button is restored, the
     * animation stopped, and the mode-specific setup runs. The server description is recomputed
     * last in both paths.
     */
    public void refreshState() {
        if (serverGame != null && serverGame.isAccelRunning()) {
            currentButtonStatus = STATUS_ACCEL_ING;
            accelButtonLayout.setVisibility(GONE);
            serverAccelButton.setVisibility(View.GONE);
            serverAccelShadow.setVisibility(View.GONE);
            acceleratingContainer.setVisibility(View.VISIBLE);
            accelAnimation.playAnimation();
            acceleratingContainer.setOnClickListener(new ActionClickListener(activity, ACTION_TO_ACCEL_DETAIL, serverGame));
            setGameServerDesc(serverGame);
            return;
        }
        accelButtonLayout.setVisibility(View.VISIBLE);
        hideAccelAnimation();
        if (spaceMode) {
            setupSpaceState();
        } else {
            setupApkState();
        }
        setGameServerDesc(serverGame);
    }

    /**
     * Checked in priority order: an installed displayGame uses the status render, a known
     * serverGame gives accelerate, a "subscribe" stage gives reserve or reserved, a resolved
     * non-space game gives accelerate, and anything else gives not installed. These branches skip
     * refreshButton, so each one sets its own text color and clears the icon.
     */
    public void setupApkState() {
        if (displayGame != null && isInstalled(displayGame)) {
            refreshButton(displayGame);
            return;
        }
        if (serverGame != null) {
            currentButtonStatus = STATUS_TO_BE_ACCEL;
            accelButtonText.setText(commonText ? R.string.action_button_common_acc : R.string.action_button_acc);
            accelButtonText.setTextColor(Color.WHITE);
            accelButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            accelButtonLayout.setBackgroundResource(R.drawable.selector_00d176_void_25);
            accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_START_ACCEL, serverGame));
            setGameServerLocation(serverGame);
            return;
        }
        if (gameDetails != null && StringUtils2.isEqual("subscribe", gameDetails.getStage())) {
            // For example, subscribed true shows the subscribed label with a muted green text and
            // background. Either way a tap reports ACTION_SUBSCRIBE_GAME with a null game.
            currentButtonStatus = subscribed ? STATUS_RESERVED : STATUS_TO_BE_RESERVE;
            accelButtonText.setText(subscribed ? R.string.game_details_subscribed : R.string.game_details_subscribe);
            accelButtonText.setTextColor(subscribed ? ContextCompat.getColor(activity, R.color.color_53917F) : Color.WHITE);
            accelButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            accelButtonLayout.setBackgroundResource(subscribed ? R.drawable.shape_0a6249_void_25 : R.drawable.selector_00d176_void_25);
            accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_SUBSCRIBE_GAME, null));
            return;
        }
        // resolveServerGame has just stored the found game in serverGame, so the listener and
        // location lookup below use it.
        if (resolveServerGame()) {
            currentButtonStatus = STATUS_TO_BE_ACCEL;
            accelButtonText.setText(commonText ? R.string.action_button_common_acc : R.string.action_button_acc);
            accelButtonText.setTextColor(Color.WHITE);
            accelButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            accelButtonLayout.setBackgroundResource(R.drawable.selector_00d176_void_25);
            accelButtonLayout.setOnClickListener(new ActionClickListener(activity, ACTION_START_ACCEL, serverGame));
            setGameServerLocation(serverGame);
            return;
        }
        showNotInstalled();
    }


    /**
     * Checked in priority order: IMPORTING (orange, no tap action), IMPORTABLE (tap imports), an
     * installed displayGame uses the status render, a serverGame whose space game is installed
     * gives accelerate, and anything else gives not installed. There is no subscribe branch and no
     * resolveServerGame fallback here.
     */
    public void setupSpaceState() {
        SpaceGameInfo spaceInfo = SpaceGameHelper.getSpaceGameInfoByUid(gameKey);
        if (spaceInfo != null
                && SpaceGameInfo.SpaceGameStatus.IMPORTING == spaceInfo.getSpaceGameStatus()) {
            currentButtonStatus = STATUS_IMPORTING;
            accelButtonText.setText(R.string.action_button_importing);
            accelButtonText.setTextColor(Color.WHITE);
            accelButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            accelButtonLayout.setBackgroundResource(R.drawable.shape_f66801_void_25);
            accelButtonLayout.setOnClickListener(null);
            return;
        }

        if (spaceInfo != null
                && SpaceGameInfo.SpaceGameStatus.IMPORTABLE == spaceInfo.getSpaceGameStatus()) {
            currentButtonStatus = STATUS_IMPORTABLE;
            accelButtonText.setText(R.string.action_button_importable);
            accelButtonText.setTextColor(Color.WHITE);
            accelButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            accelButtonLayout.setBackgroundResource(R.drawable.shape_f66801_void_25);
            accelButtonLayout.setOnClickListener(
                    new ActionClickListener(activity, ACTION_START_IMPORT, serverGame));
            return;
        }

        if (displayGame != null && isInstalled(displayGame)) {
            refreshButton(displayGame);
            return;
        }
        if (serverGame != null) {
            // A serverGame alone is not enough in space mode. SpaceGameHelper must also report the
            // game installed, otherwise the code falls through to not installed.
            if (SpaceGameHelper.isGameInstalled(gameKey)) {
                currentButtonStatus = STATUS_TO_BE_ACCEL;
                accelButtonText.setText(R.string.action_button_acc);
                accelButtonText.setTextColor(Color.WHITE);
                accelButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                accelButtonLayout.setBackgroundResource(R.drawable.selector_00d176_void_25);
                accelButtonLayout.setOnClickListener(
                        new ActionClickListener(activity, ACTION_START_ACCEL, serverGame));
                setGameServerLocation(serverGame);
                return;
            }
        }

        currentButtonStatus = STATUS_NOT_INSTALLED;
        accelButtonText.setText(R.string.game_details_uninstall);
        accelButtonText.setTextColor(ContextCompat.getColor(activity, R.color.color_917853));
        Drawable leftDrawable =
                UiUtils.getDrawableById(activity, R.drawable.game_details_install_icon_brown);
        accelButtonText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        accelButtonLayout.setBackgroundResource(R.drawable.shape_5e4714_void_25);
        // As in showNotInstalled, a logged-in tap shows the not-installed toast. Logged-out users
        // get the login tip.
        accelButtonLayout.setOnClickListener(new ActionClickListener(activity,
                AccountManager.isLoggedIn() ? ACTION_NOT_INSTALL : ACTION_NOT_INSTALLED_UNLOGIN,
                null));
    }


    /**
     * Must be called before bindGame, because bindGame reads spaceMode and every render reads
     * activity.
     */
    public void bindActivity(@NonNull Activity activity, boolean spaceMode) {
        this.activity = activity;
        this.spaceMode = spaceMode;
    }

    /**
     * Re-renders right away. The flag only shows when the APK path reaches the subscribe branch.
     */
    public void setGameSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        refreshState();
    }

    /** 下载监听 */
    private class DownloadObserver implements DownloadCallback {
        /**
         * Stays null until onSpeedChanged supplies a path, and is passed with every progress notice.
         */
        private String apkPath;
        /**
         * Fixed when the observer is created. It picks the error handler and the notice code (3 or
         * 0) independently of later changes to the outer view.
         */
        private final boolean spaceMode;
        /**
         * The game captured at attach time. Notices, toasts and onDownloadFailed's render use it,
         * while the outer handlers use the view's current displayGame.
         */
        private final DisplayGame game;

        public DownloadObserver(DisplayGame game, boolean spaceMode) {
            this.game = game;
            this.spaceMode = spaceMode;
        }

        /**
         * Routes by the captured mode. Only the content string and the code are used by either
         * handler.
         */
        private void showDownloadError(@StringRes int title, @StringRes int content, int errorCode, boolean cancellable) {
            if (spaceMode) {
                showSpaceError(title, content, errorCode, cancellable);
            } else {
                showApkError(title, content, errorCode, cancellable);
            }
        }

        /**
         * Codes 51 to 54 only re-render through onDownloadError. Code 9 shows a toast, pauses
         * through DownloaderManager and re-renders. Codes 301 and 13 only show a toast. Code 401
         * shows a toast and falls back to install through onDecompressFailed. Any other code does
         * nothing. Toasts use the content string as a format with the game name and code.
         */
        private void showApkError(@StringRes int title, @StringRes int content, int errorCode, boolean cancellable) {
            switch (errorCode) {
                case 51:
                case 52:
                case 53:
                case 54:
                    GameActionButton.this.onDownloadError();
                    break;
                case 9:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, content),
                            game.getGameName(), errorCode));
                    DownloaderManager.pauseGame(game);
                    GameActionButton.this.onDownloadError();
                    break;
                case 301:
                case 13:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, content),
                            game.getGameName(), errorCode));
                    break;
                case 401:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, content),
                            game.getGameName(), errorCode));
                    GameActionButton.this.onDecompressFailed();
                    break;
            }
        }

        /**
         * Same code handling as showApkError, except code 9 pauses through
         * SpaceGameDownloaderManager.pauseStatus.
         */
        private void showSpaceError(@StringRes int title, @StringRes int content, int errorCode, boolean cancellable) {
            switch (errorCode) {
                case 51:
                case 52:
                case 53:
                case 54:
                    GameActionButton.this.onDownloadError();
                    break;
                case 9:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, content),
                            game.getGameName(), errorCode));
                    SpaceGameDownloaderManager.pauseStatus(game);
                    GameActionButton.this.onDownloadError();
                    break;
                case 301:
                case 13:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, content),
                            game.getGameName(), errorCode));
                    break;
                case 401:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, content),
                            game.getGameName(), errorCode));
                    GameActionButton.this.onDecompressFailed();
                    break;
            }
        }

        /**
         * No dialog is shown here. The code is logged and passed on, and the handlers only show
         * toasts, pause or re-render.
         */
        @Override
        public void showDialog(@StringRes int title, @StringRes int content, int errorCode,
                boolean cancellable) {
            DalvolinLog.debug(LOG_TAG, String.format(
                    "GameActionButton DownloadObserver showErrorDialog errorCode:%s", errorCode));
            showDownloadError(title, content, errorCode, cancellable);
        }

        /**
         * Shows the finish notice and adds the game to the notice manager's display list without
         * re-rendering. Later callbacks such as onApksReady or onUnzipFile move the button on.
         */
        @Override
        public void onDownloadFinished() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver onInstall");
            DownloadNotificationManager manager = DownloadNotificationManager.getInstance();
            manager.showFinishNotice(game, spaceMode ? 3 : 0);
            manager.addDisplayGame(game);
            TaskReporterFactory.buildReporter(activity, 4);
        }

        /**
         * Shows the preparing notice if the status is still downloading or updating, then
         * re-renders the captured game.
         */
        @Override
        public void onDownloadFailed() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver updateUI");
            GameActionButton.this.cancelRunningDownload();
            GameActionButton.this.refreshButton(game);
        }

        /**
         * Removes the notice first because onDownloadCancelled does not remove it itself.
         */
        @Override
        public void cancelDownload() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver cancelDownload");
            DownloadNotificationManager.getInstance()
                                       .removeNotice(game, spaceMode ? 3 : 0);
            GameActionButton.this.onDownloadCancelled();
        }

        /**
         * The finish notice is shown even when the activity is gone. The status change and task
         * report are skipped in that case.
         */
        @Override
        public void onApksReady() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver installApksWithUiChange");
            DownloadNotificationManager.getInstance()
                                       .showFinishNotice(game, spaceMode ? 3 : 0);

            if (UiUtils.isActivityGone(activity)) {
                return;
            }

            GameActionButton.this.onUnzipping();

            TaskReporterFactory.buildReporter(activity, 4);
        }

        @Override
        public void onUnzipFile() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver unZipAndCopyFile");
            GameActionButton.this.onUnzipping();
        }

        /**
         * Only stores the path. Later progress notices pass it along and get null until this runs.
         */
        @Override
        public void onSpeedChanged(String path) {
            this.apkPath = path;
        }

        @Override
        public void onProgressUpdate(long currentSize, long totalSize) {
            // Computed in long and guarded, so a zero or negative total gives 0 instead of
            // dividing by zero. For example, 30 of 120 bytes gives 25. The same percent drives the
            // notice and the progress text.
            int percent = (int) (totalSize > 0 ? 100L * currentSize / totalSize : 0);
            DownloadNotificationManager.getInstance()
                                       .showDownloadProgress(game, percent, apkPath,
                                               spaceMode ? 3 : 0);
            GameActionButton.this.updateProgress(currentSize, totalSize, percent);
        }

        @Override
        public void onSuccess() {
            // Removes the notice and re-renders from the outer view's current displayGame.
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver cancellingDownload");
            DownloadNotificationManager.getInstance()
                                       .removeNotice(game, spaceMode ? 3 : 0);

            GameActionButton.this.refreshCurrentButton();
        }

        @Override
        public void onVerifyFileResult(boolean connected) {
            DalvolinLog.debug(LOG_TAG, String.format(
                    "GameActionButton ApkDownloadObserver onVerifyFileResult:%s", connected));
            // The connected flag carries the verification success result into the mode-specific
            // status change.
            GameActionButton.this.onVerifyFileResult(connected);
        }

        @Override
        public void onVerifyFile() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver onVerifyFile");
            // Moves the status into a verifying state before the verification result arrives.
            GameActionButton.this.onVerifyingFile();
        }

        @Override
        public void onDownloadStart() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver onDownloadStart");
            // Starts the outer start flow: preparing notice, re-render, notification dialog check
            // and start event.
            GameActionButton.this.onDownloadStarted();
        }

        @Override
        public void onStateChanged(int downloadState) {

        }

        @Override
        public void pauseDownload() {
            DalvolinLog.debug(LOG_TAG, "GameActionButton ApkDownloadObserver pauseDownload");
            // Removes the notice, broadcasts the status in APK mode, and re-renders.
            GameActionButton.this.onDownloadPaused();
        }
    }
}
