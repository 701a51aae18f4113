/*
 * Runs the home tab as a single shared presenter that sits between the page (MainView, reached
 * through getView and often absent) and the app's managers for games, acceleration, login, VIP
 * expiry, downloads, ads and push messages. Page entry points near the end forward to the working
 * methods above them. Observer fields are attached by registerObservers and registerLoginObservers
 * and removed by unregisterObservers, which release runs on destroy; their callbacks mostly
 * refresh the game list or queue top bars through SnackbarManager and dialogs through
 * HomePageDialogQueue. selectedGame and fromPage carry one acceleration attempt through login, the
 * server chooser and the start callbacks, while bannerLoaded and homepageLoaded join two loads
 * under one timeout.
 */
package cn.valnetia.gamemaster.ui.tabmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.CrashReporter;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.ad.AdBannerInfo;
import cn.valnetia.gamemaster.ad.AdCallbackManager;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DiscountCards;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.BaseConfigLoader;
import cn.valnetia.gamemaster.data.CombineDataManager;
import cn.valnetia.gamemaster.data.DataChangeNotifier;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.data.HomePageDialogType;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.data.UserPortraitInfo;
import cn.valnetia.gamemaster.dialog.AreaSelectDialog;
import cn.valnetia.gamemaster.dialog.ExpiryPopupDialog;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.dialog.realnameauth.RealNameAuthDialog;
import cn.valnetia.gamemaster.dialog.realnameauth.RealNameAuthObservable;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.apk.ApkDownloadHost;
import cn.valnetia.gamemaster.download.apk.DownloadStatusNotifier;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.event.DataEventDispatcher;
import cn.valnetia.gamemaster.event.DataEventObserver;
import cn.valnetia.gamemaster.event.PushManager;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.GameListRepository;
import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.GameMessageManager;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker.HearthstoneCardTabNotifier;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.manager.NoticeDialogController;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.net.http.TokenRefresher;
import cn.valnetia.gamemaster.pay.model.Products;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.AccelStatReporter;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.DailyStatReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginJobDispatcher;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.tools.VipTimeCheckUtils;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;
import cn.valnetia.gamemaster.ui.accel.progress.AccelEventAdapter;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;
import cn.valnetia.gamemaster.ui.accpretreat.BlacklistPretreatment;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.AccelGameListAdapter;
import cn.valnetia.gamemaster.ui.baseui.BasePresenter;
import cn.valnetia.gamemaster.ui.baseui.BaseView;
import cn.valnetia.gamemaster.ui.discountCard.UserPortraitRequester;
import cn.valnetia.gamemaster.ui.facerecognition.FaceRecognitionManager;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.snackbarutils.Snackbar;
import cn.valnetia.gamemaster.ui.snackbarutils.SnackbarManager;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.tabmine.MinePresenter;
import cn.valnetia.gamemaster.ui.uiutils.RealNameAuth;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.LoginCountdown;
import cn.valnetia.gamemaster.ui.user.LoginStateNotifier;
import cn.valnetia.gamemaster.ui.user.ReturningUserHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.ui.view.SnackBarView;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.ui.wifidownloadpretreat.PretreatManager;
import cn.valnetia.gamemaster.upgrade.UpgradeChecker;
import cn.valnetia.gamemaster.utils.AutoBuyChecker;
import cn.valnetia.gamemaster.utils.OAIDHelper;
import cn.valnetia.gamemaster.utils.StartupGuard;

import com.brisario.viewcommon.utils.TimeoutUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.Callback;
import com.dalvolin.common.auth.JWTTokenResp;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;
import com.tencent.tauth.Tencent;

import expiry.ExpiryStateManager;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import auth.RealNameAuthResult;
import app.vpn.VpnCloseObserverManager;
import app.vpn.VpnPermissionHelper;

import dalvolin.logging.SdkLog;

/**
 * 首页Presenter
 */
public class MainPresenter extends BasePresenter<MainPresenter.MainView> {
    private static final String TAG = "MainPresenter";

    /**
     * UI延迟启动的毫秒数
     */
    private static final int ACTIVITY_DELAY_MS = 800;

    /**
     * Written once inside the synchronized block of getInstance; volatile lets other threads see
     * the finished object when they take the unlocked first check.
     */
    private static volatile MainPresenter instance;

    /**
     * 待处理：登录后重新启动加速
     */
    public static final int PENDING_ACCEL = 1;

    /**
     * Key in pendingActions that queues refreshFreeTimeState, so the free-time float is recomputed
     * once a login completes.
     */
    public static final int PENDING_TIME_CHECK = 2;

    /**
     * Key in pendingActions that queues requestDiscountCards; queued keys run in ascending order,
     * so this one runs after PENDING_ACCEL and PENDING_TIME_CHECK.
     */
    public static final int PENDING_DISCOUNT_CARDS = 3;

    /**
     * The VPN permission request started from the download acceleration bar; onActivityResult
     * hands it the system dialog's result once and then clears it.
     */
    private VpnPermissionHelper pendingRequest;
    /**
     * Set when refreshFreeTimeState finds a remaining VIP time other than -1; while it is set,
     * handleCouponFloat hides the coupon float, so the two floats do not show together.
     */
    private boolean freeTimeShown;
    /**
     * Set when handleCouponFloat shows the coupon float; while it is set, refreshFreeTimeState
     * passes -1 to the view in place of the real remaining time.
     */
    private boolean discountCouponShown;
    /**
     * Only stored and returned here; initRefreshState sets it to true before the first refresh.
     */
    private boolean canRefresh;

    /**
     * 当前选择的游戏
     */
    @Nullable
    private GameIconInfo selectedGame;

    /**
     * 跳转标记
     */
    private String fromPage;

    /**
     * Each listener is a single final instance, so the same object is passed to register and
     * unregister calls and the manager can match it on removal.
     */
    private final GameListObserver gameListObserver = new GameListObserver();
    private final VpnStateListener vpnObserver = new VpnStateListener();
    private final DeepLinkAccObserver deepLinkObserver = new DeepLinkAccObserver();
    private final AccelDetailListener detailObserver = new AccelDetailListener();
    private final AccelProgressListener accelProgressObserver = new AccelProgressListener();
    private final DownloadProgressListener downloadObserver = new DownloadProgressListener();
    private final VipStateListener vipObserver = new VipStateListener();
    private final ToolsRefreshListener toolsObserver = new ToolsRefreshListener();
    private final DisplayGamesListener displayGamesObserver = new DisplayGamesListener();
    private final InstallListener installObserver = new InstallListener();
    private final BannerListener bannerObserver = new BannerListener();
    private final HomepageListener homepageObserver = new HomepageListener();

    /**
     * A null LocalUserInfo means no account is signed in; acceleration resources are released with
     * the LOGOUT state before the list is redrawn, so the list does not show a session that no
     * longer exists.
     */
    private final AccountManager.AccountListener userInfoObserver = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(LocalUserInfo userInfo) {
            if (userInfo == null) {
                AccelController.releaseAccelResources(ServiceProtocol.VpnState.LOGOUT);
            }
            refreshHomeList("user info changed");
        }
    };
    /**
     * On any account or VIP change, the banner is reloaded and the game list redrawn through
     * onVipInfoChanged.
     */
    private final UserAuthManager.AccountObserver vipChangeListener = accountInfo -> onVipInfoChanged(accountInfo);
    /**
     * Turns login results into top bars; see LoginListener for the cases.
     */
    private final LoginStateNotifier.LoginStateListener loginObserver = new LoginListener();
    /**
     * 炉石记牌器开关监听
     */
    private final HearthstoneCardTabNotifier.DataChangeObserver hearthstoneObserver = new HearthstoneSwitchListener();
    /**
     * Actions waiting for a login, keyed by the PENDING_* constants. SparseArray.put replaces an
     * existing key, so queueing one action twice still runs it once.
     */
    @NonNull
    private final SparseArray<Runnable> pendingActions = new SparseArray<>();

    /**
     * 服务器选择监听
     */
    private final ServerSelectListener serverSelectListener = new ServerSelectListener();

    /**
     * Registered as a token callback by checkNeedReIdentify while identification is still in its
     * initial state; each failure, error or dialog dismissal calls checkNeedReIdentify again.
     */
    private final VipStatusListener vipStatusListener = new VipStatusListener();

    /**
     * When true, syncLoginState authenticates again with an empty callback; set only through
     * setPendingLoginSync.
     */
    private boolean pendingLoginSync = false;

    /**
     * Set by the first display-games load: a start on Wi-Fi hears no change of network, so that load starts the Wi-Fi
     * auto download once.
     */
    private boolean wifiAutoDownloadStarted;

    /**
     * Set by BannerListener, while homepageLoaded is set by HomepageListener; refreshStartupViews
     * clears both. The listener that finishes second sees the other flag set, cancels the refresh
     * timeout and redraws the main view. Example: the banner arrives first and only sets its flag;
     * the home data then arrives, sees bannerLoaded true and does the redraw.
     */
    private volatile boolean bannerLoaded = false;
    private volatile boolean homepageLoaded = false;

    /**
     * Callback passed to TimeoutUtil by refreshStartupViews; it fires only if banner and home data
     * have not both arrived within 10000 ms, and then clears CombineDataManager's pending state
     * and redraws anyway.
     */
    private final Callback<?> refreshTimer = obj -> onRefreshTick(obj);

    /**
     * Private so that getInstance is the only way to obtain the presenter.
     */
    private MainPresenter() {
    }

    /**
     * Shows the second expiry popup, choosing the title key by user group, then records for this
     * user and expiry time that the second notice was shown. Without an activity it returns before
     * showing or recording anything.
     */
    private void showVipExpiredTwice() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String titleref = UserAuthManager.isUserGroupSpecial() ? "vip_expired_sc_twice" : "vip_expired_purchased_twice";
        ExpiryPopupDialog.show(activity, titleref, null);
        AppSettings.getInstance().addVipExpiredTwiceNotify(AccountManager.getInstance().getUserId(),
            UserAuthManager.getAccelExpiredTime(), System.currentTimeMillis(), true);
    }

    /**
     * Shows the first expiry popup and records both the first notice and a second-notice entry
     * with the flag false, so the later checkVipExpiredTwice path has a record of when the first
     * notice appeared.
     */
    private void showVipExpired() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String titleref = UserAuthManager.isUserGroupSpecial() ? "vip_expired_sc" : "vip_expired_purchased";
        ExpiryPopupDialog.show(activity, titleref, null);
        String userId = AccountManager.getInstance().getUserId();
        String expiredTime = UserAuthManager.getAccelExpiredTime();
        AppSettings.getInstance().addVipExpiredNotify(userId, expiredTime);
        AppSettings.getInstance().addVipExpiredTwiceNotify(userId, expiredTime, System.currentTimeMillis(), false);
    }

    /**
     * 刷新弹窗队列
     */
    public void onDelayedRefresh() {
        // Pauses the dialog queue timer; checkHomeDialogs restarts it with setTimerRunning(true,
        // reason).
        HomePageDialogQueue.getInstance().setTimerRunning(false, 3);
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once an instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static MainPresenter getInstance() {
        if (instance == null) {
            synchronized (MainPresenter.class) {
                if (instance == null) {
                    instance = new MainPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Sends one GAME_ACCELERATE_START event whose map carries the game name, whether it is
     * overseas, two network labels and the current network score from NetworkStateHelper.
     */
    public static void reportGameAccelerateStart(@NonNull Context srcCtx, String gameName, boolean isOverseas) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_name", gameName);
        params.put("overseas", String.valueOf(isOverseas));
        params.put("network", StatisticEvents.getNetworkType(srcCtx));
        params.put("device_network_type", NetworkStateHelper.getNetworkTypeLabel(srcCtx));
        params.put("score", String.valueOf(NetworkStateHelper.getScore()));

        UmengStatistic.sendEventWithMap(srcCtx, UmengStatistic.StatisticEvent.GAME_ACCELERATE_START.getEventName(), params);
    }

    /**
     * Starts a fresh LoginRetryObserver, which keeps authenticating for up to ten seconds after it
     * is created; see that class.
     */
    private void registerLoginRetry() {
        UserAuthManager.getInstance().authenticate(new LoginRetryObserver());
    }

    /**
     * Reports one acceleration start to every statistics channel; a null game sends nothing.
     * Overseas means the game kind is RegionType.FOREIGN.
     */
    public static void reportAccelStart(GameIconInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }

        Context srcCtx = AppContextProvider.getContext();
        String gameName = gameInfo.getGameName();
        boolean isOverseas = gameInfo.getGameKind() == RegionType.FOREIGN;
        reportGameAccelerateStart(srcCtx, gameName, isOverseas);

        // Picks the PAY or NOPAY event name by UserAuthManager.isAppStatusBlocked(), with the game
        // name as the value.
        UmengStatistic.sendEventByNameWithValue(srcCtx,
            UserAuthManager.isAppStatusBlocked() ?
                UmengStatistic.StatisticEvent.GAME_ACCELERATE_START_PAY.getEventName() :
                UmengStatistic.StatisticEvent.GAME_ACCELERATE_START_NOPAY.getEventName(),
            gameName);
        UmengStatistic.sendEventByName(srcCtx, isOverseas ?
            UmengStatistic.StatisticEvent.GAME_ACCELERATE_OVERSEAS.getEventName() :
            UmengStatistic.StatisticEvent.GAME_ACCELERATE_DOMESTIC.getEventName());
        StatisticEvents.reportTopGameData(srcCtx, gameName, gameInfo.getServerName());
        StatisticEvents.reportAccelerateStart(srcCtx, StatisticEvents.AccelWay.MAIN_PAGE);
        StatisticEvents.reportAccelerateActivation(srcCtx, gameInfo.getAppLabel());
        AccelStatReporter.reportAccelStart();
    }

    private void openHomeAutoLogin() {
        openPage("home_auto");
    }

    /**
     * Passes false and true as the last two arguments of UpgradeChecker.check; checkAppUpgrade
     * calls this 800 ms after it runs, on the non-JosApps path.
     */
    private static void checkUpgrade(Activity activity) {
        UpgradeChecker.getInstance().check(activity, false, true);
    }

    /**
     * The account info is not read; any change reloads the banner and redraws the list.
     */
    private void onVipInfoChanged(UserAuthManager.AccountInfo accountInfo) {
        AdManager2.getInstance().refreshBanner();
        refreshHomeList("vip info changed");
    }

    /**
     * Timeout path of refreshStartupViews: the object TimeoutUtil passes is ignored.
     */
    private void onRefreshTick(Object obj) {
        CombineDataManager.getInstance().clearPending();
        refreshMainView();
    }

    /**
     * Third-from-last-day notice. For the special user group the popup shows only when
     * VipTimeCheckUtils.isVipExpiredWithMillis returns true for the free acceleration time;
     * otherwise the queue moves on. The third-day record is written in both cases, once an
     * activity exists.
     */
    private void showVipSoonExpired() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (UserAuthManager.isUserGroupSpecial()) {
            boolean isSpecial = VipTimeCheckUtils.isVipExpiredWithMillis(Products.getFreeAccelTime());
            if (isSpecial) {
                ExpiryPopupDialog.show(activity, "vip_soon_expired_sc", null);
            } else {
                HomePageDialogQueue.getInstance().finishAndContinue();
            }
        } else {
            ExpiryPopupDialog.show(activity, "vip_soon_expired_purchased", null);
        }
        AppSettings.getInstance().addThirdDayVipSoonExpiredNotify(AccountManager.getInstance().getUserId(), UserAuthManager.getAccelExpiredTime());
    }

    /**
     * Callback for the OAID lookup. The raw value is always stored; only a value that
     * OAIDHelper.validOAID accepts is hashed with MD5, stored and reported.
     */
    private static void reportActivation(String oaid) {
        SdkLog.logDebug("[%s][%s] - reportStatisticEventActivation oaid=%s",
            "AcmeInit", TAG, oaid);
        AppSettings.getInstance().setOaidStr(oaid);
        if (OAIDHelper.validOAID(oaid)) {
            String oaidMd5 = StringUtils2.md5Hex(oaid);
            AppSettings.getInstance().setOaidMd5(oaidMd5);
            AccelStatReporter.reportAccelTarget(oaidMd5);
        }
    }

    /**
     * A stored MD5 other than the string "none" is reported at once with no new lookup; otherwise
     * the OAID is fetched, possibly with a permission request, and reportActivation receives it.
     */
    private static void loadOaidAndReport() {
        String oaidMd5Config = AppSettings.getInstance().getOaidMd5();
        if (!StringUtils2.isEqual("none", oaidMd5Config)) {
            SdkLog.logInfo("[%s][%s] - reportStatisticEventActivation get oaidMD5 from config: %s",
                "AcmeInit", TAG, oaidMd5Config);
            AccelStatReporter.reportAccelTarget(oaidMd5Config);
            return;
        }
        OAIDHelper.getInstance().getOAIDWithRequestPermission(AppContextProvider.getContext(), MainPresenter::reportActivation);

    }

    /**
     * Publishes the game tools list whether it came from the remote source or not; isRemoteData is
     * not read.
     */
    private static void onGameToolsLoaded(List list, boolean isRemoteData) {
        GameListRepository.publishList(list);
    }

    /**
     * Runs from pendingActions after a login. If the user is still signed out, nothing happens;
     * otherwise the game and page saved before the login page opened are started again, with
     * fromExternal false.
     */
    private void retrySelectedGame() {
        if (AccountManager.isLoggedIn()) {
            startAccelerate(selectedGame, fromPage, false);
        }
    }

    /**
     * Redraws both the game list and the home page view after acceleration starts or stops.
     */
    private void refreshWithReason(String reason) {
        refreshHomeList(reason);
        refreshHomePage();
    }

    /**
     * Two-days-left notice for purchased users; the special group skips straight to the next
     * queued dialog.
     */
    private void showVipSoonExpiredRecordA() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (UserAuthManager.isUserGroupSpecial()) {
            HomePageDialogQueue.getInstance().finishAndContinue();
            return;
        }
        ExpiryPopupDialog.show(activity, "vip_soon_expired_purchased", null);
        AppSettings.getInstance().addOneDayVipExpiredNotify(AccountManager.getInstance().getUserId(),
            UserAuthManager.getAccelExpiredTime());
    }


    /**
     * Same as the A variant but records the two-day notice.
     */
    private void showVipSoonExpiredRecordB() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (UserAuthManager.isUserGroupSpecial()) {
            HomePageDialogQueue.getInstance().finishAndContinue();
            return;
        }
        ExpiryPopupDialog.show(activity, "vip_soon_expired_purchased", null);
        AppSettings.getInstance().addTwoDayVipExpiredNotify(AccountManager.getInstance().getUserId(),
            UserAuthManager.getAccelExpiredTime());
    }

    /**
     * Each of these forwarders drops the call when no page is attached, so it can run from
     * callbacks after the page is gone.
     */
    public void requestAccelListRefresh() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.refreshAccelList();
    }

    public void requestHomeRefresh() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.refreshHome();
    }

    /**
     * 按包名启动加速
     */
    public void accelerateByPackage(String packageName, String fromPage) {
        // The package name is looked up with findByGameUid(packageName, true), and the result,
        // which may be null, goes to startAccelerate with fromExternal true, so the server chooser
        // can still show when the game's location is set to auto.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        startAccelerate(GameIconInfoManager.getInstance().findByGameUid(packageName, true), fromPage, true);
    }

    public void showStoragePermissionView() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showStoragePermissionView();
    }

    /**
     * Called when acceleration for selectedGame has started. With isDetail true it opens the game
     * detail page when acceleration is running for a game that is not an account-register game,
     * otherwise the accel detail page (3 for register games, 1 for others); it then reports the
     * start. Without a selected game it does nothing.
     */
    public void onAccelStartAndReport(boolean isDetail) {
        if (selectedGame == null) {
            return;
        }
        if (isDetail) {
            if (AccelManager.getInstance().isAccelerating() && !selectedGame.isAccountRegister()) {
                openGameDetail(selectedGame.getGameUid(), true);
            } else {
                openAccelDetail(selectedGame.isAccountRegister() ? 3 : 1, selectedGame.getPackageName(), true);
            }
        }
        // 开始加速后上报信息
        reportAccelStart(selectedGame);
    }

    /**
     * Queues the download-failure bar only while AppSettings still holds the pending flag; closing
     * the bar clears that flag, so the bar keeps coming back on later calls until the user closes
     * it.
     */
    public void showDownloadErrorSnack() {
        if (!AppSettings.getInstance().isDownloadErrorPending()) {
            return;
        }
        SnackbarManager snackMgr = SnackbarManager.getInstance();
        // The number passed to Snackbar is its type; SnackbarManager decides when it shows, and
        // onShow then fills the page's bar.
        snackMgr.show(new Snackbar(4) {
            @Override
            public void onShow(boolean isFirst) {
                MainPresenter.this.showSnack(UiUtils.getStringById(AppContextProvider.getContext(), R.string.snack_bar_text_download_error),
                    3, true, false, false, new SnackBarView.SnackBarCallback() {
                        @Override
                        public void onAction() {
                            StatisticEvents.reportSnackbarEvent("download_fail", "click_close");
                            MainPresenter.this.hideSnackBar();
                            SnackbarManager.getInstance().dismissCurrent();
                            AppSettings.getInstance().setDownloadErrorPending(false);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    }, "download_fail");
            }
        });
    }

    public void showBannerPermissionView() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showBannerPermissionView();
    }

    /**
     * Called when the deep-link observer reports a stop; logs the stop event and redraws list and
     * page.
     */
    public void stopAccel() {
        UmengStatistic.sendEventByNameWithValue(AppContextProvider.getContext(),
            UmengStatistic.StatisticEvent.ACCELERATE_STOP.getEventName(), "vpn off");
        SdkLog.logDebug("[%s][%s] - stop accel",
            "AcmeAcc", TAG);
        refreshWithReason("stop accel");
    }

    /**
     * Only DisplayGame instances are used; anything else, including null, is ignored. With no page
     * attached, the game is added to GameIconInfoManager's display games so that it still reaches
     * the list.
     */
    public void checkDisplayGame(GameInfo gameInfo) {
        DisplayGame game;
        if (gameInfo instanceof DisplayGame) {
            game = (DisplayGame) gameInfo;
        } else {
            game = null;
        }
        if (game == null) {
            return;
        }
        MainView mainView = getView();
        if (mainView != null) {
            mainView.showGameDetail(game);
        } else {
            GameIconInfoManager.getInstance().addDisplayGame(game, false);
        }
    }

    public void refreshAfterInstall() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.refreshAfterInstall();
    }

    /**
     * 从手机已安装应用启动的加速统一入口
     */
    public void accelerateGame(@NonNull GameIconInfo gameInfo) {
        // Same routing as onAccelStartAndReport but with isDetail false and no report: a running
        // acceleration for a non-register game opens the game detail, otherwise the accel detail
        // page opens.
        if (AccelManager.getInstance().isAccelerating() && !gameInfo.isAccountRegister()) {
            openGameDetail(gameInfo.getGameUid(), false);
        } else {
            int fragId = gameInfo.isAccountRegister() ? 3 : 1;
            openAccelDetail(fragId, gameInfo.getPackageName(), false);
        }
    }

    /**
     * 显示实名认证顶部bar
     */
    public void showRealNameSnack() {
        SnackbarManager snackMgr = SnackbarManager.getInstance();
        // Type 7 is the same type checkRealNameNeeded looks for with containsType(7), so this bar
        // is not queued twice.
        snackMgr.show(new Snackbar(7) {
            @Override
            public void onShow(boolean isFirst) {
                // When SnackbarManager calls onShow with isFirst true, the bar is hidden and
                // nothing is recorded, so the real-name bar stays queued for a later showing.
                if (isFirst) {
                    MainPresenter.this.hideSnackBar();
                    return;
                }
                // Recording per user before the bar shows means checkRealNameNeeded will not queue
                // it again for this account.
                AppSettings.getInstance().addRealNameAuthSnackBar(AccountManager.getInstance().getUserId());
                MainPresenter.this.showSnack(UiUtils.getStringById(AppContextProvider.getContext(), R.string.real_name_auth_snack_bar_toast),
                    0, false, true, true, new SnackBarView.SnackBarCallback() {
                        @Override
                        public void onAction() {
                            StatisticEvents.reportSnackbarEvent("real_name_authentication", "click_button");
                            MainPresenter.this.hideSnackBar();
                            showRealNameDialog();
                            snackMgr.dismissCurrent();
                        }

                        @Override
                        public void onDismiss() {
                            snackMgr.dismissCurrent();
                        }
                    }, "real_name_authentication");
            }
        });
        // Asks the manager to show the next queued bar right away rather than waiting for the
        // current one to end.
        snackMgr.showNext();
    }

    public void showFrontPermissionView() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showFrontPermissionView();
    }

    /**
     * 判断是否显示活动通知弹窗
     */
    public void checkEventActivity() {
        // A pending push that turns to another page (position other than -1) takes priority, so
        // the notice dialog is skipped.
        if (PushManager.getInstance().getTurnPagePosition() != -1) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        NoticeDialogController.getInstance().showIfNeeded(activity);
    }

    /**
     * Queues a VIP_EXPIRED dialog task; its fetch runs when the queue reaches it. Every branch
     * that shows no popup calls finishAndContinue so the next task can run.
     */
    public void checkVipExpiredTask() {
        HomePageDialogQueue.getInstance().addTask(
            new BaseConfigLoader(HomePageDialogType.VIP_EXPIRED) {
                @Override
                public void fetch() {
                    // No expiry dialog while the selected game is accelerating.
                    if (selectedGame != null && selectedGame.isAccelRunning()) {
                        HomePageDialogQueue.getInstance().finishAndContinue();
                        return;
                    }
                    if (ExpiryStateManager.getInstance().hasExpiredSc()) {
                        // The dialog shows only to a signed-in user whose app status is not
                        // blocked; in every case the pending flag is then cleared, so the same
                        // expiry is not shown again.
                        if (AccountManager.isLoggedIn() && !UserAuthManager.isAppStatusBlocked()) {
                            showVipExpired();
                        } else {
                            HomePageDialogQueue.getInstance().finishAndContinue();
                        }
                        ExpiryStateManager.getInstance().setExpiredScPending(false);
                    } else {
                        HomePageDialogQueue.getInstance().finishAndContinue();
                    }
                }
            }
        );
    }

    /**
     * 启动加速
     *
     * @param selectedGame 当前游戏
     * @param fromPage     从哪个页面启动加速
     */
    public void startAccelerate(@Nullable GameIconInfo selectedGame, String fromPage, boolean fromExternal) {
        // Both fields are stored before any check, so retrySelectedGame and ServerSelectListener
        // can restart this attempt later with the same game and page.
        this.selectedGame = selectedGame;
        this.fromPage = fromPage;
        StatisticEvents.reportCustomEventThree();
        // 专区直接跳h5
        if (selectedGame != null && selectedGame.isLinkAccel()) {
            openWebFullScreen(selectedGame);
            return;
        }
        boolean needShowChooser = true;
        // Signed-out users are sent to login with a retry queued under PENDING_ACCEL;
        // runPendingActions calls retrySelectedGame after login, which comes back here.
        if (selectedGame != null && !AccountManager.isLoggedIn()) {
            queuePendingAction(PENDING_ACCEL);
            openPage(selectedGame.isForeign() ? "home_boost_abroad" : "home_boost_nation");
            return;
        }
        // If SpaceDialogHelper shows its guide dialog for this package, the attempt ends here.
        if (selectedGame != null && SpaceDialogHelper.showGuideDialog(getActivity(), selectedGame.getPackageName())) {
            return;
        }
        SdkLog.logDebug("[%s][%s] - click accel game:%s",
            "AcmeAcc", TAG, selectedGame);
        // A null game, or a game marked hot by either flag, skips this block and ends at the
        // not-installed toast at the end of the method.
        if (selectedGame != null && !selectedGame.isHotFlag() && !selectedGame.isHotGame()) {
            // Virtual games skip the installed-package check; for other games a missing package
            // shows a toast and reloads the startup views.
            if (!selectedGame.isVirtualGame()
                && RegionUtils.getInstalledPackage(selectedGame.getPackageName()) == null) {
                ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
                refreshStartupViews();
                return;
            }

            // The chooser is skipped when the game has zero or one server, or when a server name
            // is cached and either the start is internal or the game's location is missing or not
            // auto. Example: three servers, a cached server and a start from the home list gives
            // no chooser; the same game started from outside with an auto location gets the
            // chooser.
            if (AccelLocationCache.hasServerName(selectedGame.getPackageName())
                && (!fromExternal || selectedGame.getGameServerLocation() == null
                    || !selectedGame.getGameServerLocation().isAuto())
                || selectedGame.getGameServerNameList() == null || selectedGame.getGameServerNameList().size() <= 1) {
                needShowChooser = false;
            }
            // Reports the click with whether the choice was automatic (no chooser), and with the
            // page recorded in fromPage.
            StatisticEvents.reportAccelerateClick(selectedGame, !needShowChooser, this.fromPage);

            // 显示区服选择弹窗
            if (needShowChooser) {
                // The attempt pauses here; ServerSelectListener applies the chosen server and
                // calls startAccelerate again with fromExternal false.
                showServerDialog(selectedGame.getPackageName(), "",
                    selectedGame.getGameServerLocationMap(), serverSelectListener);
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                // Hands the game and activity to the BlacklistPretreatment step; the later start
                // is seen through AccelDetailListener.onAccelStart.
                selectedGame.setAccPretreatmentMode(new BlacklistPretreatment(), activity);
            }
            // The game name prefers the Chinese label when it is non-empty, and the "from" value
            // goes through getFromPageName.
            SensorsStatistic.trackEventWithParams("app_accel_click", "game_name",
                TextUtils.isEmpty(selectedGame.getAppLabelCn()) ? selectedGame.getAppLabel() : selectedGame.getAppLabelCn(),
                "area_name", EventReporter.getGameAccelType(selectedGame),
                "accel_privilege_type", EventReporter.getGameRegionType(selectedGame),
                "is_oversea", selectedGame.isForeign(),
                "from", getFromPageName(selectedGame, this.fromPage));
            // The area-choice event maps the package name to the chosen server name and is sent
            // only for games that have a server list.
            if (selectedGame.getGameServerNameList() != null && !selectedGame.getGameServerNameList().isEmpty()) {
                Map<String, String> params = new HashMap<>();
                params.put(selectedGame.getPackageName(), selectedGame.getServerName());
                UmengStatistic.sendEventWithMap(AppContextProvider.getContext(),
                    UmengStatistic.StatisticEvent.GAME_AREA_CHOICE.getEventName(), params);
            }
            AppEventReporter.getInstance().postEvent("accelClick", selectedGame.isForeign());
            return;
        }

        ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
    }

    /**
     * Does nothing while the home tab is disabled. A signed-in user with no coupon float gets the
     * two values from getVipRemainingTimes (remaining time, then expiry millis), with the time
     * cast to int; all other cases show -1 and 0.
     */
    public void refreshFreeTimeState() {
        if (!AccelManager.getInstance().isHomeTabEnabled()) {
            return;
        }
        if (AccountManager.isLoggedIn() && !discountCouponShown) {
            long[] vipTimes = VipTimeCheckUtils.getVipRemainingTimes();
            long vipLeftTime = vipTimes[0];
            long expireMillis = vipTimes[1];
            if (vipLeftTime != -1L) {
                freeTimeShown = true;
            }
            showFreeTime((int) vipLeftTime, expireMillis);
            return;
        }
        showFreeTime(-1, 0L);
    }

    /**
     * Queues the second-expiry dialog, which uses the same VIP_EXPIRED type as
     * checkVipExpiredTask, so checkVipStatesAll queues at most one of the two.
     */
    public void checkVipExpiredTwice() {
        HomePageDialogQueue.getInstance().addTask(
            new BaseConfigLoader(HomePageDialogType.VIP_EXPIRED) {
                @Override
                public void fetch() {
                    if (selectedGame != null && selectedGame.isAccelRunning()) {
                        HomePageDialogQueue.getInstance().finishAndContinue();
                        return;
                    }
                    // Same flow as checkVipExpiredTask but driven by the purchased-expiry flag,
                    // and it clears that flag after the check.
                    if (ExpiryStateManager.getInstance().hasExpiredPurchased()) {
                        if (AccountManager.isLoggedIn() && !UserAuthManager.isAppStatusBlocked()) {
                            showVipExpiredTwice();
                        } else {
                            HomePageDialogQueue.getInstance().finishAndContinue();
                        }
                        ExpiryStateManager.getInstance().setExpiredPurchasedPending(false);
                    } else {
                        HomePageDialogQueue.getInstance().finishAndContinue();
                    }
                }
            }
        );
    }

    /**
     * 按 & 拆分参数后交给页面显示
     */
    public void handleSplitParams(@Nullable String params) {
        // Null or empty input is ignored. Example: "a=1&b=2" reaches the page as the two strings
        // "a=1" and "b=2".
        if (params != null && !params.isEmpty()) {
            showSplitList(params.split("&"));
        }
    }

    public void checkDebugConfig() {
        // Warns with an alert whenever AppCacheDir reports that a debug config is in use and an
        // activity is present.
        if (AppCacheDir.getInstance().isDebugConfigUsing()) {
            Activity activity = getActivity();
            if (activity != null) {
                UiUtils.showAlertDialog(activity, R.string.warning,
                    R.string.dialog_message_debug_config_using);
            }
        }
    }

    public void checkVipSoonExpire() {
        // Once the returning-user trial dialog has appeared today, no soon-expire task is queued
        // at all.
        if (ReturningUserHelper.trialDialogShownToday()) {
            SdkLog.logDebug("[%s][%s] - today has shown returning trail dialog, do not show vip soon expire dialog",
                "AcmeTrail", TAG);
            return;
        }
        HomePageDialogQueue.getInstance().addTask(
            new BaseConfigLoader(HomePageDialogType.VIP_SOON_EXPIRE) {
                @Override
                public void fetch() {
                    if (selectedGame != null && selectedGame.isAccelRunning()) {
                        HomePageDialogQueue.getInstance().finishAndContinue();
                        return;
                    }
                    // The expiry string is parsed with the pattern "yyyy-MM-dd HH:mm:ss"; each
                    // branch below compares it with one-day windows measured from now.
                    long expireTime = TimeUtils.parseTime(UserAuthManager.getAccelExpiredTime(), "yyyy-MM-dd HH:mm:ss");
                    long now = System.currentTimeMillis();
                    // Flag C covers expiry within the next day (after now, before now plus one
                    // day). Only the first raised flag among C, B and A is handled and cleared per
                    // fetch; the others stay set. Example: expiry 36 hours away with C and B set
                    // shows nothing for C, since it is outside C's window, and clears C.
                    if (ExpiryStateManager.getInstance().hasSoonExpireC()) {
                        if (AccountManager.isLoggedIn() && expireTime > now && TimeUtils.addDays(now, 1) > expireTime) {
                            showVipSoonExpired();
                        } else {
                            HomePageDialogQueue.getInstance().finishAndContinue();
                        }
                        ExpiryStateManager.getInstance().setSoonExpireC(false);
                        return;
                    }
                    if (ExpiryStateManager.getInstance().hasSoonExpireB()) {
                        // Flag B covers expiry between one and two days from now; example: 36
                        // hours away falls here.
                        if (AccountManager.isLoggedIn() && expireTime > TimeUtils.addDays(now, 1)
                            && TimeUtils.addDays(now, 2) > expireTime) {
                            showVipSoonExpiredRecordB();
                        } else {
                            HomePageDialogQueue.getInstance().finishAndContinue();
                        }
                        ExpiryStateManager.getInstance().setSoonExpireB(false);
                        return;
                    }
                    if (ExpiryStateManager.getInstance().hasSoonExpireA()) {
                        // Flag A covers expiry between two and three days from now.
                        if (AccountManager.isLoggedIn() && expireTime > TimeUtils.addDays(now, 2)
                            && TimeUtils.addDays(now, 3) > expireTime) {
                            showVipSoonExpiredRecordA();
                        } else {
                            HomePageDialogQueue.getInstance().finishAndContinue();
                        }
                        ExpiryStateManager.getInstance().setSoonExpireA(false);
                        return;
                    }
                    HomePageDialogQueue.getInstance().finishAndContinue();
                }
            }
        );
    }

    /**
     * Routes activity results: VPN permission results go to the waiting request, the Tencent SDK
     * gets every result, and request code 10000 publishes a real-name result that counts as
     * success only when resultCode is -1 (Activity.RESULT_OK).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (VpnPermissionHelper.hasGameKind(requestCode)) {
            // Read into a local and cleared after use, so one dialog result is delivered to the
            // request at most once.
            VpnPermissionHelper request = pendingRequest;
            if (request != null) {
                request.onDialogResult(requestCode, resultCode);
                pendingRequest = null;
            }
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (requestCode == 10000) {
            RealNameAuthObservable.getInstance().dispatchResult(resultCode == -1, RealNameAuthResult.getData());
        }
    }

    /**
     * 刷新优惠券浮窗状态
     */
    public void handleCouponFloat(boolean dataUpdated) {
        // With coupons disabled, or when the card request found no cards, the float is hidden.
        // Otherwise it is shown to a signed-in user without the free-time float, once per show
        // interval.
        if (!AccelManager.getInstance().isCouponEnabled()) {
            setCouponFloatVisible(false);
            return;
        }

        if (!dataUpdated) {
            setCouponFloatVisible(false);
            onNoDiscountCards();
            return;
        }

        if (AccountManager.isLoggedIn() && !freeTimeShown) {
            AppSettings appSettings = AppSettings.getInstance();
            int lastDay = appSettings.getDiscountCouponShowDay();
            int today = TimeUtils.getDayIndex();
            int showInterval = SundryConfigLoader.getSundryConfig().getDiscountCouponFloatShowInterval();
            // The float shows again on the same day it last showed, or once the gap reaches the
            // configured interval. Example: last shown on day 100 with interval 3: day 102 returns
            // without changing the float, while day 103 shows it and stores 103.
            if (today == lastDay || today - lastDay >= showInterval) {
                discountCouponShown = true;
                appSettings.setDiscountCouponShowDay(today);
                setCouponFloatVisible(true);

                UserPortraitInfo portraitInfo = AccountManager.getInstance().getUserPortraitInfo();
                SensorsStatistic.trackEventWhenReady("app_coupon_entry_show", "portrait_id",
                    portraitInfo == null ? "" : portraitInfo.getPortraitName());
            }
            return;
        }
        setCouponFloatVisible(false);
    }

    /**
     * Queues a type-5 bar for Wi-Fi auto download; the game is only checked for null and its
     * details are not used in the message.
     */
    public void showAutoDownloadSnack(DisplayGame displayGame) {
        if (displayGame == null) {
            return;
        }
        SnackbarManager snackMgr = SnackbarManager.getInstance();
        snackMgr.show(new Snackbar(5) {
            @Override
            public void onShow(boolean isFirst) {
                String msgContent = UiUtils.getStringById(AppContextProvider.getContext(),
                    R.string.wifi_auto_download_snackbar_content);
                MainPresenter.this.showSnack(msgContent, 2, false, false, true, new SnackBarView.SnackBarCallback() {
                    @Override
                    public void onAction() {
                    }

                    @Override
                    public void onDismiss() {
                        SnackbarManager.getInstance().dismissCurrent();
                    }
                }, "automatic_download");
            }
        });
        snackMgr.showNext();
    }

    /**
     * Counterpart of registerObservers and initPresenter: detaches the listeners, empties the
     * dialog queue and removes the network listener that initPresenter installed.
     */
    public void release() {
        unregisterObservers();
        HomePageDialogQueue.getInstance().reset();
        NetworkMonitor.getInstance().setListener(null);
    }

    public void openAccelDetail(int fragId, String packageName, boolean isDetail) {
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        ActivityAccDetail.start(mActivity, fragId, packageName, isDetail);
    }

    /**
     * True when TokenRefresher's last error code is -10; checkNeedReIdentify and
     * checkAutoLoginResult branch on it.
     */
    public boolean isServiceUnavailable() {
        return TokenRefresher.lastErrorCode == -10;
    }

    /**
     * Updates the game's record, redraws the list, and redraws the home page too unless the game
     * is a hot game.
     */
    public void saveAndRefreshGame(@NonNull GameIconInfo accelGame) {
        GameIconInfoManager gameMgr = GameIconInfoManager.getInstance();
        gameMgr.updateRecord(accelGame.getPackageName());
        showGameList(gameMgr.getGameList());
        if (!accelGame.isHotGame()) {
            refreshHomePage();
        }
    }

    public void openGameDetail(String gameUid, boolean isDetail) {
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        ActivityGameDetails.startGameDetailsWithFlag(mActivity, gameUid, "", isDetail);
    }

    /**
     * Opens the auto-login page for signed-out users when the feature is enabled; the open is
     * posted to the main thread rather than run inside this call.
     */
    public void checkAutoLoginPage() {
        if (!AccelManager.getInstance().isAutoLoginEnabled()) {
            return;
        }
        if (AccountManager.isLoggedIn()) {
            return;
        }
        MainThreadHandler.getInstance().post(this::openHomeAutoLogin);
    }

    /**
     * 显示区服选择弹窗
     */
    public void showServerChooser(@NonNull GameIconInfo gameIconInfo) {

        // The dialog preselects the cached server's name, using the English name for non-Chinese
        // locales when it is non-empty; with no cached server an empty name preselects nothing.
        String areaName = "";
        if (AccelLocationCache.hasServerName(gameIconInfo.getPackageName())) {
            boolean isChinese = UiUtils.isChineseLocale(null);
            if (!isChinese && !TextUtils.isEmpty(gameIconInfo.getServerEnName())) {
                areaName = gameIconInfo.getServerEnName();
            } else {
                areaName = gameIconInfo.getServerName();
            }
        }
        String compactAreaName = StringUtils2.nullToEmpty(areaName);
        showServerDialog(gameIconInfo.getPackageName(), compactAreaName, gameIconInfo.getGameServerLocationMap(), serverSelectListener);
    }

    /**
     * The page address comes from getServerNameDisplayValue; a null address or missing activity
     * opens nothing.
     */
    public void openWebFullScreen(@NonNull GameIconInfo accelGame) {
        Activity mActivity = getActivity();
        String link = accelGame.getServerNameDisplayValue();
        if (mActivity == null || link == null) {
            return;
        }
        ActivityWebFullScreen.startFullScreenWebPage(mActivity, link, 0);
    }

    public void checkAppUpgrade() {
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        // On the channel flagged by RegionUtils.isHuaweiChannel the JosApps client is set up and
        // checks for updates, with results going to UpdateCheckCallback; other channels run the
        // app's own checker 800 ms later on the main thread, with the activity held by the posted
        // lambda.
        if (RegionUtils.isHuaweiChannel()) {
            JosApps.getJosAppsClient(mActivity).init(new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM));
            SdkLog.logInfo("[%s] - JosAppsClient init success",
                "AcmeUpgrade");
            JosApps.getAppUpdateClient(mActivity).checkAppUpdate(mActivity, new UpdateCheckCallback(mActivity));
        } else {
            MainThreadHandler.getInstance().postDelayed(() -> checkUpgrade(mActivity), ACTIVITY_DELAY_MS);
        }
    }

    /**
     * Goes through LoginNavigator with the current activity, which may be null; the url string
     * marks where the login started, such as "home_auto".
     */
    public void openPage(@Nullable String url) {
        LoginNavigator.loginWithAccount(getActivity(), url);
    }

    public void checkAutoLoginResult() {
        // Queues a login-failure bar showing TokenRefresher's last error code whenever that code
        // is not -10; the -10 case is handled by checkNeedReIdentify's retry path.
        if (!isServiceUnavailable()) {
            SdkLog.logDebug("[%s][%s] - checkAutoLoginResult code : %s",
                "AcmeUser", TAG, TokenRefresher.lastErrorCode);
            SnackbarManager snackMgr = SnackbarManager.getInstance();
            snackMgr.show(new Snackbar(3) {
                @Override
                public void onShow(boolean isFirst) {
                    String msgContent = String.format(UiUtils.getStringById(AppContextProvider.getContext(),
                        R.string.snack_bar_text_login_failed_services_error),
                        Integer.valueOf(TokenRefresher.lastErrorCode));
                    MainPresenter.this.showSnack(msgContent, 3, true, false, false,
                        new TaggedSnackBarCallback("login_exception"), "login_exception");
                }
            });
            snackMgr.showNext();
        }
    }

    /**
     * 打开转移WEB页
     */
    public void openTransferWeb() {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            String url = String.format("%s%s", WebUrls.getBaseUrl(), "/embedappnew/?page=transfer");
            ActivityWeb.startWebPage(mActivity, url,
                R.string.app_name, false);
        }
    }

    public void openSearchOrH5(Activity activity) {
        if (activity == null) {
            return;
        }
        // When H5 games are visible the search entry opens the game tab instead of the search
        // screen, and the search-click statistic is not sent.
        if (H5GameRemoteConfig.isH5GameVisible()) {
            ActivityMain.openTab(activity, ActivityMain.TAB_GAME, 2, H5GamePresenter.EntrySource.NAV);
        } else {
            UmengStatistic.sendEventByName(activity, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_CLICK.getEventName());
            UiUtils.launchActivity(activity, ActivitySearchGame.class);
        }
    }

    public void checkNeedReIdentify() {
        // Acts on UserAuthManager.identifyState, so the result depends on the last identification;
        // VipStatusListener calls it again after each failure, error or dismissal.
        SdkLog.logDebug("[%s][%s] - checkNeedReIdentify identifyStatus %s",
            "AcmeUser", TAG, UserAuthManager.identifyState);
        // Still identifying: the login countdown stops and vipStatusListener waits for the token
        // result.
        if (UserAuthManager.identifyState == UserAuthManager.IdentifyState.IDENTIFY_INIT) {
            LoginCountdown.getInstance().cancelTimer();
            UserAuthManager.getInstance().registerTokenCallback(vipStatusListener);
        }

        // A failed identification with error -10 starts the ten-second LoginRetryObserver with a
        // "logging in" bar and returns before the download-error bar is queued.
        if (isServiceUnavailable() && UserAuthManager.identifyState == UserAuthManager.IdentifyState.IDENTIFY_FAILED) {
            LoginCountdown.getInstance().cancelTimer();
            LoginStateNotifier.getInstance().notifyLoggingIn();
            registerLoginRetry();
            return;
        }
        // On success the login countdown restarts and the short service id is attached to crash
        // reports.
        if (UserAuthManager.identifyState == UserAuthManager.IdentifyState.IDENTIFY_SUCCESS) {
            LoginCountdown.getInstance().startTimer();
            CrashReporter.setKeyValue(AppContextProvider.getContext(), "serviceId", UserAuthManager.getShortId());
        }

        // An unauthorized state logs the account out with the reason that it signed in on another
        // device.
        if (UserAuthManager.identifyState == UserAuthManager.IdentifyState.IDENTIFY_UNAUTHORIZED) {
            AccountManager.logout(AccountManager.LogoutReason.LOGIN_ON_OTHER_DEVICE);
        }

        // 下载失败提示
        showDownloadErrorSnack();
        // Shows the next queued bar, which may be the download-error bar queued just above.
        SnackbarManager.getInstance().showNext();
    }

    /**
     * 依次处理推送中携带的跳转信息
     *
     * @param pushManager PUSH管理
     */
    public void onPushMessage(@NonNull PushManager pushManager) {
        // Handles at most one push target per call, in this order: H5 game detail, in-app browser,
        // external browser, community, game package. The handled field is cleared even when no
        // activity exists, so a target is used only once.
        String h5GameDetailUrl = pushManager.getPushH5GameDetailUrl();
        if (!StringUtils2.isEmpty(h5GameDetailUrl)) {
            Activity activity = getActivity();
            if (activity != null) {
                ActivityWebImmerse.open(activity, h5GameDetailUrl, true, 100);
            }
            pushManager.setPushH5GameDetailUrl(null);
            return;
        }

        String openInternalBrowserUrl = pushManager.getPushOpenInternalBrowserUrl();
        if (!StringUtils2.isEmpty(openInternalBrowserUrl)) {
            Activity activity = getActivity();
            if (activity != null) {
                ActivityWeb.startWebPage(activity, openInternalBrowserUrl,
                    R.string.push_internal_browser_page_title, false);
            }
            pushManager.setPushOpenInternalBrowserUrl(null);
            return;
        }

        String openExternalBrowserUrl = pushManager.getPushOpenExternalBrowserUrl();
        if (!StringUtils2.isEmpty(openExternalBrowserUrl)) {
            Activity activity = getActivity();
            if (activity != null) {
                UiUtils.openUrl(activity, openExternalBrowserUrl);
            }
            pushManager.setPushOpenExternalBrowserUrl(null);
            return;
        }

        String pushCommunityUrl = pushManager.getPushCommunityUrl();
        if (!StringUtils2.isEmpty(pushCommunityUrl)) {
            Activity activity = getActivity();
            if (activity != null) {
                // Community links go through AdJumper with type 7 and 1 or 0 for the full-screen
                // flag, which is reset afterwards.
                AdJumper.jump(activity, 7, pushCommunityUrl, null, false, pushManager.isFullScreenOpen() ? 1 : 0);
            }
            pushManager.setPushCommunityUrl(null);
            pushManager.setFullScreenOpen(false);
            return;
        }

        // A plain game push is handled at once. For an online-update push the package name stays
        // set while the portal data reloads; DisplayGamesListener then calls
        // handlePushGamePackage, which consumes it.
        if (!StringUtils2.isEmpty(pushManager.getPushGamePackageName())) {
            if (!pushManager.isOnlineUpdatePush()) {
                handlePushGamePackage();
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                DisplayGameListManager.getInstance().requestPortalData(
                    activity, new DisplayGameListManager.PortalCallback());
            }
            pushManager.setOnlineUpdatePush(false);
        }
    }

    /**
     * Removes what registerObservers and registerLoginObservers added. AccelStateNotifier is
     * cleared with unregisterAllObservers rather than by removing detailObserver alone.
     */
    public void unregisterObservers() {
        GameIconInfoManager.getInstance().unregisterObserver(gameListObserver);
        GameIconInfoManager.getInstance().unregisterHotObserver();
        VpnCloseObserverManager.getInstance().unregisterObserver(vpnObserver);
        AccelProgressController.getInstance().unregisterObserver(deepLinkObserver);
        AccelStateNotifier.getInstance().unregisterAllObservers();
        AccelProgressController2.getInstance().unregisterObserver(accelProgressObserver);
        DownloadStatusNotifier.getInstance().unregisterObserver(downloadObserver);
        ExpiryStateManager.getInstance().unregisterObserver(vipObserver);
        AccountManager.getInstance().removeListener(userInfoObserver);
        UserAuthManager.getInstance().removeAccountObserver(vipChangeListener);
        LoginStateNotifier.getInstance().unregisterObserver(loginObserver);
        AccelStateManager.getInstance().unregisterObserver(toolsObserver);
        DataChangeNotifier.getInstance().unregisterObserver(displayGamesObserver);
        GameIconInfoManager.getInstance().unregisterAccelListener();
        ApkDownloadHost.ApkDownloadRegistry.getInstance().unregisterObserver(installObserver);
        AdManager2.getInstance().unregisterObserver(bannerObserver);
        CombineDataManager.getInstance().unregisterObserver(homepageObserver);
        HearthstoneCardTabNotifier.getInstance().unregisterObserver(hearthstoneObserver);
    }

    /**
     * Only after a successful identification: queues the real-name flow when the account needs it,
     * the bar has not been shown to this user, and no type-7 bar is already queued. RealNameAuth
     * then calls showRealNameSnack.
     */
    public void checkRealNameNeeded() {
        if (UserAuthManager.identifyState != UserAuthManager.IdentifyState.IDENTIFY_SUCCESS) {
            return;
        }
        if (UserAuthManager.isRealNameRequired()
            && !AppSettings.getInstance().hasRealNameAuthSnackBar(AccountManager.getInstance().getUserId())
            && !SnackbarManager.getInstance().containsType(7)) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            RealNameAuth.requestRealNameAuth(activity, this::showRealNameSnack);
        }
    }

    /**
     * Clears the pushed name before looking it up, so an unknown package is dropped rather than
     * retried on later loads.
     */
    public void handlePushGamePackage() {
        String packageName = PushManager.getInstance().getPushGamePackageName();
        if (StringUtils2.isEmpty(packageName)) {
            return;
        }
        PushManager.getInstance().setPushGamePackageName(null);
        GameIconInfo gameInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
        if (gameInfo == null) {
            return;
        }
        if (!DisplayGameListManager.getInstance().updateHotGame(packageName)) {
            // When updateHotGame returns false, the toast names the game, truncated to 15
            // characters plus "..." when longer.
            String gameName = StringUtils2.truncateWithSuffix(gameInfo.getGameName(), 15, "...");
            ToastUtil.showToast(String.format(UiUtils.getStringById(AppContextProvider.getContext(),
                R.string.hot_game_update_no_need), gameName));
        }
    }

    /**
     * Reloads all message-center data; AdListener2 refreshes the page's messages when an ad
     * closes.
     */
    public void subscribeMessages() {
        MessageCenter.getInstance().loadAll(AppContextProvider.getContext(), new AdListener2());
    }

    /**
     * This and the other permission checks below all test the overlay permission with
     * canDrawOverlays and, when it is missing, ask the page to show a different prompt view.
     */
    public void requestPermissionIfMissing() {
        if (!PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
            showPermissionRequest();
        }
    }

    @SuppressLint("SwitchIntDef")
    public boolean handleMessageTab(@NonNull PushManager pushManager, @PushManager.TurnPosition int turnPosition) {
        // Maps the pushed page position: 0 opens tab 2 in simplified mode or tab 3 otherwise, 1
        // opens the share dialog, 2 opens tab 1, 3 opens the VIP tab (2) or the VIP screen. The
        // position is always reset to -1, and false is returned only for unknown values, letting
        // checkUmengMessage fall through to onPushMessage.
        boolean done = true;

        switch (turnPosition) {
            case 0:
                openTabPage(RegionUtils.isSimplifiedMode() ? 2 : 3);
                break;
            case 1: {
                Activity activity = getActivity();
                if (activity != null) {
                    ShareDialog.showFrom(activity, ShareOrigin.SHARE_FROM_UM);
                }
                break;
            }
            case 2:
                openTabPage(1);
                break;
            case 3:
                if (AccelManager.getInstance().isVipPageEnabled()) {
                    openTabPage(2);
                } else {
                    UiUtils.launchActivity(getActivity(), ActivityVip.class);
                }
                break;
            default:
                done = false;
        }
        pushManager.setTurnPagePosition(-1);
        return done;
    }

    /**
     * Re-authenticates only when pendingLoginSync was set; the empty callback ignores the result.
     */
    public void syncLoginState() {
        if (pendingLoginSync) {
            UserAuthManager.getInstance().authenticate(new UserAuthManager.EmptyAuthCallback());
        }
    }

    /**
     * Losing overlay permission clears the float-ball game and refreshes the accel list; the
     * gameMessageRefresh flag triggers a refresh too, so both conditions can refresh twice.
     */
    public void onPermissionResumeCheck() {
        if (!PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
            AppCacheDir.setFloatBallGameUid(null);
            requestAccelListRefresh();
        }
        if (AccelGameListAdapter.gameMessageRefresh) {
            requestAccelListRefresh();
        }
    }

    /**
     * Stores the time the main page was entered for ComplianceStrategyManager.
     */
    public void recordEnterMainPageTime() {
        ComplianceStrategyManager.setEnterMainPageTime(System.currentTimeMillis());
    }

    public void ensureStoragePermission() {
        if (!PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
            showStoragePermissionView();
        }
    }

    /**
     * 刷新首页数据列表
     */
    public void refreshHomeList(String reason) {
        // Always redraws from GameIconInfoManager's current list; the reason only goes to the log,
        // which helps tell the many callers apart.
        SdkLog.logDebug("[%s] - %s, refresh home page list",
            "AcmeGame", reason);
        showGameList(GameIconInfoManager.getInstance().getGameList());
    }

    public void checkPermissionForBanner() {
        if (!PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
            showBannerPermissionView();
        }
    }

    public void refreshMainView() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.refreshMain();
    }

    public void checkPermissionForFront() {
        if (!PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
            showFrontPermissionView();
        }
    }

    public void setCouponFloatVisible(boolean visible) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.setCouponFloatVisible(visible);
    }

    /**
     * Where AppCacheDir is not supported, the home view refreshes only when gooseDuckRefresh is
     * set. Otherwise a missing overlay permission clears that flag and refreshes; with permission,
     * the flag alone decides.
     */
    public void checkAccelListState() {
        if (!AppCacheDir.isSupported()) {
            if (AccelGameListAdapter.gooseDuckRefresh) {
                requestHomeRefresh();
            }
            return;
        }

        if (!PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
            AccelGameListAdapter.gooseDuckRefresh = false;
            requestHomeRefresh();
        } else if (AccelGameListAdapter.gooseDuckRefresh) {
            requestHomeRefresh();
        }
    }

    public void setSpaceRedDotVisible(boolean visible) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.setSpaceRedDotVisible(visible);
    }

    /**
     * A page-turn push wins; only when handleMessageTab returns false are the push's link and
     * package targets processed.
     */
    public void checkUmengMessage() {
        PushManager pushManager = PushManager.getInstance();
        SdkLog.logDebug("[%s][%s] - check umeng msg:%s",
            "AcmeInit", TAG, pushManager);
        if (handleMessageTab(pushManager, pushManager.getTurnPagePosition())) {
            return;
        }
        // 跳转消息未处理时，处理其余推送内容
        onPushMessage(pushManager);
    }

    public void selectTabView(@FragmentMain.TabStateAnnotation int tab) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.selectTab(tab);
    }

    /**
     * Queues at most one expiry task, preferring the special-group expiry over the purchased one,
     * and one soon-expire task when any of A, B or C is set. Tasks of a type already in the queue
     * are not added again, so calling this on every resume does not duplicate dialogs.
     */
    public void checkVipStatesAll() {
        HomePageDialogQueue dialogQueue = HomePageDialogQueue.getInstance();
        boolean expiredQueued = dialogQueue.hasTaskOfType(HomePageDialogType.VIP_EXPIRED);
        ExpiryStateManager stateManager = ExpiryStateManager.getInstance();
        boolean soonExpireA = stateManager.hasSoonExpireA();
        boolean soonExpireB = stateManager.hasSoonExpireB();
        boolean soonExpireC = stateManager.hasSoonExpireC();
        boolean soonExpireQueued = dialogQueue.hasTaskOfType(HomePageDialogType.VIP_SOON_EXPIRE);
        if (!expiredQueued) {
            if (stateManager.hasExpiredSc()) {
                checkVipExpiredTask();
            } else if (stateManager.hasExpiredPurchased()) {
                checkVipExpiredTwice();
            }
        }
        if ((soonExpireC || soonExpireB || soonExpireA) && !soonExpireQueued) {
            checkVipSoonExpire();
        }
    }

    public void showFreeTime(int vipLeftTime, long expireMillis) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showFreeTimeView(vipLeftTime, expireMillis);
    }

    public void hideSnackBar() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.dismissSnack();
    }

    /**
     * Attaches the non-login observers; registerLoginObservers attaches the login ones, and
     * unregisterObservers removes both sets.
     */
    public void registerObservers() {
        GameIconInfoManager.getInstance().registerObserver(gameListObserver);
        GameIconInfoManager.getInstance().registerAccelListener();
        VpnCloseObserverManager.getInstance().registerObserver(vpnObserver);
        AccelProgressController.getInstance().registerObserver(deepLinkObserver);
        AccelStateNotifier.getInstance().registerObserver(detailObserver);
        AccelProgressController2.getInstance().registerObserver(accelProgressObserver);
        DownloadStatusNotifier.getInstance().registerObserver(downloadObserver);
        ExpiryStateManager.getInstance().registerObserver(vipObserver);
        AccelStateManager.getInstance().registerObserver(toolsObserver);
        DataChangeNotifier.getInstance().registerObserver(displayGamesObserver);
        ApkDownloadHost.ApkDownloadRegistry.getInstance().registerObserver(installObserver);
        AdManager2.getInstance().registerObserver(bannerObserver);
        CombineDataManager.getInstance().registerObserver(homepageObserver);
        HearthstoneCardTabNotifier.getInstance().registerObserver(hearthstoneObserver);
    }

    /**
     * Only "native_pages" is split, into the register or translate list page by the game's
     * account-register flag; any other value, including null, is returned as given.
     */
    public String getFromPageName(@NonNull GameIconInfo gameInfo, String from) {
        if ("native_pages".equals(from)) {
            if (gameInfo.isAccountRegister()) {
                return "register_list_page";
            }
            return "translate_list_page";
        }
        return from;
    }

    public void showSplitList(String[] split) {
        if (split != null && split.length != 0) {
            MainView mainView = getView();
            if (mainView == null) {
                return;
            }
            mainView.showSplitList(split);
        }
    }

    /**
     * 检查每日统计
     */
    public void checkDailyStats() {
        DailyStatReporter.reportDailyStats();
    }

    /**
     * Reports the home-page start with growth level and download/update switch states; a disable
     * reason is added only while H5 download is off.
     */
    public void refreshGrowthStatusAndCoupon() {
        Context srcCtx = AppContextProvider.getContext();
        Map<String, String> params = UmengStatistic.getBaseParams(srcCtx);
        params.put("growth_level", UmengStatistic.getUserLevelText());

        String downloadStatus = ComplianceStrategyManager.isEnableH5Download() ? "on" : "off";
        String updateStatus = ComplianceStrategyManager.isEnableUpdate() ? "on" : "off";
        params.put("download_enable_status", downloadStatus);
        params.put("update_enable_status", updateStatus);
        if (!ComplianceStrategyManager.isEnableH5Download()) {
            params.put("download_disabled_reason", ComplianceStrategyManager.getDownloadDisabledReason());
        }
        UmengStatistic.sendEventWithMap(srcCtx, "page_homepage_start", params);

        SensorsStatistic.trackEventWhenReady("app_page_show_home_page",
            "page_name", "home_page",
            "download_enable_status", downloadStatus,
            "update_enable_status", updateStatus);
    }

    /**
     * Registers a DiscountCardsCallback with UserPortraitRequester; its response decides the
     * coupon float through handleCouponFloat.
     */
    public void requestDiscountCards() {
        UserPortraitRequester.registerListener(new DiscountCardsCallback());
    }

    /**
     * Joins the names of at most the first ten hot games, each followed by ";". Null entries are
     * skipped but still count toward the ten. Example: hot games A and B give "A;B;".
     */
    public void reportRecommendGamesShow() {
        List<GameIconInfo> games = GameIconInfoManager.getInstance().getHotGames();
        if (games.isEmpty()) {
            return;
        }
        int count = Math.min(10, games.size());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            GameIconInfo gameInfo = games.get(i);
            if (gameInfo != null) {
                builder.append(gameInfo.getGameName());
                builder.append(";");
            }
        }
        UmengStatistic.sendEventWithFormattedValue(AppContextProvider.getContext(), "recommend_games_show",
            "recommend_games_name", builder.toString());
    }

    public int getDefaultTab() {
        return AppSettings.getInstance().getDefaultTab();
    }

    /**
     * 第一次启动上报的激活统计信息。（并不是每次冷启动都要汇报!)
     */
    public boolean reportActivationStart() {
        // Returns false once the device is marked activated, so the activation event, install time
        // and OAID report happen once per install. The OAID step is posted 1500 ms later on the
        // main thread.
        if (AppSettings.getInstance().isActivated()) {
            SdkLog.logDebug("[%s][%s] - reportStatisticEventActivation device activated, return",
                "AcmeInit", TAG);
            return false;
        }

        Map<String, String> params = new HashMap<>(2);
        params.put("game_count", formatGameCount(GameManager.getInstance().getGameCount()));
        UmengStatistic.sendEventWithMap(AppContextProvider.getContext(),
            UmengStatistic.StatisticEvent.PROCESS_START_ACTIVATION.getEventName(), params);
        AppSettings.getInstance().recordActivationTime(RegionUtils.getFirstInstallTime(AppContextProvider.getContext()));
        AppSettings.getInstance().activate();

        MainThreadHandler.getInstance().postDelayed(MainPresenter::loadOaidAndReport, 1500L);
        return true;
    }

    /**
     * Buckets the game count for statistics. Examples: 2 gives "2", 5 gives "[3,5]", 10 gives
     * "[6,10]", 11 gives "(10,∞)"; negative counts are returned as plain numbers.
     */
    public String formatGameCount(int count) {
        if (count < 3) {
            return Integer.toString(count);
        }
        if (count < 6) {
            return "[3,5]";
        }
        if (count < 11) {
            return "[6,10]";
        }
        return "(10,\u221e)";
    }

    /**
     * Arms a 10000 ms timeout, clears both load flags, allows ad loading and restarts the home
     * data, so BannerListener and HomepageListener start a new join. Also runs when a tapped game
     * is not installed.
     */
    public void refreshStartupViews() {
        TimeoutUtil.scheduleTimeout(TimeoutUtil.KEY_HOME_REFRESH, 10000L, refreshTimer);

        bannerLoaded = false;
        homepageLoaded = false;

        AdManager2.getInstance().setAdLoadable(true);

        CombineDataManager.getInstance().startRefresh(true);
        subscribeMessages();

        UmengStatistic.sendEventWithFormattedValue(AppContextProvider.getContext(), "pull_to_refresh", "page_name", "front_page");
    }

    /**
     * While StartupGuard is active the notice dialog, VIP dialogs and open-screen ad are held
     * back; resetStartupGuard clears it.
     */
    public void checkStartupState() {
        if (StartupGuard.isActive()) {
            return;
        }
        checkEventActivity();
        checkVipStatesAll();
        refreshTabMine();
    }

    /**
     * Starts the tool entrance repository and fetches the game tools list, which onGameToolsLoaded
     * publishes to GameListRepository.
     */
    public void initGameTools() {
        ToolEntranceRepository.start(AppContextProvider.getContext());
        GameListRepository.fetchGames(AppContextProvider.getContext(), (list, isRemoteData) -> onGameToolsLoaded(list, isRemoteData));
    }

    /**
     * Null when no page is attached or the page reports no live activity; callers that need an
     * activity return early on null.
     */
    @Nullable
    public Activity getActivity() {
        MainView mainView = getView();
        if (mainView == null) {
            return null;
        }
        return mainView.getAliveActivity();
    }

    public void runPendingActions() {
        // An exclusive login job replaces everything queued here: the queued actions are dropped
        // and only the home page's login jobs run.
        if (LoginJobDispatcher.hasExclusiveJob()) {
            pendingActions.clear();
            LoginJobDispatcher.handleTodoJobsOfPage(LoginJobDispatcher.PAGE_HOME);
            return;
        }

        // SparseArray keeps keys sorted, so actions run as accel retry, then free-time check, then
        // discount cards; the array is cleared after the loop.
        for (int i = 0; i < pendingActions.size(); i++) {
            Runnable action = pendingActions.valueAt(i);
            if (action != null) {
                action.run();
            }
        }
        pendingActions.clear();
        LoginJobDispatcher.handleTodoJobsOfPage(LoginJobDispatcher.PAGE_HOME);
    }

    public void refreshHomePage() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.refreshHomePage();
    }

    /**
     * The three-channel flag is on only for a signed-in user in athletics mode; the current mode
     * is then applied natively.
     */
    public void syncAccelMode() {
        Constants.AccelMode mode = AccelModeManager.getInstance().getCurrentMode();
        DalvolinVpnClient.setThreeChannel(AccountManager.isLoggedIn() && mode == Constants.AccelMode.ACCEL_MODE_ATHLETICS);
        AccelModeManager.getInstance().applyNativeMode(mode);
    }

    /**
     * -1 picks the stored default tab, and any value other than 0 or 1 becomes 0. Example: 2
     * selects tab 0. The space red dot is then recomputed for the chosen tab.
     */
    public void selectTab(@FragmentMain.TabStateAnnotation int tab) {
        if (tab != -1) {
            if (tab != 0 && tab != 1) {
                tab = 0;
            }
        } else {
            tab = getDefaultTab();
        }
        selectTabView(tab);
        boolean showDot = shouldShowSpaceDot(tab);
        SpaceDialogHelper.logDebug(String.format("select tab:%s, space red dot show:%s", tab, showDot));
        setSpaceRedDotVisible(showDot);
    }

    /**
     * Pushes the debug proxy mode and JNI debug setting from AppSettings into the VPN client.
     */
    @SuppressLint("WrongConstant")
    public void applyTabSettings() {
        DalvolinVpnClient.setVpnProxyMode(AppSettings.getInstance().getDebugVpnProxyMode());
        DalvolinVpnClient.setJNIDebugMode(AppSettings.getInstance().isJniDebugEnabled());
    }

    public void showGameList(@NonNull List<GameIconInfo> games) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showGames(games);
    }

    /**
     * The page must be attached to the queue before checkStartupState adds tasks, so the tasks
     * have a page to show their dialogs on.
     */
    public void onResumeCheck() {
        HomePageDialogQueue.getInstance().attachPage(getView());
        checkStartupState();
    }

    /**
     * The auto-buy check runs only while the contract status is active.
     */
    public void checkSpaceUsage() {
        if (UserAuthManager.isContractStatusActive()) {
            AutoBuyChecker.checkAutoBuy(AppContextProvider.getContext());
        }
    }

    /**
     * Attaches the login listeners, then checks the last auto-login result and identification
     * state right away, so a login that finished before registration still gets its bars.
     */
    public void registerLoginObservers() {
        AccountManager.getInstance().addListener(userInfoObserver);
        UserAuthManager.getInstance().addAccountObserver(vipChangeListener);
        LoginStateNotifier.getInstance().registerObserver(loginObserver);
        checkAutoLoginResult();
        checkNeedReIdentify();
        Identify.update();
    }

    /**
     * Refreshes display games first so that the combined reference list shown next contains them.
     */
    public void initHomePage() {
        GameIconInfoManager.getInstance().refreshDisplayGames();
        CombineDataManager dataMgr = CombineDataManager.getInstance();
        SdkLog.logDebug("[%s][%s] - home page init, refresh home page list",
            "AcmeGame", TAG);
        showGameList(dataMgr.combineReferences(dataMgr.getReferenceList()));
    }

    /**
     * The space state from SpaceDialogHelper enables or disables the tab; when enabled, the
     * default tab is reselected, which also updates the red dot.
     */
    public void checkSpaceRedDot() {
        boolean showDot = SpaceDialogHelper.updateDisplayState();
        setTabVisible(showDot);
        if (showDot) {
            selectTab(-1);
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public boolean isCanRefresh() {
        return canRefresh;
    }

    /**
     * Values outside the PENDING_* constants are ignored.
     */
    public void queuePendingAction(@TabIndex int action) {
        switch (action) {
            case PENDING_ACCEL:
                pendingActions.put(PENDING_ACCEL, this::retrySelectedGame);
                break;
            case PENDING_TIME_CHECK:
                pendingActions.put(PENDING_TIME_CHECK, this::refreshFreeTimeState);
                break;
            case PENDING_DISCOUNT_CARDS:
                pendingActions.put(PENDING_DISCOUNT_CARDS, this::requestDiscountCards);
                break;
            default:
                break;
        }
    }

    public void openTabPage(int position) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.openTab(position);
    }

    public void setPendingLoginSync(boolean pendingLoginSync) {
        this.pendingLoginSync = pendingLoginSync;
    }

    /**
     * The dot is hidden on tab 1 and, on other tabs, shown until the user has dismissed it.
     */
    public boolean shouldShowSpaceDot(int checkedTab) {
        if (1 == checkedTab) {
            return false;
        }
        return !AppSettings.getInstance().isSpaceDotDismissed();
    }

    /**
     * Starts real-name authentication with mode 2, passing 1 when face recognition is needed and 0
     * otherwise.
     */
    public void showRealNameDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        RealNameAuthDialog.startAuth(activity, 2,
            FaceRecognitionManager.getInstance().needsFaceRecognition() ? 1 : 0, null);
    }

    public void onNoDiscountCards() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.onNoDiscountCards();
    }

    public void refreshTabMine() {
        MinePresenter.getInstance().showOpenScreenAd();
    }

    /**
     * Nothing shows without an activity; the listener receives the chosen area and package.
     */
    public void showServerDialog(@NonNull String packageName, @NonNull String selectServerId,
                                 @NonNull Map<String, GameServerLocation> locations,
                                 @Nullable SelectServerAdapter.OnServerSelectedListener selectedListener) {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            AreaSelectDialog selectDialog = new AreaSelectDialog(mActivity,
                packageName, selectServerId, locations);
            selectDialog.setListener(selectedListener);
            selectDialog.show();
        }
    }

    /**
     * 显示一个通知
     *
     * @param content     内容
     * @param severity    重要等级
     * @param autoDismiss 是否自动隐藏
     */
    public void showSnack(String content, int severity, boolean showVerifyBtn,
                          boolean showCloseBtn, boolean autoDismiss, SnackBarView.SnackBarCallback callback,
                          String type) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showSnack(content, severity, showVerifyBtn, showCloseBtn, autoDismiss, callback,
            type);
    }

    public void setTabVisible(boolean visible) {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.setTabEnabled(visible);
    }

    /**
     * Clears StartupGuard so the next checkStartupState runs its checks.
     */
    public void resetStartupGuard() {
        StartupGuard.reset();
    }

    public void showPermissionRequest() {
        MainView mainView = getView();
        if (mainView == null) {
            return;
        }
        mainView.showPermissionRequest();
    }

    /**
     * 游戏列表监听
     */
    private class GameListObserver implements GameIconInfoManager.GameListObserver {
        @Override
        public void onListChanged() {
            refresh("game list refresh");
        }

        @Override
        public void onGameRemoved(@NonNull GameIconInfo accelGame) {
            refresh("game removed");
            AccelController.releaseAccelResources(ServiceProtocol.VpnState.GAME_REMOVED);
        }

        @Override
        public void onRefreshed() {
            refresh("hot game list refresh");
        }

        public void refresh(String reason) {
            refreshHomeList(reason);
        }
    }

    /**
     * Every VPN close redraws the list. A manual stop ends there, while a revoked VPN for a
     * non-space selected game restores its acceleration count and tells the user.
     */
    private class VpnStateListener implements VpnCloseObserverManager.VpnCloseObserver {

        @Override
        public void onVpnClosed(int code) {
            refreshHomeList("vpn closed");
            // 手动停止加速
            if (ServiceProtocol.VpnState.STOP_ACCEL.ordinal() == code) {
                return;
            }
            // Codes are compared with ServiceProtocol.VpnState ordinals, so this depends on the
            // enum's order matching the codes sent.
            if (selectedGame != null && !selectedGame.isSpaceAccel()
                && ServiceProtocol.VpnState.VPN_REVOKE.ordinal() == code) {
                selectedGame.restoreAccelTimes();
                ToastUtil.showStringResToast(R.string.toast_vpn_revoke);
            }
        }
    }

    /**
     * Observes deep-link acceleration: a failure is only logged, and a stop or start redraws the
     * list and page.
     */
    private class DeepLinkAccObserver implements AccelProgressController.AccelObserver {

        @Override
        public void onAccelFailed(int errCode) {
            SdkLog.logWarn("[%s][%s] - DeepLinkAccObserver onAccelOpenFailed:%s",
                "AcmeAcc", TAG, errCode);
        }

        @Override
        public void onAccelStopped(@NonNull GameIconInfo gameIcon, boolean isMasterStop) {
            stopAccel();
        }

        @Override
        public void onAccelStarted(@Nullable GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - DeepLinkAccObserver onAccelOpenSucceeded:%s",
                "AcmeAcc", TAG, gameInfo == null ? "" : gameInfo.getPackageName());
            refreshWithReason("deep link accel succeed");
        }
    }

    /**
     * Bridges AccelStateNotifier into the presenter: a ready state reports the start without
     * opening a page, a start from the main activity records the game and opens its page, and a
     * stop posts message 2 for the selected game's uid.
     */
    public class AccelDetailListener implements AccelStateNotifier.AccelStateObserver {

        @Override
        public void onAccelReady() {
            onAccelStartAndReport(false);
        }

        @Override
        public void onAccelStart(Activity activity, @NonNull AccelGameInfo accGameInfo) {
            // Space acceleration and objects that are not GameIconInfo are ignored, so
            // selectedGame only ever holds a home-list game.
            if (accGameInfo.isSpaceAccel() || !(accGameInfo instanceof GameIconInfo)) {
                return;
            }
            if (!(activity instanceof ActivityMain)) {
                SdkLog.logWarn("[%s][%s] - acc pretreatment end error:%s",
                    "AcmeAcc", TAG, "not main activity");
                return;
            }
            // Replaces selectedGame so that the report and later VIP dialog checks concern the
            // game that actually started.
            selectedGame = (GameIconInfo) accGameInfo;
            onAccelStartAndReport(true);
        }

        @Override
        public void onAccelStop() {
            if (selectedGame != null) {
                EventDispatcher.postMessage(selectedGame.getGameUid(), 2);
            }
        }
    }

    /**
     * Redraws list and page when the acceleration progress finishes; the priority 1000 is returned
     * to AccelEventAdapter.
     */
    private class AccelProgressListener extends AccelEventAdapter {
        @Override
        public void onFinish() {
            refreshWithReason("accel succeed");
        }

        @Override
        public int getPriority() {
            return 1000;
        }
    }

    /**
     * A positive status offers a download-acceleration bar; zero or below removes the bar if it is
     * the one showing.
     */
    private class DownloadProgressListener implements DownloadStatusNotifier.StatusObserver {
        @Override
        public void onStatusChanged(int status) {
            SnackbarManager snackMgr = SnackbarManager.getInstance();
            // isCurrentFirstPriority is read before anything is queued; when it is true the offer
            // is skipped, and a non-positive status hides the current bar.
            boolean showing = snackMgr.isCurrentFirstPriority();
            if (status > 0) {
                // No offer on an unsuitable network, while a space game is accelerating, or when
                // primary downloads exist, acceleration is pending and resource acceleration is
                // on.
                boolean accelAlreadyOn = DownloaderManager.getPrimaryCount() > 0 && DownloadHelper.isAccelPending()
                    && AppSettings.getInstance().isResAccelEnabled();
                if (showing || !DownloadHelper.isNetworkSuitableForDownload(AppContextProvider.getContext())
                    || accelAlreadyOn || SpaceGameHelper.hasAcceleratingGame()) {
                    return;
                }
                snackMgr.show(new Snackbar(0) {
                    @Override
                    public void onShow(boolean isFirst) {
                        UmengStatistic.sendEventWithFormattedValue(AppContextProvider.getContext(), "download_speedup_snackbar",
                            "action", "popup");
                        MainPresenter.this.showSnack(UiUtils.getStringById(AppContextProvider.getContext(), R.string.snack_bar_download_accel_content),
                            0, false, true, false, new SnackBarView.SnackBarCallback() {
                                @Override
                                public void onAction() {
                                    StatisticEvents.reportSnackbarEvent("download_acceleration", "click_button");
                                    UmengStatistic.sendEventWithFormattedValue(AppContextProvider.getContext(), "download_speedup_snackbar",
                                        "action", "click_on");
                                    AppSettings.getInstance().setApkAccelEnabled(true);
                                    // Stored in pendingRequest so onActivityResult can pass the
                                    // system VPN dialog's result back to this request.
                                    pendingRequest = new VpnPermissionHelper(AppContextProvider.getContext().getPackageName(), new VpnPermissionHelper.Callback() {
                                        private void applyDownloadAccelMode() {
                                            DownloadHelper.setDownloadAccelMode(AppSettings.getInstance().isApkAccelEnabled(),
                                                AppSettings.getInstance().isResAccelEnabled());
                                        }

                                        @Override
                                        public void onError(@NonNull VpnPermissionHelper request, @NonNull VpnPermissionHelper.ResultCode resultCode, int subCode) {
                                            DownloadHelper.setAccelPending(false);
                                            ToastUtil.showStringResToast(R.string.toast_apk_download_accel_fail);
                                        }

                                        @Override
                                        public void onStarted(@NonNull VpnPermissionHelper request) {
                                            DownloadHelper.setAccelPending(true);
                                            MainPresenter.this.hideSnackBar();
                                            // The download accel mode is applied 100 ms after the
                                            // start, reading both switches from AppSettings at
                                            // that time.
                                            MainThreadHandler.getInstance().postDelayed(() -> applyDownloadAccelMode(), 100L);
                                            ToastUtil.showStringResToast(R.string.toast_apk_download_accel_success_for_snackbar);
                                            snackMgr.dismissCurrent();
                                        }
                                    });
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        pendingRequest.requestVpnPermission(activity, RegionType.INLAND);
                                    }
                                }

                                @Override
                                public void onDismiss() {

                                }
                            }, "download_acceleration");
                    }
                });
                snackMgr.showNext();
            } else if (showing) {
                hideSnackBar();
                snackMgr.dismissCurrent();
            }
        }
    }

    /**
     * VIP过期状态监听
     */
    private class VipStateListener implements ExpiryStateManager.ExpiryStateListener {

        /**
         * Each expiry event first raises its pending flag and then queues the matching check; the
         * queued task reads and clears that flag when it runs.
         */
        @Override
        public void onExpiredPurchased() {
            ExpiryStateManager.getInstance().setExpiredPurchasedPending(true);
            checkVipExpiredTwice();
        }

        @Override
        public void onSoonExpireA() {
            ExpiryStateManager.getInstance().setSoonExpireA(true);
            checkVipSoonExpire();
        }

        @Override
        public void onSoonExpireC() {
            ExpiryStateManager.getInstance().setSoonExpireC(true);
            checkVipSoonExpire();
        }

        @Override
        public void onExpiredSc() {
            ExpiryStateManager.getInstance().setExpiredScPending(true);
            checkVipExpiredTask();
        }

        @Override
        public void onSoonExpireB() {
            ExpiryStateManager.getInstance().setSoonExpireB(true);
            checkVipSoonExpire();
        }
    }

    /**
     * Tool state changes redraw the list.
     */
    private class ToolsRefreshListener implements AccelStateManager.AccelStateListener {
        @Override
        public void onStateChanged() {
            refreshHomeList("tools refresh");
        }
    }

    /**
     * Runs on each display-games reload; the first one also starts the Wi-Fi auto download, as
     * described on wifiAutoDownloadStarted.
     */
    public class DisplayGamesListener implements DataChangeNotifier.DataChangeObserver {
        @Override
        public void onDataChanged() {
            GameIconInfoManager.getInstance().refreshDisplayGames();
            refreshHomeList("display games refreshed");
            // Consumes a game package left pending by an online-update push in onPushMessage.
            handlePushGamePackage();
            if (!wifiAutoDownloadStarted) {
                wifiAutoDownloadStarted = true;
                startWifiAutoDownload();
            }
        }
    }

    /**
     * A finished install asks the page to refresh for the new game.
     */
    private class InstallListener implements ApkDownloadHost.ApkDownloadListener {
        @Override
        public void onInstalled() {
            SdkLog.logDebug("[%s][%s] - install game, refresh home page list",
                "AcmeGame", TAG);
            refreshAfterInstall();
        }
    }

    /**
     * Banner half of the startup join; a failed banner sets nothing, so the timeout does the
     * redraw.
     */
    private class BannerListener implements AdManager2.BannerObserver {
        @Override
        public void onBannerLoaded(@NonNull List<AdBannerInfo> banners) {
            bannerLoaded = true;
            // Also redraws the list in every case, logging whether the home data had already
            // arrived.
            if (homepageLoaded) {
                TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_HOME_REFRESH);
                refreshMainView();
            }
            refreshHomeList(String.format("banner refresh, games done:%s", homepageLoaded));
        }

        @Override
        public void onBannerFailed(int code) {
        }
    }

    /**
     * Home data half of the startup join; it also refreshes game messages and shows the combined
     * list it received.
     */
    private class HomepageListener implements CombineDataManager.CombineObserver {
        @Override
        public void onAdsCombined(@NonNull List<GameIconInfo> games) {
            SdkLog.logDebug("[%s][%s] - homepage refresh done, refresh home page list, banner done:%s",
                "AcmeGame", TAG, bannerLoaded);
            GameMessageManager.getInstance().refresh();
            homepageLoaded = true;
            if (bannerLoaded) {
                TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_HOME_REFRESH);
                refreshMainView();
            }
            showGameList(games);
        }
    }

    /**
     * Turns login results into top bars. Each success or failure bar removes the "logging in" bar
     * if one is queued.
     */
    private class LoginListener implements LoginStateNotifier.LoginStateListener {
        @Override
        public void onResult(int code) {
            // Code 401 logs out as signed in elsewhere and shows no failure bar.
            if (code == 401) {
                hideSnackBar();
                AccountManager.logout(AccountManager.LogoutReason.LOGIN_ON_OTHER_DEVICE);
                return;
            }
            SnackbarManager.getInstance().show(new Snackbar(2) {
                @Override
                public void onShow(boolean isFirst) {
                    String msgContent = String.format(UiUtils.getStringById(AppContextProvider.getContext(),
                        R.string.snack_bar_text_login_failed_services_error), Integer.valueOf(code));
                    MainPresenter.this.showSnack(msgContent, 3, true, false, false,
                        new TaggedSnackBarCallback("authentication_fail"), "authentication_fail");
                }
            });
            // Runs after queuing the failure bar, so the logging bar can be dismissed in favour of
            // it.
            dismissLoggingSnack();
        }

        @Override
        public void onLoggingIn() {
            SnackbarManager snackMgr = SnackbarManager.getInstance();
            snackMgr.show(new Snackbar(1) {
                @Override
                public void onShow(boolean isFirst) {
                    MainPresenter.this.showSnack(UiUtils.getStringById(AppContextProvider.getContext(), R.string.snack_bar_text_logging),
                        2, false, false, false, new TaggedSnackBarCallback("authentication_progress"),
                        "authentication_progress");
                }
            });
            snackMgr.showNext();
        }

        /**
         * Calls dismissCurrent only when a type-1 (logging in) bar is in the queue.
         */
        public void dismissLoggingSnack() {
            SnackbarManager snackMgr = SnackbarManager.getInstance();
            if (snackMgr.containsType(1)) {
                snackMgr.dismissCurrent();
            }
        }

        @Override
        public void onLoginSuccess() {
            StatisticEvents.reportAutoLoginOnce();
            SnackbarManager.getInstance().show(new Snackbar(2) {
                @Override
                public void onShow(boolean isFirst) {
                    MainPresenter.this.showSnack(UiUtils.getStringById(AppContextProvider.getContext(), R.string.snack_bar_text_login_success),
                        1, true, false, true, new TaggedSnackBarCallback("authentication_success"),
                        "authentication_success");
                }
            });
            dismissLoggingSnack();
        }

        /**
         * After a logout the login snacks are gone and the list shows the logged-out state.
         */
        @Override
        public void onLogout() {
            dismissLoggingSnack();
            refreshHomeList("logout");
        }
    }

    /**
     * Toggling the card marker redraws the list.
     */
    private class HearthstoneSwitchListener implements HearthstoneCardTabNotifier.DataChangeObserver {
        @Override
        public void onDataChanged() {
            refreshHomeList("hearthstone marker switch change");
        }
    }

    /**
     * 服务器选择监听
     */
    private class ServerSelectListener implements SelectServerAdapter.OnServerSelectedListener {
        @Override
        public void onServerSelected(@NonNull String areaName, @NonNull String packageName) {
            // Looks the game up again by package, so a game removed while the dialog was open ends
            // the flow quietly.
            GameIconInfo accelGame = GameIconInfoManager.getInstance().findByPackage(packageName);
            if (accelGame == null) {
                return;
            }
            Map<String, GameServerLocation> locationMap = accelGame.getGameServerLocationMap();
            if (locationMap == null) {
                return;
            }
            // An area name missing from the map sets a null location; acceleration then restarts
            // with fromExternal false and the list is redrawn.
            GameServerLocation location = locationMap.get(areaName);
            accelGame.setGameServerLocation(location);
            AccelLocationCache.applyGameServerLocation(accelGame, location);
            startAccelerate(accelGame, fromPage, false);
            H5GamePresenter.getInstance().showServerList();
            refreshHomeList("home page game server selected");
        }
    }

    /**
     * Keeps re-running checkNeedReIdentify on failure, error or dismissal until identification
     * leaves its initial state; success does nothing here.
     */
    private final class VipStatusListener extends UserAuthManager.AuthCallback {

        @Override
        public void onFailed(int code) {
            checkNeedReIdentify();
        }

        @Override
        public void onError(int code) {
            checkNeedReIdentify();
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo accountInfo) {

        }

        @Override
        public void dismissDialog() {
            checkNeedReIdentify();
        }
    }

    /**
     * 自动重新登录入口
     */
    public static class LoginRetryObserver extends UserAuthManager.IdentifyCallback {

        /**
         * 登录重试的总时限,单位毫秒
         */
        private static final int LOGIN_TIMEOUT_MS = 10000;

        /**
         * Error code stored by onError, which carries no server code; showLoginFailed reports it
         * as the result.
         */
        private static final int ERROR_CODE_NONE = -2;

        /**
         * Last failure code, reported to LoginStateNotifier when retries end.
         */
        private int errorCode;

        /**
         * Start of the 10000 ms retry window; the window counts from when this object is created,
         * not from the first failure.
         */
        private final long startTime = System.currentTimeMillis();

        /**
         * 是否仍可重试
         */
        private boolean retryAllowed = true;

        /**
         * 是否计划了重试
         */
        private boolean retryScheduled = false;

        /**
         * After a failure or dismissal: once the window has passed, failure is reported at once.
         * Otherwise it waits up to 1000 ms for DataEventDispatcher's ready event and marks a retry
         * as scheduled.
         */
        private void startLoginCheck() {
            if (!shouldRetryLogin()) {
                showLoginFailed();
                return;
            }
            PushEventListener listener = new PushEventListener(this);
            DataEventDispatcher.getInstance().registerObserver(listener);
            // The delayed step always unregisters the listener; if the ready event came first,
            // PushEventListener has already removed itself and onStart has turned off retries.
            MainThreadHandler.getInstance().postDelayed(() -> onRetryTimeout(listener), 1000L);
            retryScheduled = true;
        }

        /**
         * Once the window has passed, retryAllowed stays false for good.
         */
        private boolean shouldRetryLogin() {
            if (isLoginTimedOut()) {
                retryAllowed = false;
            }
            return retryAllowed;
        }

        private boolean isLoginTimedOut() {
            return System.currentTimeMillis() - startTime >= 10000L;
        }

        /**
         * The wait ended: authenticate again if still allowed, otherwise report failure when the
         * window has closed.
         */
        private void onRetryTimeout(PushEventListener listener) {
            DataEventDispatcher.getInstance().unregisterObserver(listener);
            finishLoginRetry();
        }

        private void showLoginFailed() {
            LoginStateNotifier.getInstance().notifyResult(errorCode);
        }

        /**
         * Any start, including one triggered by the ready event, turns off further retries; if a
         * retry was scheduled, this object then waits on the token callback instead.
         */
        @Override
        public void onStart() {
            super.onStart();
            retryAllowed = false;
            if (retryScheduled) {
                UserAuthManager.getInstance().registerTokenCallback(this);
                retryScheduled = false;
            }
        }

        /**
         * Code 401 ends retrying at once. Example: a 500 at 3 s schedules a check, and at 4 s,
         * still inside the window, authentication runs again.
         */
        @Override
        public void onFailed(int code) {
            errorCode = code;
            if (code == 401) {
                showLoginFailed();
                return;
            }
            super.onFailed(code);
            startLoginCheck();
        }

        /**
         * Errors retry the same way as failures, but report -2 if retries run out.
         */
        @Override
        public void onError(int errCode) {
            super.onError(errCode);
            errorCode = ERROR_CODE_NONE;
            startLoginCheck();
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo accountInfo) {
            super.onSuccess(accountInfo);
            LoginStateNotifier.getInstance().notifyLoginSuccess();
        }

        @Override
        public void dismissDialog() {
            super.dismissDialog();
            startLoginCheck();
        }

        /**
         * Example: a failure at 9.5 s schedules the check; at 10.5 s the window has passed, so
         * failure is shown with the last code.
         */
        void finishLoginRetry() {
            if (shouldRetryLogin()) {
                UserAuthManager.getInstance().authenticate(this);
                return;
            }
            if (isLoginTimedOut()) {
                showLoginFailed();
            }
        }
    }

    // Entry points the home tab (FragmentMain) calls; each runs the presenter's own steps above.

    public void initPresenter() {
        // Applies VPN debug settings and the accel mode, records page entry and the one-time
        // activation, then listens for network changes.
        applyTabSettings();
        syncAccelMode();
        recordEnterMainPageTime();
        reportActivationStart();
        // Each network change posts the Wi-Fi download start to the main thread;
        // startWifiAutoDownload then checks Wi-Fi, login and activity itself. release removes this
        // listener.
        NetworkMonitor.getInstance().setListener(isp -> MainThreadHandler.getInstance().post(this::startWifiAutoDownload));
    }

    /**
     * On Wi-Fi (at the first display-games load, and when the phone moves to Wi-Fi), the signed-in user's reserved
     * games that can now be downloaded go through the Wi-Fi download pretreat (download them, or add them to the home
     * list without storage permission).
     */
    private void startWifiAutoDownload() {
        // The activity is captured here and used when the reserved list arrives, with no second
        // check.
        Activity activity = getActivity();
        if (activity == null || !AccountManager.isLoggedIn() || !NetworkMonitor.getInstance().isWifi()) {
            return;
        }
        GameToolsDataSource.loadReservedGameUids(new GameToolsDataSource.GameListListener() {
            @Override
            public void onReservedUidsLoaded(@NonNull List<String> gameUids) {
                // Sets the signed-in user's id on PretreatManager before starting it with the
                // reserved game uids; a failed load does nothing.
                PretreatManager.getInstance().setUseId(AccountManager.getInstance().getUserId());
                PretreatManager.getInstance().start(activity, gameUids);
            }

            @Override
            public void onReservedUidsFailed(int code) {
            }
        });
    }

    /**
     * Loads the user's saved game list (once per run) before the home page shows it.
     */
    public void loadLocalGames() {
        // Records are read from the "game_records" file in the app's files directory before the
        // home list is built from them.
        GameIconInfoManager.getInstance().loadRecords(AppContextProvider.getContext(),
            FileEntries.wrap(AppDirectories.getFilesFile("game_records")), false);
        initHomePage();
    }

    public void loadSearchHints() {
        initGameTools();
    }

    public void initTabState() {
        checkSpaceRedDot();
    }

    public void initMessageState() {
        subscribeMessages();
    }

    public void initSnackBar() {
        showDownloadErrorSnack();
    }

    public void initFloatViews() {
        refreshFreeTimeState();
    }

    public void registerAccelListener() {
        registerLoginObservers();
    }

    /**
     * The tab's first load: banner, home data and hot games, as a pull refresh loads them.
     */
    public void initRefreshState() {
        setCanRefresh(true);
        refreshStartupViews();
    }

    /**
     * Pull-to-refresh: reloads the banner and home data and arms the startup timeout.
     */
    public void onPullRefresh() {
        refreshStartupViews();
    }

    public void requestBannerConfig() {
        checkPermissionForBanner();
    }

    public void requestActivityConfig() {
        checkEventActivity();
    }

    public void requestCouponInfo() {
        requestDiscountCards();
    }

    public void requestVipInfo() {
        syncLoginState();
    }

    public void requestSpaceInfo() {
        checkSpaceUsage();
    }

    public void requestMessageCount() {
        checkUmengMessage();
    }

    public void requestUpdateInfo() {
        checkAppUpgrade();
    }

    public void refreshSearchHints() {
        checkDebugConfig();
    }

    /**
     * Refreshes the login guide float; it does not open the login page (checkAutoLoginPage), which
     * on every resume would reopen the page each time a logged-out user leaves it.
     */
    public void refreshLoginGuide() {
        // Only hides the page's dialog; see the method note for why the login page is not opened
        // here.
        MainView mainView = getView();
        if (mainView != null) {
            mainView.hideDialog();
        }
    }

    public void refreshAccelState() {
        onPermissionResumeCheck();
        checkAccelListState();
    }

    /**
     * Attaches the page to the dialog queue, queues the dialogs due now and starts the queue timer.
     */
    public void checkHomeDialogs(int reason) {
        // onResumeCheck attaches the page and queues the due checks before the queue timer starts.
        onResumeCheck();
        HomePageDialogQueue.getInstance().setTimerRunning(true, reason);
    }

    /**
     * Asks the queue to run its next task now.
     */
    public void showQueuedDialog() {
        HomePageDialogQueue.getInstance().tryExecuteTask();
    }

    public void refreshVipState() {
        checkVipStatesAll();
    }

    public void refreshCouponState() {
        refreshGrowthStatusAndCoupon();
    }

    public void refreshCollegeDiscount() {
        checkPermissionForFront();
    }

    public void refreshFreeTime() {
        refreshFreeTimeState();
    }

    public void refreshTabState() {
        checkSpaceRedDot();
    }

    public void refreshMessageDot() {
        ensureStoragePermission();
    }

    public void refreshActivityEntries() {
        // Runs login-pending actions when the page refreshes its activity entries.
        runPendingActions();
    }

    public void refreshGameList() {
        refreshHomeList("home page resumed");
    }

    /**
     * Hides the current top bar when the page pauses; the queue itself is kept.
     */
    public void onPause() {
        hideSnackBar();
    }

    public void onDestroy() {
        release();
    }

    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            requestPermissionIfMissing();
        }
    }

    public void openSearch(Activity activity) {
        openSearchOrH5(activity);
    }

    public void startAccel(@Nullable GameIconInfo gameInfo, String fromPage, boolean fromExternal) {
        startAccelerate(gameInfo, fromPage, fromExternal);
    }

    /**
     * Starts (or resumes) the download of the row's game.
     */
    public void downloadGame(@NonNull GameIconInfo gameInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The download target is looked up by the row's uid among display games.
        DisplayGame game = DisplayGameListManager.getInstance().findGameByUniqueId(gameInfo.getGameUid());
        DownloadHelper.setDownloadEvent(activity, game, false, false);
    }

    /**
     * Register games open on the register page (3), others on the accel detail (1).
     */
    public void openAccelDetail(@NonNull GameIconInfo gameInfo) {
        openAccelDetail(gameInfo.isAccountRegister() ? 3 : 1, gameInfo.getPackageName(), false);
    }

    public void selectServerLocation(@NonNull GameIconInfo gameInfo) {
        showServerChooser(gameInfo);
    }

    /**
     * Page contract implemented by the home tab. The presenter reaches it only through getView and
     * checks for null first, so each method runs only while a page is attached.
     */
    public interface MainView extends BaseView, VipPlaceholder.MainView {

        void setCouponFloatVisible(boolean visible);

        void selectTab(@FragmentMain.TabStateAnnotation int tab);

        void refreshAfterInstall();

        /**
         * 展示首页游戏列表
         */
        void showGames(@NonNull List<GameIconInfo> games);

        /**
         * 刷新首页列表
         */
        void refreshHome();

        void showFrontPermissionView();

        /**
         * 刷新加速列表
         */
        void refreshAccelList();

        void openTab(int position);

        void refreshMessages();

        void showStoragePermissionView();

        /**
         * 显示一个通知
         *
         * @param content     内容
         * @param severity    重要等级
         * @param autoDismiss 是否自动隐藏
         */
        void showSnack(String content, int severity, boolean showVerifyBtn,
                       boolean showCloseBtn, boolean autoDismiss, SnackBarView.SnackBarCallback callback,
                       String type);

        void showFreeTimeView(int vipLeftTime, long expireMillis);

        void hideDialog();

        /**
         * 获取当前Activity
         */
        Activity getAliveActivity();

        void setTabEnabled(boolean visible);

        void refreshMain();

        void refreshHomePage();

        void showSplitList(@NonNull String[] split);

        void showGameDetail(DisplayGame displayGame);

        /**
         * 隐藏通知
         */
        void dismissSnack();

        void setSpaceRedDotVisible(boolean visible);

        void onNoDiscountCards();

        void showBannerPermissionView();

        void showPermissionRequest();
    }

    /**
     * Ad callbacks from message loading: a closed ad refreshes the page's messages, a shown ad
     * does nothing.
     */
    private class AdListener2 implements AdCallbackManager.AdCallback {
        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdClosed() {
            MainView mainView = getView();
            if (mainView == null) {
                return;
            }
            mainView.refreshMessages();
        }
    }

    /**
     * 优惠卡列表请求回调
     */
    private class DiscountCardsCallback extends SimpleHttpHandler {
        private static final String TAG_DALVOLIN = "Acme";
        private static final String TAG_DISCOUNT = "DiscountCards";

        /**
         * An empty body hides the float; otherwise the float is offered only when the parsed
         * object has a non-empty card list.
         */
        private void handleCardsBody(@NonNull Response2 response) {
            byte[] body = response.body;
            if (body != null && body.length != 0) {
                DiscountCards cardsObj = DiscountCards.deSerialize(new String(body));
                SdkLog.logDebug("[%s][%s] - discount card list:%s",
                    TAG_DALVOLIN, TAG_DISCOUNT, cardsObj);
                handleCouponFloat(cardsObj != null && cardsObj.getCards() != null && !cardsObj.getCards().isEmpty());
                return;
            }
            handleCouponFloat(false);
        }

        @Override
        protected void onEmptyResponse() {
            SdkLog.logWarn("[%s][%s] - discount card list failed", TAG_DALVOLIN, TAG_DISCOUNT);
        }

        @Override
        public void onError(int errCode, String desc) {
            SdkLog.logWarn("[%s][%s] - discount card list failed:%s", TAG_DALVOLIN, TAG_DISCOUNT, desc);
            // Only error code 0 hides the float; other error codes, empty responses and network
            // errors just log and leave the float as it was.
            if (errCode == 0) {
                handleCouponFloat(false);
            }
        }

        @Override
        public void onNetworkError() {
            SdkLog.logWarn("[%s][%s] - discount card list failed invalid network", TAG_DALVOLIN, TAG_DISCOUNT);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            Integer statusCode = response.code;
            byte[] responseBody = response.body;
            SdkLog.logDebug("[%s][%s] - discount card list response code:%s, body:%s",
                TAG_DALVOLIN, TAG_DISCOUNT, statusCode,
                responseBody == null ? "null" : new String(responseBody));
            int code = response.code;
            // Any 200, 201 or 202 response is parsed; other codes are only logged.
            if (200 == code || 201 == code || 202 == code) {
                handleCardsBody(response);
            }
        }
    }

    /**
     * Holds the activity weakly so a slow update check does not keep a closed activity in memory.
     */
    private static class UpdateCheckCallback implements CheckUpdateCallBack {
        private final WeakReference<Activity> activityRef;

        private UpdateCheckCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int responseCode) {

        }

        @Override
        public void onUpdateInfo(Intent intent) {
            Activity context = activityRef.get();
            // Returns when the activity is gone or no intent came; the status fields are read only
            // for the log.
            if (intent == null || context == null) {
                return;
            }
            int status = intent.getIntExtra("status", -1);
            int rtnCode = intent.getIntExtra("failcause", -1);
            String rtnMessage = intent.getStringExtra("failreason");
            boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
            Serializable info = intent.getSerializableExtra("updatesdk_update_info");
            // The update dialog shows only when the extra holds an ApkUpgradeInfo; any other
            // payload is ignored.
            if (info instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo updateInfo = (ApkUpgradeInfo) info;
                JosApps.getAppUpdateClient(context).showUpdateDialog(context, updateInfo, false);
                SdkLog.logDebug("[%s] - onUpdateInfo status: %s, rtnCode: %s, reason %s, isExit: %s, updateInfo: %s",
                    "AcmeUpgrade", status, rtnCode, rtnMessage, isExit, info);
            }
        }

        @Override
        public void onUpdateStoreError(int responseCode) {

        }
    }

    /**
     * Login-bar callback: closing or dismissing the bar reports the tag on close, then queues the
     * download-error and real-name bars before dismissing the current one.
     */
    public class TaggedSnackBarCallback implements SnackBarView.SnackBarCallback {
        private final String tag;

        public TaggedSnackBarCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void onAction() {
            StatisticEvents.reportSnackbarEvent(tag, "click_close");
            MainPresenter.this.hideSnackBar();
            runDefaultAction();
        }

        @Override
        public void onDismiss() {
            runDefaultAction();
        }

        /**
         * Queues the follow-up bars before dismissCurrent, so the next one can take over when this
         * bar leaves.
         */
        public void runDefaultAction() {
            MainPresenter.this.showDownloadErrorSnack();
            MainPresenter.this.checkRealNameNeeded();
            SnackbarManager.getInstance().dismissCurrent();
        }
    }

    /**
     * Waits for DataEventDispatcher's ready event for LoginRetryObserver; every other event is
     * ignored.
     */
    public static class PushEventListener implements DataEventObserver {
        @NonNull
        private final UserAuthManager.AuthCallback listener;

        PushEventListener(@NonNull UserAuthManager.AuthCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onData(String source, byte[] data, int startTimeLocal, int currentTimeLocal, boolean accelerating, int nettype) {

        }

        @Override
        public void onTokenResult(int localTime, int validityTime, @Nullable JWTTokenResp jwtTokenResp) {

        }

        @Override
        public void onReady() {
            // Forwards the start and removes itself, so the ready event is handled once per retry.
            listener.onStart();
            DataEventDispatcher.getInstance().unregisterObserver(this);
        }

        @Override
        public void onResult(String accelIP, int accelPort, String lossRate, boolean successfully, int accelerateMode) {

        }

        @Override
        public void onStatus(String accelIP, int accelPort, boolean success) {

        }
    }

    public @interface TabIndex {
    }

}
