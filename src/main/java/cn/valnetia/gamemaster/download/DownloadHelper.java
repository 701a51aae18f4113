/*
 * Static entry points that turn the user's download requests into the state objects that carry
 * them out. Those requests cover game packages, game resources, localization resources, space
 * games and space plugins. Each route checks its preconditions in turn: a live activity, a network
 * connection, enough storage, install or file permissions, and whether game acceleration is
 * running. Where user input is needed, it shows dialogs or toasts and continues from their
 * callbacks. When the network offers two links, a download can first ask for VPN permission
 * through requestVpnForDownload, then set the acceleration mode and start. The static fields
 * vpnHelper and accelPending are shared across these flows: stopVpnOpen routes a permission result
 * to the pending helper, and the accel-stop checks post a VPN state notice 1.5 seconds after
 * downloads end.
 */
package cn.valnetia.gamemaster.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.vpn.VpnPermissionHelper;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.bean.GameSinicizationCfg;
import cn.valnetia.gamemaster.bean.ToolConfig;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.DownloadDisclaimerDialog;
import cn.valnetia.gamemaster.dialog.NoRemindDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.apk.GameInstalledListener;
import cn.valnetia.gamemaster.download.apk.StartDownloadState;
import cn.valnetia.gamemaster.download.chinesization.ChineseResDownloadStore;
import cn.valnetia.gamemaster.download.chinesization.ChineseResStartState;
import cn.valnetia.gamemaster.download.chinesization.ChineseStartGameDialog;
import cn.valnetia.gamemaster.download.permissions.AllFilesAccessPermission;
import cn.valnetia.gamemaster.download.resource.ResourceDownloadConfig;
import cn.valnetia.gamemaster.download.resource.ResourceDownloadModeDialog;
import cn.valnetia.gamemaster.download.resource.ResourceDownloaderManager;
import cn.valnetia.gamemaster.download.resource.ResourceStartState;
import cn.valnetia.gamemaster.download.resource.StartGameDialog;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameStartDownloadState;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadTask;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadManager;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginStartDownloadState;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.AccelGameListResDownloadViewHolder;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.brisario.viewcommon.utils.StorageInfo;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.Logger;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadHelper {

    /**
     * Tag values put in square brackets at the start of log messages: TYPE_APK marks
     * package-download messages and TYPE_RES marks resource-download messages.
     */
    private final static String TYPE_APK = "APK";
    private static final String TYPE_RES = "RES";

    /**
     * LOG_TAG is the logger tag for every message here. TAG_CN is used only as the bracketed
     * prefix of localization-resource messages.
     */
    private static final String LOG_TAG = "AcmeDownload";

    private static final String TAG_CN = "AcmeCN";

    /**
     * Prompt types shared by showAcceleratingDownloadDialog and reportDownloadPrompt. Only
     * PROMPT_ACCELERATE gets a title in the dialog builder, so passing PROMPT_WEB there shows
     * nothing, while reportDownloadPrompt maps both to analytics events.
     */
    protected static final int PROMPT_ACCELERATE = 0;
    protected static final int PROMPT_WEB = 1;

    /**
     * Wait between a successful VPN start and the accelerated download start in
     * startAccelThenDownload.
     */
    protected static final long DELAY_MS = 100L;
    /**
     * Helper of the latest requestVpnForDownload call. Each new request replaces it, and
     * stopVpnOpen clears it after forwarding one dialog result.
     */
    private static VpnPermissionHelper vpnHelper;
    /**
     * Set true just before an accelerated package download starts. Set false when the VPN request
     * fails and at the start of every checkApkAccelStop call. Read through isAccelPending.
     */
    private static boolean accelPending = false;
    /**
     * Picks the Chinese label under a Chinese locale, otherwise the English one. If the chosen
     * label is null or empty, it falls back to getAppLabel, so a game with only a plain label
     * still gets a name.
     */
    public static String getGameDisplayName(Context context, @NonNull DisplayGame gameInfo) {
        final String name = UiUtils.isChineseLocale(context) ? gameInfo.getAppLabelCn() : gameInfo.getAppLabelEn();
        return TextUtils.isEmpty(name) ? gameInfo.getAppLabel() : name;
    }

    /**
     * 开始下载时的页面跳转
     */
    public static void navigateDownloadActivity(Activity activity) {
        // Search screen: the home list is refreshed before the screen exits after 100 ms. Main
        // screen: switches to the home tab. Full-screen web page: opens the main activity. Any
        // other activity, or null, is left as is.
        if (activity instanceof ActivitySearchGame) {
            refreshMainTabs();
            ((ActivitySearchGame) activity).exitWithDelay(100L);
        } else {
            if (activity instanceof ActivityMain) {
                ((ActivityMain) activity).switchTab(ActivityMain.TAB_HOME);
            } else if (activity instanceof ActivityWebFullScreen) {
                AllGameListPresenter.getInstance().openMainActivity(activity);
            }
        }
    }

    /**
     * Both delayed callbacks send the same DOWNLOAD_ACCEL state. The two check methods below post
     * them on the main thread.
     */
    private static void stopApkAccelDelayed(){
        VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.DOWNLOAD_ACCEL);
    }
    private static void stopResAccelDelayed() {
        VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.DOWNLOAD_ACCEL);
    }

    /**
     * 停止加速下载(APK)
     * */
    public static void checkApkAccelStop(){
        // The pending flag is cleared first, so it goes false even when the checks below keep the
        // VPN running.
        setAccelPending(false);
        // A notice is posted only when all of these hold: no primary package download is counted,
        // isFirstDownloadBasic is false, no game is being accelerated, and the VPN is running. The
        // conditions are read now; they are not checked again when the post runs 1500 ms later.
        if(DownloaderManager.getPrimaryCount()==0 && !ResourceDownloaderManager.isFirstDownloadBasic()){
            if(!AccelController.isAnyAccelerating() && VpnPermissionHelper.isVpnRunning()){
                MainThreadHandler.getInstance().postDelayed(DownloadHelper::stopApkAccelDelayed, 1500L);
            }
        }
    }
    /**
     * 停止加速下载(资源)
     * */
    public static void checkResAccelStop() {
        // Unlike the package check, this counts resource downloads as well: one active resource
        // download plus zero package downloads gives 1, so nothing is posted. It leaves
        // accelPending untouched.
        final int count = ResourceDownloaderManager.getActiveCount() + DownloaderManager.getPrimaryCount();
        if (count == 0 && !ResourceDownloaderManager.isFirstDownloadBasic()) {
            if (!AccelController.isAnyAccelerating() && VpnPermissionHelper.isVpnRunning()) {
                MainThreadHandler.getInstance().postDelayed(DownloadHelper::stopResAccelDelayed, 1500L);
            }
        }
    }

    /**
     * Reads the stored mode for the package and the size text, then shows the mode dialog. The
     * user's choice goes through onResModeSelected into handleResourceDownloadMode, which does the
     * storage, network and VPN checks.
     */
    public static void startResourceDownload(@Nullable Activity activity, @NonNull DisplayGame game, @NonNull AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        // 展示资源下载方式Dialog
        final String size = getGameSizeText(game);
        final String packageName = game.getPackageName();
        int downloadMode = ResourceDownloadConfig.getMode(packageName);
        Logger.debug(DownloadHelper.LOG_TAG, String
                .format("[%s] - showResourceDownloadModeDialog packageName:%s, downloadMode:%s", DownloadHelper.TYPE_RES, packageName, downloadMode));
        ResourceDownloadModeDialog.showDialog(activity, game.getGameName(), downloadMode, size, (isSelected, selected) -> {

            DownloadHelper.onResModeSelected(game, activity, callback, isSelected, selected);
        });
    }

    /**
     * With no acceleration info the text is "0". Otherwise newSize is halved, then divided by 1024
     * three times and formatted to one decimal. Example: 4294967296 / 2 / 1073741824 = 2.0, shown
     * as "2.0".
     */
    private static String getGameSizeText(@NonNull DisplayGame game) {
        String size;
        if (game.getDownloadAccelGame() == null) {
            size = "0";
        } else {
            float fSize = game.getDownloadAccelGame().getNewSize() / 2.0f / 1024 / 1024 / 1024;
            size = String.format("%.1f", fSize);
        }
        return size;
    }

    /**
     * A selection of 0 returns at once without calling the callback. Storage is checked before the
     * callback, so the callback gets false only for lack of space. It gets true before the network
     * check, so true does not mean the download started.
     */
    private static void handleResourceDownloadMode(@NonNull Activity activity, @NonNull DisplayGame game, int selected, @NonNull AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        Logger.debug(LOG_TAG, String.format("[%s] - handleResourceDownloadMode selected:%s, packageName:%s", TYPE_RES, selected, game.getPackageName()));
        if (selected == 0) {
            return;
        }
        // Needs more than three times newSize free. For example, newSize 2,000,000,000 needs over
        // 6,000,000,000 available.
        if (!hasStorageForGame(game)) {
            callback.onResult(false);
            Logger.debug(LOG_TAG, String.format("[%s] - handleResourceDownloadMode storage not enough", TYPE_RES));
            return;
        }
        callback.onResult(true);
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtil.showStringResToast(R.string.network_invalid);
            Logger.debug(LOG_TAG, String.format("[%s] - handleResourceDownloadMode network disable", TYPE_RES));
            return;
        }
        // Single-link mode on a non-Wi-Fi network only warns; the download still proceeds.
        if (selected == 1 && !NetworkMonitor.getInstance().isWifi()) {
            ToastUtil.showStringResToast(R.string.toast_download_not_wifi);
        }

        int mode = selected;
        // Dual-link mode needs a network that isNetworkSuitableForDownload accepts. Otherwise it
        // drops to mode 1 with a toast, and the lower mode is what gets stored below.
        if (selected == 2 && !isNetworkSuitableForDownload(activity)) {
            // 网络不满足双链接加速的条件
            Logger.debug(LOG_TAG, String
                    .format("[%s] - handleResourceDownloadMode double link invalid network", TYPE_RES));
            // 改为单链接加速
            ToastUtil.showStringResToast(R.string.resource_download_mode_double_link_to_single);
            mode = 1;
        }
        // The mode is stored before any VPN step. A failed VPN request later overwrites it with 1.
        ResourceDownloadConfig.setMode(game.getPackageName(), mode);
        if (mode == 2) { // 双链路加速
            // While a space game is accelerating, the resource download starts without asking for
            // the VPN, and the stored mode stays 2.
            if (SpaceGameHelper.hasAcceleratingGame()) {
                ToastUtil.showStringResToast(R.string.space_game_in_accel_start_dual_link_download_remind);
                game.setResDownloadState(new ResourceStartState(), activity);
            } else {
                // On VPN success, both acceleration flags are turned on (mode 3) before the state
                // starts. On failure, mode 1 is stored and the same start state runs as a single
                // link, with a toast.
                requestVpnForDownload(activity, new DownloadCallback() {
                    @Override
                    public void onFailed() {
                        ResourceDownloadConfig.setMode(game.getPackageName(), 1);
                        game.setResDownloadState(new ResourceStartState(), activity);
                        ToastUtil.showStringResToast(R.string.resource_download_mode_double_link_to_single);
                    }

                    @Override
                    public void onSucceeded() {
                        setDownloadAccelMode(true, true);
                        game.setResDownloadState(new ResourceStartState(), activity);
                    }
                });
            }
        } else if (mode == 1) { // 单链路加速
            // Any mode other than 1 or 2 starts nothing here, even though the callback has already
            // received true.
            game.setResDownloadState(new ResourceStartState(), activity);
        }
    }

    /**
     * A game without a tool config or localization config counts as having enough space.
     * Otherwise, free external storage must exceed three times the package size: a size of 500
     * needs more than 1500.
     */
    private static boolean hasStorageForChineseRes(@NonNull DisplayGame game) {
        final ToolConfig toolConfig = game.getToolConfig();
        if (toolConfig == null) {
            return true;
        }
        final GameSinicizationCfg sinicizationCfg = toolConfig.getGameSinicizationCfg();
        if (sinicizationCfg == null) {
            return true;
        }
        return StorageInfo.getAvailableExternalStorage() > sinicizationCfg.getPkgSize() * 3L;
    }

    /**
     * True only for three connection types: dual Wi-Fi while the monitor also reports dual Wi-Fi
     * connected, Wi-Fi plus mobile, or dual Wi-Fi plus mobile. A single Wi-Fi or mobile-only link
     * gives false, as does a null context.
     */
    public static boolean isNetworkSuitableForDownload(Context context) {
        if (context == null) return false;
        final boolean isDualWifiAvailable = DalvolinVpnClient.isDualWifiAvailable();
        final NetUtils.ConnectionType connectionType = NetUtils.getConnectionType(context, isDualWifiAvailable);
        return (connectionType == NetUtils.ConnectionType.DUAL_WIFI && NetworkMonitor.getInstance().isDualWifiConnected())
                || connectionType == NetUtils.ConnectionType.WIFI_AND_MOBILE
                || connectionType == NetUtils.ConnectionType.DUAL_WIFI_AND_MOBILE;
    }


    /**
     * Free space is read before the null check. A game without acceleration info is let through,
     * and any other game must have more than three times its newSize free.
     */
    private static boolean hasStorageForGame(@NonNull DisplayGame game) {
        long availableExternalStorage = StorageInfo.getAvailableExternalStorage();
        final DownloadAccelGame downloadAccelGame = game.getDownloadAccelGame();
        if (downloadAccelGame == null) {
            return true;
        }
        return availableExternalStorage > game.getDownloadAccelGame().getNewSize() * 3L;
    }

    /**
     * 设置VPN加速下载接口
     *
     * @param downloadWithAccel 是否开启资源下载加速
     * @param apkAccel          是否开启APK下载加速
     */
    public static void setDownloadAccelMode(boolean downloadWithAccel, boolean apkAccel) {
        // Maps the two flags to a mode number: both on gives 3, resource only gives 1, package
        // only gives 2, neither gives 0. For example, (true, false) sends 1.
        int downloadAccelMode;
        if (downloadWithAccel && apkAccel) {
            downloadAccelMode = 3;
        } else if (downloadWithAccel) {
            downloadAccelMode = 1;
        } else if (apkAccel) {
            downloadAccelMode = 2;
        } else {
            downloadAccelMode = 0;
        }

        // The package host and port string from the sundry config goes to the VPN client together
        // with the mode number.
        String apkHostPort = SundryConfigLoader.getSundryConfig().getApkDownloadAccelString();
        DalvolinVpnClient.setDownloadAccelMode(downloadAccelMode, apkHostPort);
        Logger.debug(LOG_TAG, String.format("DownloadHelper setDownloadAccelMode mode=%s, command=%s", downloadAccelMode, apkHostPort));
    }

    public static void setAccelPending(boolean flag){
        accelPending = flag;
    }
    
    /**
     * Does nothing for a null activity or game. If the space-game guide dialog is shown, that
     * consumes this request. Otherwise the disclaimer must be accepted first, and acceptance wraps
     * the single game in a list for setDownloadListEvent. Cancelling does nothing.
     */
    public static void setDownloadEvent(Activity activity, @Nullable DisplayGame gameInfo, boolean isJumpToDetail, boolean fromWeb) {
        if (activity == null || gameInfo == null) {
            return;
        }

        if (SpaceDialogHelper.showGuideDialog(activity, gameInfo.getPackageName())) {
            // 空间游戏安装引导
            return;
        }

        DownloadDisclaimerDialog.showDisclaimer(activity, gameInfo, new DownloadDisclaimerDialog.DownloadCallback() {
            @Override
            public void startDownload() {
                List<DisplayGame> displayGameInfos = new ArrayList<>();
                displayGameInfos.add(gameInfo);
                //下载并安装
                setDownloadListEvent(activity, displayGameInfos, isJumpToDetail, fromWeb);
            }

            @Override
            public void cancelDownload() {
            }
        });
    }

    /**
     * A null activity or an empty list does nothing. Offline, one error toast is shown per game
     * and nothing starts.
     */
    public static void setDownloadListEvent(Activity activity, @NonNull List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb) {
        if (activity == null) {
            return;
        }
        if (displayGameInfos.isEmpty()) {
            return;
        }

        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        if (networkMonitor.isConnected()) {
            boolean isWiFi = networkMonitor.isWifi();
            boolean isAccel = AccelController.isAnyAccelerating();
            Logger.debug(LOG_TAG, String.format("[%s] - setDownloadEvent isAccel=%s, isWifi=%s", TYPE_APK, isAccel, isWiFi));

            // While any game acceleration runs, the user must confirm in the prompt dialog, and
            // the Yes handler repeats the Wi-Fi warning and the start below. Otherwise the
            // download starts right away.
            if (isAccel) {
                showAcceleratingDownloadDialog(activity, PROMPT_ACCELERATE,
                        (dialog, which) -> onAccelDialogYes(activity, displayGameInfos, isJumpToDetail, fromWeb, dialog, which));
            } else {
                if (!isWiFi) {
                    ToastUtil.showStringResToast(R.string.toast_download_not_wifi);
                }
                reportStoragePermissionPrompt(activity, true);
                startDownloadGames(activity, displayGameInfos, isJumpToDetail, fromWeb);
            }
        } else {
            for (DisplayGame gameInfo : displayGameInfos) {
                ToastUtil.showToast(String.format(UiUtils.getStringById(null, R.string.toast_message_net_error_download_single), getGameDisplayName(activity, gameInfo), 7));
            }
        }
    }

    /**
     * Returns early when a downloader already exists for the plugin's package, so a repeated
     * request does not start a second one. Offline it only shows a toast naming the plugin.
     */
    public static void setPluginDownloadEvent(Activity activity, SpacePluginDownloadTask task) {
        if (activity == null || task == null) {
            return;
        }
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        if (SpacePluginDownloadManager.getDownloader(task.getPackageName()) != null) {
            return;
        }
        if (networkMonitor.isConnected()) {
            SpaceDialogHelper.logDebug(String.format("[%s] - setPluginDownloadEvent", task.getAppLabel()));
            startPluginDownload(activity, task);
        } else {
            ToastUtil.showToast(String.format(UiUtils.getStringById(null, R.string.toast_message_net_error_download_plugin_single), task.getAppLabel(), 7));
        }
    }


    /**
     * 开始下载
     */
    protected static void startDownload(@NonNull Activity activity, @NonNull List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb) {
        // Navigation runs before any game state is set, so a search screen is already closing
        // while the downloads begin.
        Logger.debug(LOG_TAG, String.format("[%s] - startDownload needJumpToMainGame=%s, fromWeb=%s", TYPE_APK, isJumpToDetail, fromWeb));
        if (isJumpToDetail) {
            navigateDownloadActivity(activity);
        }
        beginGameDownloads(activity, displayGameInfos, fromWeb);
    }

    /**
     * Null entries are skipped. Each game is reported, moved to the start-download state, and
     * passed to the main presenter. A web-originated batch refreshes the home list once, after the
     * loop.
     */
    private static void beginGameDownloads(@NonNull Activity activity, @NonNull List<DisplayGame> displayGameInfos, boolean fromWeb) {
        MainPresenter mainPresenter = MainPresenter.getInstance();
        for (DisplayGame game : displayGameInfos) {
            if (game == null) {
                continue;
            }
            reportGoogleApkAdd(game);
            game.setGameState(new StartDownloadState(), activity);
            mainPresenter.checkDisplayGame(game);
        }
        if (fromWeb) {
            refreshMainTabs();
        }
    }


    private static void startPluginDownload(@NonNull Activity activity, @NonNull SpacePluginDownloadTask task) {
        // Plugin downloads go straight to their start state; the network and duplicate checks were
        // done in setPluginDownloadEvent.
        task.runStates(new SpacePluginStartDownloadState(), activity);
    }

    /**
     * 设置空间游戏下载
     *
     * @param activity    调用下载的页面
     * @param displayGame 下载的数据结构
     */
    public static void setSpaceGameDownloadEvent(Activity activity, DisplayGame displayGame) {
        // A null activity or game is only logged. Otherwise the download disclaimer must be
        // accepted before the space-game flow runs, and cancelling does nothing.
        if (activity != null && displayGame != null) {
            DownloadDisclaimerDialog.showDisclaimer(activity, displayGame, new DownloadDisclaimerDialog.DownloadCallback() {
                @Override
                public void startDownload() {
                    startSpaceGameDownload(activity, displayGame);
                }
                @Override
                public void cancelDownload() {
                }
            });
        } else {
            Logger.debug(LOG_TAG, "setSpaceGameDownloadEvent display game null");
        }
    }

    /**
     * 处理空间游戏下载事件
     */
    private static void handleSpaceGameDownloadEvent(@NonNull Activity activity, @NonNull DisplayGame game) {

        // Follows the package-list path, but skips the install-permission check and the
        // acceleration reminder. It goes straight to the space-game start state once the network
        // is up and any acceleration prompt is confirmed.
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        if (networkMonitor.isConnected()) {
            boolean isWiFi = networkMonitor.isWifi();
            boolean isAccel = AccelController.isAnyAccelerating();
            Logger.debug(LOG_TAG, String.format("[%s] - setSpaceGameDownloadEvent isAccel=%s, isWifi=%s", TYPE_APK, isAccel, isWiFi));

            if (isAccel) {
                showAcceleratingDownloadDialog(activity, PROMPT_ACCELERATE,
                        (dialog, which) -> onSpaceAccelDialogYes(activity, game, dialog, which));
            } else {
                if (!isWiFi) {
                    ToastUtil.showStringResToast(R.string.toast_download_not_wifi);
                }
                reportStoragePermissionPrompt(activity, true);
                doSpaceGameDownload(activity, game);
            }
        } else {
            ToastUtil.showToast(String.format(UiUtils.getStringById(null, R.string.toast_message_net_error_download_single), getGameDisplayName(activity, game), 7));
        }
    }

    /**
     * 加速中下载, 执行空间游戏下载
     */
    private static void doSpaceGameDownload(@NonNull Activity activity, @NonNull DisplayGame game) {
        // Shared end point of the direct path and the confirmed-during-acceleration path.
        SpaceDialogHelper.logDebug(String.format("[%s] - doSpaceGameDownload", game.getAppLabel()));
        game.setSpaceGameState(new SpaceGameStartDownloadState(), activity);
    }

    static void startSpaceGameDownload(Activity activity, DisplayGame display) {
        // Package-visible entry that reaches the space-game flow without showing the disclaimer.
        handleSpaceGameDownloadEvent(activity, display);
    }


    /**
     * Returns without showing anything if the activity is gone, or if the type has no title. The
     * negative button and a cancel both report "no" and dismiss. Touching outside does not cancel.
     * The positive listener must dismiss the dialog itself, which both Yes handlers do.
     */
    private static void showAcceleratingDownloadDialog(Activity activity, int type, DialogInterface.OnClickListener okListener) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        String message = null;
        String title = null;
        String negText = null;
        String posText = null;
        final Resources resources = activity.getResources();
        if (type == PROMPT_ACCELERATE) {
            title = resources.getString(R.string.dialog_download_when_accelerating_title);
            message = resources.getString(R.string.dialog_download_when_accelerating_message);
            posText = resources.getString(R.string.btn_download_positive);
            negText = resources.getString(R.string.cancel);
        }

        if (TextUtils.isEmpty(title)) {
            return;
        }

        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(posText, okListener);
        dialog.setNegativeButton(negText, (dialogInterface, i) -> onPromptDialogNo(activity, type, dialogInterface, i));
        dialog.setOnCancelListener(dialogInterface -> onPromptDialogCancel(activity, type, dialogInterface));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 下载汉化资源
     */
    static void startChineseResDownload(Activity activity, DisplayGame game, boolean isRecover, AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        // Package-visible entry into the localization download checks. The permission handlers
        // call it once access is available.
        startChineseResDownloadFlow(activity, game, isRecover, callback);
    }

    /**
     * 显示下载加速提醒弹窗
     */
    private static void showDownloadAccelRemindDialog(@NonNull Activity activity, @NonNull List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb) {
        // The two flags live in AtomicBoolean holders so the lambdas can change them. isRemind
        // follows the no-remind checkbox. "Start now" accelerates and then downloads. "Later" and
        // the first back press download without acceleration. Any dismissal with the box ticked
        // turns the reminder off for good.
        AtomicBoolean isRemind = new AtomicBoolean(false);
        AtomicBoolean isStartNow = new AtomicBoolean(false);
        NoRemindDialog dialog = new NoRemindDialog(activity);
        dialog.setTitle(UiUtils.getStringById(activity, R.string.dialog_download_accel_remind_title));
        dialog.setContent(UiUtils.getStringById(activity, R.string.dialog_download_accel_remind_content));
        dialog.setNoRemind(true, UiUtils.getStringById(activity, R.string.no_remind));
        dialog.setPositiveButton(UiUtils.getStringById(activity, R.string.start_right_now), (dialog1, which) -> onAccelNowClick(activity, isRemind, fromWeb, displayGameInfos, isJumpToDetail, isStartNow, dialog1, which));
        dialog.setNegativeButton(UiUtils.getStringById(activity, R.string.dialog_download_accel_negative_btn), (dialog2, which) -> onAccelLaterClick(activity, isRemind, fromWeb, displayGameInfos, isJumpToDetail, dialog2, which));
        dialog.setCheckedListener((buttonView, isChecked) -> onRemindCheckChanged(isRemind, buttonView, isChecked));
        dialog.setOnDismissListener(dialogInterface -> onAccelDialogDismiss(isRemind, dialogInterface));
        dialog.setOnKeyListener((dialog3, keyCode, event) -> onResModeSelectedKey(activity, displayGameInfos, isJumpToDetail, fromWeb, dialog, dialog3, keyCode, event));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The "popup" event is sent once the dialog is shown. The button handlers send their own
        // checked or unchecked action.
        reportDownloadPopup(activity, "popup", fromWeb);
    }
    /**
     * Used after web-originated and search-page downloads so the home list shows the new entries.
     */
    private static void refreshMainTabs() {
        MainPresenter.getInstance().refreshHomeList("download started");
    }

    /**
     * 下载汉化资源的入口
     *
     */
    public static void setChineseResDownloadEvent(@NonNull Activity activity, @NonNull DisplayGame game, boolean isRecover, @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback needCallbackOnPermission) {
        // In a supported Chinese environment, the first request for a package shows the start-game
        // dialog and records an interruption event instead of downloading. Later requests, or
        // other environments, go straight to the permission check.
        Logger.debug(LOG_TAG, String.format("[%s] - setChineseResDownloadEvent packageName:%s, chineseResStatus:%s, isRecover:%s", TAG_CN, game.getPackageName(), game.getGameChineseResStatus(), isRecover));
        if (DalvolinEnvUtils.isChineseEnvSupported()
                && !ChineseResDownloadStore.isLaunchGameDialogShown(game.getPackageName())) {
            SensorsStatistic.trackEventWithProperty("app_localize_interrupted", "interrupted_reason", "launch_game_popup");
            ChineseStartGameDialog.showDialog(activity, game, isRecover, needCallbackOnPermission);
        } else {
            dispatchPermissionCheck(activity, game, isRecover, needCallbackOnPermission);
        }
    }

    /**
     * Reflects the last value written by setAccelPending, including the reset that every
     * checkApkAccelStop call makes.
     */
    public static boolean isAccelPending(){
        return DownloadHelper.accelPending;
    }

    /**
     * If install permission is still needed, it requests it and returns true so startDownloadGames
     * stops. Nothing here resumes that download after the request.
     */
    private static boolean isInstallPermissionDenied() {
        PermissionHelper permissionHelper = new PermissionHelper();
        if (permissionHelper.needInstallPermission()) {
            permissionHelper.requestInstallPermission(null);
            return true;
        }
        return false;
    }
    /**
     * Forwards a VPN permission activity result to the pending helper and drops it. A result with
     * no pending helper, or a second result for the same request, is ignored.
     */
    public static void stopVpnOpen(int requestCode, int resultCode) {
        if (vpnHelper != null) {
            vpnHelper.onDialogResult(requestCode, resultCode);
            vpnHelper = null;
        }
    }

    /**
     * Marks the acceleration dialog as pending in settings before asking for the VPN. On success
     * the downloads start 100 ms later with acceleration. On failure they start at once without
     * acceleration and the pending flag is cleared.
     */
    private static void startAccelThenDownload(@NonNull Activity activity, @NonNull List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb) {
        AppSettings.getInstance().setAccelDialogPending(true);
        requestVpnForDownload(activity, new DownloadCallback() {
            @Override
            public void onSucceeded() {
                ToastUtil.showStringResToast(R.string.toast_apk_download_accel_success);
                MainThreadHandler.getInstance().postDelayed(() -> runAfterAccel(activity, displayGameInfos, isJumpToDetail, fromWeb), DELAY_MS);
            }

            @Override
            public void onFailed() {
                DownloadHelper.startDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
                ToastUtil.showStringResToast(R.string.toast_apk_download_accel_fail);
                DownloadHelper.setAccelPending(false);
            }

            private void runAfterAccel(Activity activity, List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb) {
                // The mode comes from the saved resource and package acceleration settings, not
                // from the arguments. The pending flag is raised just before startDownload.
                setDownloadAccelMode(
                        AppSettings.getInstance().isResDownloadAccelEnabled(),
                        AppSettings.getInstance().isApkDownloadAccelEnabled()
                );
                DownloadHelper.setAccelPending(true);
                DownloadHelper.startDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
            }
        });
    }
    private static void requestVpnForDownload(@NonNull Activity activity, @Nullable DownloadCallback callback) {
        // The helper is kept in the static field so stopVpnOpen can route the permission dialog
        // result back to it. A null callback means the outcome is only logged.
        vpnHelper = new VpnPermissionHelper(
                activity.getPackageName(), new VpnPermissionHelper.Callback() {
            @Override
            public void onError(
                    @NonNull VpnPermissionHelper helper,
                    @NonNull VpnPermissionHelper.ResultCode code, int intentResultCode) {
                Logger.debug(LOG_TAG, "DownloadHelper openVpn onVpnOpenFail");
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onStarted(@NonNull VpnPermissionHelper helper) {
                Logger.debug(LOG_TAG, "DownloadHelper openVpn onVpnOpenSucceed");
                if (callback != null) {
                    callback.onSucceeded();
                }
            }
        });
        vpnHelper.requestVpnPermission(activity, RegionType.INLAND);
    }
    public static void startDownloadFromPage(String uniqueId, int downloadUpdateCode,boolean fromWeb) {
        // Works on whatever activity is current, and does nothing if it is gone. A logged-out user
        // is sent to login instead: code 1 uses source "list_update", any other code uses
        // "list_download".
        final Activity currentActivity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(currentActivity)) return;

        if (!AccountManager.isLoggedIn()) {
            String source = downloadUpdateCode == 1 ? "list_update" : "list_download";
            LoginNavigator.loginWithAccount(currentActivity,  source);
        } else {
            startDownloadForWeb(currentActivity, uniqueId, fromWeb);
        }

    }
    private static void dispatchPermissionCheck(@NonNull Activity activity, @NonNull DisplayGame game, boolean isRecover,
                                            @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        // Devices that support managing all files use the all-files-access check; others use the
        // data-directory check.
        if (AllFilesAccessPermission.supportsManageFiles()) {
            dealWithPermissionBeforeDownload(activity, game, isRecover, callback);
        } else {
            dealWithPermissionBeforeDownloadUnderU(activity, game, isRecover, callback);
        }
    }
    public static void startDownloadForWeb(@NonNull Activity activity, String uniqueId, boolean fromWeb){
        // An unknown id, or a game without acceleration info, posts -1 back for that id. A package
        // that already has a primary downloader returns silently, so a repeated tap does nothing.
        final DisplayGame downloadGame = DisplayGameListManager.getInstance().findGameByUniqueId(uniqueId);
        Logger.debug(LOG_TAG, String.format("[%s] - startDownloadForWeb gameUid=%s, game=%s", TYPE_APK, uniqueId, downloadGame));
        if (downloadGame == null) {
            EventDispatcher.postMessage(uniqueId, -1);
            return;
        }

        if (DownloaderManager.getPrimaryDownloader(downloadGame.getPackageName()) != null) {
            Logger.debug(LOG_TAG, String.format("[%s] - startDownloadForWeb downloader already exist", TYPE_APK));
            return;
        }

        final DownloadAccelGame gameInfo = downloadGame.getDownloadAccelGame();
        if (gameInfo == null) {
            EventDispatcher.postMessage(uniqueId, -1);
            Logger.debug(LOG_TAG, String.format("[%s] - startDownloadForWeb invalid download game info", TYPE_APK));
            return;
        }
        // Marks the package as web-started. The caller's fromWeb value is passed as
        // setDownloadEvent's jump flag, while its fromWeb argument is always true.
        gameInfo.setFromWeb(true);
        setDownloadEvent(activity, downloadGame, fromWeb, true);
    }

    /**
     * 网页方式: 暂停或继续游戏下载
     *
     * @param gameUid      游戏的惟一id
     * @param downloadType 暂停类型（1:暂停游戏下载）
     */
    public static void pauseDownloadForWeb(Activity activity, String gameUid, int downloadType) {
        // A null activity or unknown id posts -1. Type 1 sets the GameInstalledListener state on
        // the game. Any other type goes through the normal download flow with no navigation and
        // with fromWeb true.
        DisplayGame game = DisplayGameListManager.getInstance().findGameByUniqueId(gameUid);
        Logger.debug(LOG_TAG, String.format("[%s] - pauseDownloadForWeb pause=%s, uid=%s, game=%s", TYPE_APK, downloadType, gameUid, game));
        if (activity == null || game == null) {
            EventDispatcher.postMessage(gameUid, -1);
            return;
        }
        if (downloadType == 1) { // 网页端通知暂停游戏下载
            game.setGameState(new GameInstalledListener(), activity);
        } else {
            // Otherwise it is handled as a download request.
            setDownloadEvent(activity, game, false, true);
        }
    }

    /**
     * 下载游戏资源的入口
     *
     */
    public static void setResDownloadEvent(@NonNull Activity activity, @NonNull DisplayGame game,
                                           @NonNull AccelGameListResDownloadViewHolder.ResVerifyCallback needCallbackOnPermission) {
        // In a supported Chinese environment, the first request for a package shows the start-game
        // dialog instead of downloading. Otherwise the storage permission is checked by Android
        // version.
        Logger.debug(LOG_TAG, String.format("[%s] - startGameResourceDownloadEvent packageName:%s, resStatus:%s", TYPE_RES, game.getPackageName(), game.getResStatus()));
        if (DalvolinEnvUtils.isChineseEnvSupported()
                && !ResourceDownloadConfig.isLaunchDialogShown(game.getPackageName())) {
            StartGameDialog.show(activity, game.getGameName(), game.getPackageName());
        } else {
            dispatchResourcePermissionCheck(activity, game, needCallbackOnPermission);
        }
    }

    private static void dispatchResourcePermissionCheck(@NonNull Activity activity, @NonNull DisplayGame game, @NonNull AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        // Android 11 or above uses the all-files-access check; older versions use the
        // data-directory check.
        if (DalvolinEnvUtils.isAndroid11OrAbove()) {
            dealWithPermissionBeforeResDownload(activity, game, callback);
        } else {
            dealWithPermissionBeforeResDownloadUnderU(activity, game, callback);
        }
    }

    /**
     * 存储权限检查（数据目录权限）
     */
    private static void dealWithPermissionBeforeDownloadUnderU(@NonNull Activity activity, @NonNull DisplayGame game, boolean isRecover, @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback needCallbackOnPermission) {
        // If data access is still needed, it records an interruption and registers a one-shot
        // listener on DownloadObservable. The first result unregisters the listener. A grant
        // continues the download, while a denial starts nothing and never calls the callback.
        Logger.debug(LOG_TAG, String.format("[%s] - DownloadHelper dealWithPermissionBeforeDownloadUnderU game:%s, isRecover:%s", TAG_CN, game.getGameName(), isRecover));
        if (PermissionHelper.needDataPermission(activity, game.getPackageName())) {
            SensorsStatistic.trackEventWithProperty("app_localize_interrupted", "interrupted_reason", "no_file_permission");
            DownloadObservable.OnDownloadResultListener onDownloadResultListener = new DownloadObservable.OnDownloadResultListener() {
                @Override
                public void onResult(int requestCode, boolean isGranted) {
                    Logger.debug(LOG_TAG, String.format("[%s] - needRequestDataPermission requestCode:%s, result:%s", TAG_CN, requestCode, isGranted));
                    if (isGranted) {
                        startChineseResDownload(activity, game, isRecover, needCallbackOnPermission);
                    }
                    DownloadObservable.getInstance().unregisterObserver(this);
                }
            };
            DownloadObservable.getInstance().registerObserver(onDownloadResultListener);
        } else {
            startChineseResDownload(activity, game, isRecover, needCallbackOnPermission);
        }
    }

    /**
     * 存储权限检查（数据目录权限）
     */
    private static void dealWithPermissionBeforeResDownloadUnderU(@NonNull Activity activity, @NonNull DisplayGame game, @NonNull AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        // Same one-shot listener pattern as the localization variant, but a grant leads to the
        // resource mode dialog, and no interruption event is recorded.
        Logger.debug(LOG_TAG, String.format("[%s] - DownloadHelper dealWithPermissionBeforeResDownloadUnderU game:%s", LOG_TAG, game.getGameName()));
        if (PermissionHelper.needDataPermission(activity, game.getPackageName())) {
            DownloadObservable.OnDownloadResultListener onDownloadResultListener = new DownloadObservable.OnDownloadResultListener() {
                @Override
                public void onResult(int requestCode, boolean isGranted) {
                    Logger.debug(LOG_TAG, String.format("[%s] - needRequestDataPermission requestCode:%s, result:%s", TYPE_RES, requestCode, isGranted));
                    if (isGranted) {
                        startResourceDownload(activity, game, callback);
                    }
                    DownloadObservable.getInstance().unregisterObserver(this);
                }
            };
            DownloadObservable.getInstance().registerObserver(onDownloadResultListener);
        } else {
            startResourceDownload(activity, game, callback);
        }
    }
    /**
     * 存储权限检查（所有文件访问权限）
     */
    private static void dealWithPermissionBeforeResDownload(@NonNull Activity activity, @NonNull DisplayGame game, @NonNull AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        // The need check reads the current activity, not the activity argument. The listener on
        // AllFilesAccessPermission removes itself after its first result, and a grant opens the
        // resource mode dialog.
        Logger.debug(LOG_TAG, String.format("[%s] - DownloadHelper dealWithPermissionBeforeResDownloadU game:%s", LOG_TAG, game.getGameName()));
        if (AllFilesAccessPermission.needsFilePermission(ActivityBase.getCurrentActivity())) {
            AllFilesAccessPermission.PermissionResultListener permissionResultListener = new AllFilesAccessPermission.PermissionResultListener() {
                @Override
                public void onResult(int requestCode, boolean isGranted) {
                    Logger.debug(LOG_TAG, String.format("[%s] - DownloadHelper onAllFilePermissionResult requestCode:%s, result:%s", LOG_TAG, requestCode, isGranted));
                    if (isGranted) {
                        startResourceDownload(activity, game, callback);
                    }
                    AllFilesAccessPermission.getInstance().unregisterObserver(this);
                }
            };
            AllFilesAccessPermission.getInstance().registerObserver(permissionResultListener);
        } else {
            startResourceDownload(activity, game, callback);
        }
    }

    /**
     * 存储权限检查（所有文件访问权限）
     */
    private static void dealWithPermissionBeforeDownload(@NonNull Activity activity, @NonNull DisplayGame game, boolean isRecover,
                                                         @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback needCallbackOnPermission) {
        // Same all-files-access wait as the resource variant, but a grant continues into the
        // localization download checks with the original recover flag.
        Logger.debug(LOG_TAG, String.format("[%s] - DownloadHelper dealWithPermissionBeforeDownloadU game:%s, isRecover:%s", LOG_TAG, game.getGameName(), isRecover));
        if (AllFilesAccessPermission.needsFilePermission(ActivityBase.getCurrentActivity())) {
            AllFilesAccessPermission.PermissionResultListener permissionResultListener = new AllFilesAccessPermission.PermissionResultListener() {
                @Override
                public void onResult(int requestCode, boolean isGranted) {
                    Logger.debug(LOG_TAG, String.format("[%s] - DownloadHelper onAllFilePermissionResult requestCode:%s, result:%s", LOG_TAG, requestCode, isGranted));
                    if (isGranted) {
                        startChineseResDownload(activity, game, isRecover, needCallbackOnPermission);
                    }
                    AllFilesAccessPermission.getInstance().unregisterObserver(this);
                }
            };
            AllFilesAccessPermission.getInstance().registerObserver(permissionResultListener);
        } else {
            startChineseResDownload(activity, game, isRecover, needCallbackOnPermission);
        }
    }

    protected static void reportDownloadPrompt(Context context, int downloadType, String result) {
        // PROMPT_ACCELERATE and PROMPT_WEB each map to their own event with the result text, such
        // as "yes" or "no". Other types send nothing.
        switch (downloadType) {
            case PROMPT_ACCELERATE:
                UmengStatistic.sendEvent(context,
                        UmengStatistic.StatisticEvent.GAME_EDITGAME_ACCELERATE_DOWNLOAD_PROMPT, result);
                break;
            case PROMPT_WEB:
                UmengStatistic.sendEvent(context,
                        UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_WEB_PROMPT, result);
                break;
            default:
                break;
        }
    }

    /**
     * Reports "yes" and dismisses the prompt, then runs the same steps as the no-acceleration
     * branch: the Wi-Fi warning, the permission report and startDownloadGames.
     */
    private static void onAccelDialogYes(Activity activity, List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb, DialogInterface dialog, int which) {
        reportDownloadPrompt(activity.getApplicationContext(), DownloadHelper.PROMPT_ACCELERATE, "yes");
        dialog.dismiss();
        if (!NetworkMonitor.getInstance().isWifi()) {
            ToastUtil.showStringResToast(R.string.toast_download_not_wifi);
        }
        reportStoragePermissionPrompt(activity, true);
        startDownloadGames(activity, displayGameInfos, isJumpToDetail, fromWeb);
    }


    /**
     * Sends the action, the network type and the source page. For example, a web request gives
     * "from" = "game_page"; an in-app one gives "app_page".
     */
    private static void reportDownloadPopup(Activity activity, String action, boolean fromWeb) {
        final Map<String, String> eventValues = new HashMap<>();
        eventValues.put("action", action);
        eventValues.put("device_network", UmengStatistic.getNetworkType(activity));
        eventValues.put("from", fromWeb ? "game_page" : "app_page");
        UmengStatistic.sendEventWithMap(activity, "download_speedup_popup", eventValues);
    }
    private static void reportStoragePermissionPrompt(Context context, boolean isPermission) {
        // Every caller in this class passes true, so "permission" is sent as "yes".
        Map<String, String> properties = new HashMap<>(1);
        properties.put("permission", isPermission ? "yes" : "no");
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.STORAGEPERMISSION_APPLY_PROMPT_CLOSE, properties);
    }
    private static void reportGoogleApkAdd(@NonNull DisplayGame game) {
        // Reported only for games that use the Google installer while no Google game install is
        // already running.
        if (DisplayGameListManager.getInstance().isGoogleInstallerGame(game)
                && !DisplayGameListManager.getInstance().isGoogleGameInstalling()) {
            UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_ADD);
        }
    }

    /**
     * Confirmed during acceleration: reports "yes", dismisses, repeats the Wi-Fi warning, and
     * starts the space game without the reminder step.
     */
    private static void onSpaceAccelDialogYes(Activity activity, DisplayGame gameInfo, DialogInterface dialog, int which) {
        reportDownloadPrompt(activity.getApplicationContext(), DownloadHelper.PROMPT_ACCELERATE, "yes");
        dialog.dismiss();
        if (!NetworkMonitor.getInstance().isWifi()) {
            ToastUtil.showStringResToast(R.string.toast_download_not_wifi);
        }
        reportStoragePermissionPrompt(activity, true);
        doSpaceGameDownload(activity, gameInfo);
    }
    /**
     * Negative button and cancel report the same "no" result for the prompt type.
     */
    private static void onPromptDialogNo(Activity activity, int type, DialogInterface dialogInterface, int i) {
        reportDownloadPrompt(activity.getApplicationContext(), type, "no");
        dialogInterface.dismiss();
    }
    private static void onPromptDialogCancel(Activity activity, int type, DialogInterface dialogInterface) {
        reportDownloadPrompt(activity.getApplicationContext(), type, "no");
        dialogInterface.dismiss();
    }

    /**
     * The acceleration request starts before dismiss. The dismiss listener then saves the
     * no-remind choice if the box was ticked.
     */
    private static void onAccelNowClick(Activity activity, AtomicBoolean isRemind, boolean fromWeb, List<DisplayGame> displayGameInfos, boolean isJumpToDetail, AtomicBoolean isStartNow, DialogInterface dialog, int which) {
        Logger.debug(LOG_TAG, "DownloadHelper showDownloadAccelDialog open now click");
        reportDownloadPopup(activity, isRemind.get() ? "on_checked" : "on_unchecked", fromWeb);
        startAccelThenDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
        isStartNow.set(true);
        dialog.dismiss();
    }

    /**
     * Reports the checkbox state as off_checked or off_unchecked, then starts downloads without
     * acceleration.
     */
    private static void onAccelLaterClick(Activity activity, AtomicBoolean isRemind, boolean fromWeb, List<DisplayGame> displayGameInfos, boolean isJumpToDetail, DialogInterface dialog, int which) {
        reportDownloadPopup(activity, isRemind.get() ? "off_checked" : "off_unchecked", fromWeb);
        startDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
        dialog.dismiss();
    }

    private static void onRemindCheckChanged(AtomicBoolean isRemind, CompoundButton buttonView, boolean isChecked) {
        isRemind.set(isChecked);
    }

    /**
     * Runs on every dismissal: both buttons and the back-key path dismiss. A ticked box turns the
     * reminder off whichever way the dialog closed.
     */
    private static void onAccelDialogDismiss(AtomicBoolean isRemind, DialogInterface dialogInterface) {
        if (isRemind.get()) {
            AppSettings.getInstance().disableAccelRemind();
        }
    }

    /**
     * On a back key with repeat count 0, it starts downloads without acceleration and dismisses.
     * Returning false leaves the key unconsumed, so the dialog's own back handling still runs.
     */
    private static boolean onResModeSelectedKey(Activity activity, List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb, NoRemindDialog dialog, DialogInterface dialog3, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                startDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
                dialog.dismiss();
            }
        }
        return false;
    }
    private static void onResModeSelected(DisplayGame game, Activity activity, AccelGameListResDownloadViewHolder.ResVerifyCallback needCallbackOnPermission, boolean isSelected, int selected) {
        // A confirmed choice is dropped while the resource update is paused. Everything else goes
        // on to the mode handling.
        if (isSelected && game.getResStatus() == GameInfo.UpdateState.UPDATE_PAUSE) {
            return;
        }
        handleResourceDownloadMode(activity, game, selected, needCallbackOnPermission);
    }

    /**
     * 检查安装权限与网络，按需弹出下载加速提醒后启动下载
     *
     * @param displayGameInfos  下载的游戏列表
     * @param isJumpToDetail    下载开始时是否跳转页面
     */
    private static void startDownloadGames(@NonNull Activity activity, @NonNull List<DisplayGame> displayGameInfos, boolean isJumpToDetail, boolean fromWeb) {
        // Order: install permission, then network suitability, then settings. A denied install
        // permission stops here after the request is made.
        if (isInstallPermissionDenied()) {
            Logger.debug(LOG_TAG, String.format("[%s] - tryShowDownloadAccelDialog install permission denied", TYPE_APK));
            return;
        }

        final boolean isFitNetType = isNetworkSuitableForDownload(activity);
        Logger.debug(LOG_TAG, String.format("[%s] - tryShowDownloadAccelDialog isFitNetType=%s", TYPE_APK, isFitNetType));
        // Unless the network offers dual links and no space game is accelerating, the download
        // starts plainly without any prompt.
        if (!isFitNetType || SpaceGameHelper.hasAcceleratingGame()) {
            startDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
            return;
        }

        final boolean isApkDownloadAccelEnabled = AppSettings.getInstance().isApkDownloadAccelEnabled();
        Logger.debug(LOG_TAG, String.format("[%s] - tryShowDownloadAccelDialog isApkDownloadAccelEnabled=%s", TYPE_APK, isApkDownloadAccelEnabled));
        // Saved acceleration on skips the reminder and asks for the VPN. A reminder turned off
        // downloads plainly. Otherwise the reminder dialog decides.
        if (isApkDownloadAccelEnabled) {
            startAccelThenDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
        } else if (AppSettings.getInstance().isAccelRemindDisabled()) {
            startDownload(activity, displayGameInfos, isJumpToDetail, fromWeb);
        } else {
            Logger.debug(LOG_TAG, String.format("[%s] - showDownloadAccelDialog", TYPE_APK));
            showDownloadAccelRemindDialog(activity, displayGameInfos, isJumpToDetail, fromWeb);
        }
    }



    private static void startChineseResDownloadFlow(@NonNull Activity activity, @NonNull DisplayGame game, boolean isRecover, @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback needCallbackOnPermission) {

        Logger.debug(LOG_TAG, String
                .format("[%s] - tryStartDownloadChineseRes, packageName:%s", TAG_CN, game.getPackageName()));
        // Shows a toast and stops, without calling the callback, unless isAppStatusRestricted
        // returns true.
        if (!UserAuthManager.isAppStatusRestricted()) {
            ToastUtil.showStringResToast(R.string.hanhua_not_vip_toast);
            return;
        }
        // The callback gets false only for lack of space. It gets true before the network check,
        // so true does not promise the download started.
        if (!hasStorageForChineseRes(game)) {
            if (needCallbackOnPermission != null) {
                needCallbackOnPermission.onResult(false);
            }
            SensorsStatistic.trackEventWithProperty("app_localize_interrupted", "interrupted_reason", "storage_shortage");
            Logger.debug(LOG_TAG, String.format("[%s] - tryStartDownloadChineseRes storage not enough", TAG_CN));
            return;
        }
        if (needCallbackOnPermission != null) {
            needCallbackOnPermission.onResult(true);
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtil.showStringResToast(R.string.network_invalid);
            Logger.debug(LOG_TAG, String.format("[%s] - tryStartDownloadChineseRes network disable", TAG_CN));
            return;
        }
        // A recover request marks the game as recovering before the start state runs.
        if (isRecover) {
            game.setGameChineseResStatus(GameInfo.RecoverState.RECOVERING);
        }
        game.setChineseResDownloadState(new ChineseResStartState(), activity);
    }

    /** Null, empty or only whitespace. */
    private static boolean isBlank(@Nullable String text) {
        // For example, null, "" and "  " all count as blank.
        return text == null || text.trim().isEmpty();
    }

    public static String buildFileNameWithExtension(@Nullable String newFileNamePrefix, @Nullable String oldFileName) {
        // Blank input, or an old name without a dot, gives "". Otherwise the old name's last
        // extension is kept: prefix "game" with "a.b.apk" gives "game.apk".
        if (isBlank(oldFileName) || isBlank(newFileNamePrefix)) {
            return "";
        }
        final int pos = oldFileName.lastIndexOf(".");
        if (pos < 0) {
            return "";
        }
        return String.format("%s%s", newFileNamePrefix, oldFileName.substring(pos));
    }

    /**
     * Result of a VPN permission request made through requestVpnForDownload: onSucceeded after the
     * VPN starts, onFailed on any error code.
     */
    public interface DownloadCallback {
        void onSucceeded();

        void onFailed();
    }
}
