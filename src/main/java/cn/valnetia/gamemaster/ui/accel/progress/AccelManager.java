/*
 * Runs game acceleration that starts from an external link. startAccelFromLink checks the game id
 * and url and requires a login. It then finds the matching link accel game and builds a
 * GameIconInfo for it. If the game has more than one server it shows an area dialog, whose
 * callback applies the chosen location; otherwise it goes straight to pretreatment.
 * startAccelForGame shows a loading dialog, registers this object with AccelProgressManager and
 * starts acceleration. onError and onFinish unregister it and dismiss that dialog, and on success
 * onFinish opens the game url in a web view through a local proxy. Every state field lives in one
 * lazily created singleton, so each link start overwrites the values of the previous game.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.dialog.AreaSelectDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.resource.ResourceDownloaderManager;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebLinkAccel;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accpretreat.linkaccel.LinkAccelPretreatMode;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.loading.LoadingProgress;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.data.LinkAccelManager;
import com.dalvolin.common.utils.StringUtils2;

import java.util.List;
import java.util.Map;

/**
 * 游戏加速管理
 */
public class AccelManager implements AccelProgressManager.ResultObserver {

    /**
     * Proxy host handed to the web view when the VPN client reports a proxy port for it.
     */
    public static final String LOCALHOST_ADDRESS = "127.0.0.1";
    /**
     * volatile, paired with the double-checked lock in getInstance, so other threads never see a
     * half-built instance.
     */
    private static volatile AccelManager instance = null;
    /**
     * One listener reused by every area dialog; it reads the gameIconInfo field when a server is
     * picked, not the value it had when the dialog opened.
     */
    private final ServerSelectCallback serverSelectCallback = new ServerSelectCallback();

    /**
     * Set by startAccelFromLink; getRegion reads it to choose INLAND or FOREIGN.
     */
    private AccelGame accelGame;
    private GameIconInfo gameIconInfo;
    /**
     * Written only by onFinish: loopback host and port when the VPN reports a port, empty strings
     * when it does not, and null before the first success.
     */
    @Nullable private String proxyHost;
    @Nullable private String proxyPort;
    /**
     * Only one loading dialog is kept; showLoadingDialog dismisses the old one before replacing
     * it.
     */
    private BaseDialog loadingDialog;
    @SuppressWarnings("FieldCanBeLocal")
    private int accelUid;
    private RegionType region;
    private String gameName;
    private AppInfo gameInfo;
    private String gameUid;
    /**
     * Stored only after the id, url and login checks pass, and opened by onFinish.
     */
    private String url;
    @Nullable
    private String tutorialUrl;

    /**
     * Double-checked locking: the unlocked test skips the monitor once the instance exists, and
     * the second test inside the lock stops two threads from both creating one.
     */
    public static AccelManager getInstance() {
        if (instance == null) {
            synchronized (AccelManager.class) {
                if (instance == null) {
                    instance = new AccelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Applies the area picked in the server dialog to the current game and then starts
     * pretreatment.
     */
    private class ServerSelectCallback implements SelectServerAdapter.OnServerSelectedListener {

        @Override
        public void onServerSelected(@NonNull String serverName,
            @NonNull String serverId) {
            final boolean hasGameInfo = (gameIconInfo != null);
            final boolean hasGameServerLocation = (hasGameInfo &&
                    gameIconInfo.getGameServerLocationMap() != null);
            // Without a game or a location map there is nothing to apply, so the failure dialog is
            // shown instead.
            if (hasGameServerLocation) {
                GameServerLocation gameServer = gameIconInfo.getGameServerLocationMap().
                    get(serverName);
                gameIconInfo.setGameServerLocation(gameServer);
                // The chosen location is set on the game info and also passed to
                // AccelLocationCache before pretreatment starts.
                AccelLocationCache.applyGameServerLocation(gameIconInfo, gameServer);
                LinkAccelManager.getInstance().logError(
                    0, String.format("server selected:%s, gameServer:%s",
                        serverName, gameServer));
                startAccelPretreat(gameIconInfo);
            } else {
                reportError(0, "server selected invalid game info");
            }
        }
    }

    /**
     * Failure dialog. On confirm, or when cancelled with back, it re-sends the link accel VPN
     * state if the conditions in checkAndStartAccel hold.
     */
    private static class AccelFailedDialog extends BaseDialog {

        public AccelFailedDialog(@NonNull Activity context) {
            super(context, R.style.DialogTransparentTheme);
            View customView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_layout_link_accel_failed, null);
            setContentView(customView);
            setWindow(context);
            bindConfirmButton(customView);
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            // dismiss() does not fire the cancel listener, so onConfirmClick calls
            // checkAndStartAccel itself; this listener covers the back key.
            setOnCancelListener(dialog -> checkAndStartAccel());
        }

        private void checkAndStartAccel() {
            // All three must hold: no primary downloads counted, the first basic resource download
            // not in progress, and the VPN already running.
            if (DownloaderManager.getPrimaryCount() == 0 &&
                    !ResourceDownloaderManager.isFirstDownloadBasic()  && VpnPermissionHelper.isVpnRunning()) {
                // Posted to the main thread handler rather than called inline.
                MainThreadHandler.getInstance().post(AccelFailedDialog::startLinkAccel);
            }
        }

        private void bindConfirmButton(@NonNull View customView) {
            View confirmBtn = customView.findViewById(R.id.button_confirm);
            confirmBtn.setOnClickListener(this::onConfirmClick);
        }

        private static void startLinkAccel() {
            VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.Link_ACCEL);
        }

        private void onConfirmClick(View v) {
            dismiss();
            checkAndStartAccel();
        }
    }

    /**
     * Side effects: sets the gameUid and gameInfo fields. region and accelUid must already be set,
     * which startAccelFromLink does first. If creation returns null it falls back to a lookup by
     * package name with a null location, and that can still return null.
     */
    @Nullable
    private GameIconInfo buildGameInfo(@NonNull AccelGame accelGame) {
        gameUid = LinkAccelManager.getInstance().buildPackageKey(accelGame);
        gameInfo = new AppInfo(new InstalledAppList.VirtualGameInfo(
            gameUid, accelGame.appLabel, accelUid, null), accelGame);
        GameIconInfo info = GameIconInfoManager.getInstance().createGameIconInfo(
                AppMain.getContext(),
                gameInfo,
                region
        );
        if (info != null) {
            // The stored uid carries the flag suffix, matching the key startAccelFromLink used for
            // the accelUid lookup.
            info.setGameUid(LinkAccelManager.getInstance().appendFlagSuffix(accelGame.gameUid));
            info.setFlag(LinkAccelManager.getInstance().addFlag(accelGame.flags));
            info.setLinkAccel(true); //标记为链接加速
            info.setGameNameValue(tutorialUrl);
        } else {
            info = GameIconInfoManager.getInstance().findByPackageAndLocation(gameInfo.getPackageName(), null);
        }
        return info;
    }

    /**
     * Searches the VPN client's link accel game list by uid; the caller treats a null result as an
     * unknown game.
     */
    private AccelGame findAccelGame(@NonNull String gameUid) {
        final List<AccelGame> linkAccelGameList = DalvolinVpnClient.getLinkAccelGameList();
        return LinkAccelManager.getInstance().findGameByUid(linkAccelGameList, gameUid);
    }

    private void dismissDialog(@Nullable BaseDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * FOREIGN only when a game is set and isForeign() is true; a null game falls back to INLAND.
     */
    private RegionType getRegion() {
        return (accelGame == null ? RegionType.INLAND : (accelGame.isForeign() ? RegionType.FOREIGN : RegionType.INLAND));
    }

    /**
     * Shows the failure dialog first (skipped when no live activity) and logs either way. Codes
     * used here: -1 bad input, -2 unknown game, -3 missing game info, -4 no activity, -5 accel
     * stage failure.
     */
    private void reportError(int error, String message) {
        showFailedDialog();
        LinkAccelManager.getInstance().logError(error, message);
    }

    /**
     * Runs on every dismissal of the loading dialog, including those from onError and onFinish,
     * which have already unregistered; it stops the animation and unregisters again.
     */
    private static void onLoadingDismiss(LoadingProgress progressBar, DialogInterface dialog) {
        progressBar.stopLoading();
        AccelProgressManager.getInstance().unregisterObserver(instance);
    }

    /**
     * is_oversea falls back to false when there is no game info; "from" is always the
     * external-link source.
     */
    private void reportStatistics(String reportEvent) {
        SensorsStatistic.trackEventWithParams(reportEvent,
                "game_name", gameName,
                "accel_privilege_type", EventReporter.getGameRegionType(gameIconInfo),
                "area_name", EventReporter.getGameAccelType(gameIconInfo),
                "is_oversea", gameIconInfo == null ? false : gameIconInfo.isForeign(),
                "from", "external_link_course"
        );
    }

    /**
     * Passes control to a LinkAccelPretreatMode on the current activity; with no live activity it
     * reports -4 instead.
     */
    private void startAccelPretreat(@NonNull GameIconInfo gameIconInfo) {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            reportError(-4, "accel pretreatment invalid activity");
            return;
        }
        LinkAccelManager.getInstance().logError(0, "start accel");
        gameIconInfo.setAccPretreatmentMode(new LinkAccelPretreatMode(), activity);
    }

    /**
     * Silently does nothing without a live activity; reportError still logs in that case.
     */
    private void showFailedDialog() {
        Activity currentActivity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(currentActivity)) {
            return;
        }
        AccelFailedDialog accelFailedDialog = new AccelFailedDialog(currentActivity);
        accelFailedDialog.show();
    }

    /**
     * The old dialog is dismissed even when the new one then cannot be shown for lack of an
     * activity.
     */
    private void showLoadingDialog() {
        dismissDialog(loadingDialog);
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            reportError(-4, "show loading dialog invalid activity");
            return;
        }

        // 自定义加载中视图
        View loadingView = View.inflate(activity, R.layout.layout_link_accel_dialog_waiting, null);
        TextView loadingText = loadingView.findViewById(R.id.text_waiting);
        loadingText.setText(R.string.link_accel_open_activity);
        LoadingProgress progressBar = loadingView.findViewById(R.id.animation_layout);
        progressBar.startLoading();

        loadingDialog = new BaseDialog(activity, R.style.TransDialogDimDisableTheme);
        loadingDialog.setContentView(loadingView);
        // Not cancelable by the user; in this class it closes only through dismissDialog in
        // onError, onFinish or the next showLoadingDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(dialog -> {
            onLoadingDismiss(progressBar, dialog);
        });
        loadingDialog.show();
    }

    /*
     * 回调接口,用于加速服务回调
     **/

    @Override
    public void onError(int stage) {
        //启动加速失败
        AccelProgressManager.getInstance().unregisterObserver(instance);
        // Unregistering before dismissing means the dismiss listener's unregister is a second
        // call.
        dismissDialog(loadingDialog);
        //显示加速失败,回调失败原因
        reportError(-5, String.format("accel failed:%s", stage));
    }

    @Override
    public void onFinish() {
        AccelProgressManager.getInstance().unregisterObserver(instance);
        dismissDialog(loadingDialog);
        final Activity currentActivity = ActivityBase.getCurrentActivity();
        // A missing game info is reported the same way as a missing activity, with code -3.
        if (UiUtils.isActivityGone(currentActivity) || gameIconInfo == null) {
            reportError(-3, "accel succeed but invalid activity or game info");
            return;
        }

        String port = DalvolinVpnClient.getProxyPortForWebView();

        proxyHost = (port != null) ? LOCALHOST_ADDRESS : "";
        proxyPort = (port != null) ? port : "";

        LinkAccelManager.getInstance().logError(0, String.format(
                "accel succeed, port:%s", port));
        ActivityWeb.openWebViewForRequestWithProxy(
                currentActivity, ActivityWebLinkAccel.class, url, proxyHost, proxyPort, null, false
        );
    }

    /**
     * Null until onFinish has run once.
     */
    public @Nullable String getProxyHost() {
        return proxyHost;
    }

    public @Nullable String getProxyPort() {
        return proxyPort;
    }

    /*
     * 链接直玩加速等操作, 操作过程仅需提示由导致直玩异常即可, 无需表述为哪个操作异常
     **/

    /**
     * 开启直玩加速
     *
     * @param gameUid 游戏ID(类包名)
     * @param url     游戏启动Url
     */
    public void startAccelFromLink(@Nullable String gameUid, @Nullable String url,
                                   @Nullable String tutorialUrl, String gameName) {
        // 统计直玩加速开启次数
        StatisticEvents.reportCustomEventThree();
        // gameName and tutorialUrl are stored before validation, so a call that fails still
        // overwrites them.
        this.gameName = gameName;
        this.tutorialUrl = tutorialUrl;
        LinkAccelManager.getInstance().logError(0,
                String.format("game id:%s, url:%s, tutorialUrl:%s", gameUid, url, tutorialUrl));
        //游戏ID链接无效
        if (TextUtils.isEmpty(gameUid) || TextUtils.isEmpty(url)) {
            reportError(-1, "invalid game id or url");
            return;
        }
        //未登录,拉起登录页
        if (!AccountManager.isLoggedIn()) {
            // Returns after starting login; nothing in this method resumes the link start
            // afterwards.
            LoginNavigator.loginWithAccount(ActivityBase.getCurrentActivity(), "link_accel");
            return;
        }
        this.url = url;
        accelGame = findAccelGame(gameUid);
        if (accelGame == null) {
            reportError(-2, "invalid accel game");
            return;
        }
        // region and accelUid must be set before buildGameInfo, which reads both.
        region = getRegion();
        accelUid = DalvolinVpnClient.getAccelUidByGameUid(LinkAccelManager.getInstance().appendFlagSuffix(gameUid));
        this.gameIconInfo = buildGameInfo(accelGame); // try add link accel game to game list.
        if (gameIconInfo == null) {
            reportError(-3, "invalid game info");
            return;
        }
        LinkAccelManager.getInstance().logError(0,
                String.format("accelUid:%s, accelGame:%s, gameIconInfo:%s", accelUid, accelGame, gameIconInfo));
        reportStatistics("app_accel_click");

        final List<String> gameServerNameList = gameIconInfo.getGameServerNameList();
        // Only more than one server name opens the area dialog; a null list or a single server
        // goes straight to pretreatment.
        final boolean hasGameAreaList = (gameServerNameList != null && gameServerNameList.size() > 1);
        if (hasGameAreaList) {
            String serverName = "";
            // The dialog title is preselected only when the cache holds a server name for this
            // package. It uses the Chinese name in a Chinese locale or when there is no English
            // name, the English name otherwise, and an empty string when nothing is cached.
            if (AccelLocationCache.hasServerName(gameIconInfo.getPackageName())) {
                boolean chineseLocale = UiUtils.isChineseLocale(AppMain.getContext());
                serverName = (chineseLocale || TextUtils.isEmpty(gameIconInfo.getServerEnName())) ?
                        gameIconInfo.getServerName() : gameIconInfo.getServerEnName();
            }
            showServerDialog(
                    gameIconInfo.getPackageName(),
                    StringUtils2.nullToEmpty(serverName),
                    gameIconInfo.getGameServerLocationMap(),
                    serverSelectCallback);
            StatisticEvents.reportAccelerateClick(gameIconInfo, hasGameAreaList, "external_link_course");
        } else {
            startAccelPretreat(gameIconInfo);
            /*
              将 gameIconInfo 添加到游戏列表中
             */
            GameIconInfoManager.getInstance()
                    .addGameToList(AppMain.getContext(), gameIconInfo);
            StatisticEvents.reportAccelerateClick(gameIconInfo, hasGameAreaList, "external_link_course");
        }
    }

    /**
     * 加速游戏
     * @param dialogContext 必须是 Activity 的 Context, 否则不显示 Dialog
     * @param gameInfo 游戏信息
     */
    public void startAccelForGame(@NonNull Activity dialogContext,
        @NonNull AccelGameInfo gameInfo) {
        // Space accel games and infos that are not GameIconInfo are ignored with no report.
        if (gameInfo.isSpaceAccel()) {
            return;
        }
        if (!(gameInfo instanceof GameIconInfo)) {
            return;
        }
        // If no activity is alive, showLoadingDialog reports -4, but registration and startAccel
        // still go ahead.
        showLoadingDialog();
        AccelProgressManager.getInstance().registerObserver(instance);
        AccelProgressManager.getInstance()
                .startAccel(dialogContext, accelUid, (GameIconInfo) gameInfo);
        reportStatistics("app_accel_start");
    }

    public void showServerDialog(@NonNull String packageName, @NonNull String gameTitle,
        @NonNull Map<String, GameServerLocation> gameServerLocationMap,
        @Nullable SelectServerAdapter.OnServerSelectedListener listener) {
        // The dialog needs a live activity; otherwise -4 is reported and the listener is never
        // called.
        Activity currentActivity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(currentActivity)) {
            reportError(-4, "show server dialog invalid activity");
            return;
        }
        AreaSelectDialog areaSelectDialog = new AreaSelectDialog(
            currentActivity, packageName, gameTitle, gameServerLocationMap);
        areaSelectDialog.setListener(listener);
        areaSelectDialog.show();
    }
}
