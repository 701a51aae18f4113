/*
 * Shared presenter for the web game page: it loads URLs built from remote config into the attached
 * H5GameView and starts the acceleration the page asks for. Web requests made while ActivityMain
 * is not on top are returned to the caller as an activity result. While the user is logged out
 * they are queued as retry Runnables in pendingActions and the login screen opens, and
 * clearPendingActions later runs or drops them. startAccelerate runs its checks in order and
 * either opens the server picker, whose listener re-enters startAccelerate, or records statistics
 * and starts blacklist pretreatment. currentGame, currentFrom and currentUrl carry state between
 * calls.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.GameServerSelection;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginJobDispatcher;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accpretreat.BlacklistPretreatment;
import cn.valnetia.gamemaster.ui.baseui.BasePresenter;
import cn.valnetia.gamemaster.ui.baseui.BaseView;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.Web;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5GamePresenter extends BasePresenter<H5GamePresenter.H5GameView> {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile H5GamePresenter instance;
    private static final String LOG_TAG = "DalvolinAcc";
    private static final String PRESENTER_TAG = "FragmentH5GamePresenter";
    public static H5GamePresenter getInstance() {
        if (instance == null) {
            synchronized (H5GamePresenter.class) {
                if (instance == null) {
                    instance = new H5GamePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * A single listener object serves every server dialog this presenter opens.
     */
    private final ServerSelectListener serverSelectListener;                //服务器选择listener
    /**
     * Kept in a final field so registerUserListener and unregisterUserListener pass the same
     * object; a fresh lambda could not be removed.
     */
    @NonNull
    private final UserAuthManager.AccountObserver userStateListener;
    /**
     * Last game passed to startAccelerate, possibly null; retryAccelerate reuses it after login.
     */
    @Nullable
    private GameIconInfo currentGame;   //当前game
    /**
     * Set by setPageUrl before the load is tried; while it is empty, openPage and reloadPage load
     * a fresh URL instead of reusing the page.
     */
    private String currentUrl;
    /**
     * Entry path saved by startAccelerate and showSelectServer, then read by ServerSelectListener
     * when a server is picked.
     */
    private String currentFrom;         //跳转来源
    private final WebPageLoadTracker pageLoadTracker;       //进入页加载监听
    /**
     * Only stored and returned here, through setForceRefresh and isForceRefresh.
     */
    private boolean forceRefresh;               //是否强制刷新

    /**
     * Marks int parameters that take TYPE_DOMESTIC, TYPE_OVERSEA or TYPE_SEARCH; it declares no
     * members.
     */
    @interface GameListType {

    }
    public static final int TYPE_DOMESTIC = 0;
    public static final int TYPE_OVERSEA = 1;
    public static final int TYPE_SEARCH = 2;

    /**
     * Keys into pendingActions; each kind holds at most one retry.
     */
    public static final int PENDING_ACCEL = 1;
    public static final int PENDING_START_ACC = 2;
    public static final int PENDING_SELECT_SERVER = 3;

    public @interface PendingActionType {
    }

    public enum EntrySource {
        NAV,
        AD,
        ADD_GAME,
        ACC_REPORT,
        ACC_GROWTH_CENTER
    }
    /**
     * Sorted by key, so clearPendingActions runs retries in the order PENDING_ACCEL,
     * PENDING_START_ACC, PENDING_SELECT_SERVER.
     */
    @NonNull
    private final SparseArray<Runnable> pendingActions = new SparseArray<>();

    private H5GamePresenter() {
        serverSelectListener = new ServerSelectListener();
        userStateListener = e -> onUserStateChanged(e);
        pageLoadTracker = new WebPageLoadTracker();
    }

    /**
     * Ignores the account info and shows the loading view on any account change.
     */
    private void onUserStateChanged(UserAuthManager.AccountInfo accountInfo) {
        showLoading();
    }

    /**
     * Handles a pick in the server dialog. It finds the game by package, looks up the chosen
     * location by server name, stores it on the game and in AccelLocationCache, then restarts
     * acceleration. Passing false for gotoMainAocc skips the auto-location rule in
     * startAccelerate. Nothing happens if the package or its location map is unknown.
     */
    private class ServerSelectListener implements SelectServerAdapter.OnServerSelectedListener {

        @Override
        public void onServerSelected(@NonNull String serverName, @NonNull String packageName) {
            GameIconInfo selectedGameInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
            if (selectedGameInfo == null) {
                return;
            }
            Map<String, GameServerLocation> serverLocationMap = selectedGameInfo.getGameServerLocationMap();
            if (serverLocationMap == null) {
                return;
            }
            GameServerLocation selectedLocation = serverLocationMap.get(serverName);
            selectedGameInfo.setGameServerLocation(selectedLocation);
            AccelLocationCache.applyGameServerLocation(selectedGameInfo, selectedLocation);
            final H5GamePresenter presenter = H5GamePresenter.this;
            String from = presenter.currentFrom;
            presenter.startAccelerate(selectedGameInfo, from, false);
            // Pushes the updated server list to the page and asks the home list to refresh.
            presenter.showServerList();
            MainPresenter.getInstance().refreshHomeList(String.format("h5 game:%s, server selected:%s", serverName, packageName));
        }
    }


    /**
     * The retries check login again because clearPendingActions runs them without checking it.
     */
    private void retryAccelerate() {
        if (AccountManager.isLoggedIn()) {
            startAccelerate(currentGame, currentFrom, false);
        }
    }

    private void retryStartAcc(String game, String from) {
        if (AccountManager.isLoggedIn()) {
            startAcc(game, from);
        }
    }

    private void retryShowServerDialog(String game, String from) {
        if (AccountManager.isLoggedIn()) {
            showSelectServer(game, from);
        }
    }

    /**
     * Checks run in order. A logged-out user gets a queued retry and a tip. A guide dialog that is
     * shown stops the flow. Null or hot games get the not-installed toast. A native game whose
     * package is not installed gets the toast and a refresh of the startup views. A null game
     * skips the login and guide checks and goes straight to the toast.
     */
    private void startAccelerate(@Nullable GameIconInfo gameInfo, String from, boolean gotoMainAocc) {
        currentGame = gameInfo;
        currentFrom = from;
        if (gameInfo != null && !AccountManager.isLoggedIn()) {
            addPendingAction(PENDING_ACCEL, () -> retryAccelerate());
            // The tip key depends on whether the game is foreign.
            showTip(gameInfo.isForeign() ? "list_boost_abroad" : "list_boost_nation");
            return;
        }
        if (gameInfo != null && SpaceDialogHelper.showGuideDialog(getActivity(), gameInfo.getPackageName())) {
            return;
        }
        if (gameInfo == null || gameInfo.isHotFlag() || gameInfo.isHotGame()) {
            ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
            return;
        }
        //原生游戏，需检查安装状态，若未安装则跳转出错给出提示
        if (!gameInfo.isVirtualGame() && RegionUtils.getInstalledPackage(gameInfo.getPackageName()) == null) {
            ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
            MainPresenter.getInstance().refreshStartupViews();
            return;
        }
        // Because && binds tighter than ||, this reads (no cached server name, or gotoMainAocc
        // with an auto location) and more than one server name. No cache and 3 names gives true; a
        // cached name with gotoMainAocc true, an auto location and 2 names gives true; any game
        // with 0 or 1 name gives false.
        boolean needSelectServer = (!AccelLocationCache.hasServerName(gameInfo.getPackageName()) || gotoMainAocc && (gameInfo.getGameServerLocation() != null && gameInfo.getGameServerLocation().isAuto()))
                && (gameInfo.getGameServerNameList() != null && gameInfo.getGameServerNameList().size() > 1);
        //做统计，确认是否需要先选服
        StatisticEvents.reportAccelerateClick(gameInfo, !needSelectServer, from);
        if (needSelectServer) {
            // Opens the picker with no server preselected; the pick comes back through
            // serverSelectListener.
            showSelectServerDialog(gameInfo.getPackageName(),
                    "",
                    gameInfo.getGameServerLocationMap(),
                    serverSelectListener);
        } else {
            // Records the click; the game name uses the Chinese label and falls back to the plain
            // label when that is empty.
            SensorsStatistic.trackEventWithParams("app_accel_click",
                    "game_name", TextUtils.isEmpty(gameInfo.getAppLabelCn()) ? gameInfo.getAppLabel() : gameInfo.getAppLabelCn(), //游戏名称
                    "accel_privilege_type", EventReporter.getGameRegionType(gameInfo),
                    "area_name", EventReporter.getGameAccelType(gameInfo),
                    "is_oversea", gameInfo.isForeign(),                      //是否是外区
                    "from", from //加速跳转路径
            );
            final List<String> gameServerNameList = gameInfo.getGameServerNameList();
            // The area-choice event maps package name to current server name and is sent only when
            // the game lists servers.
            if (gameServerNameList != null && !gameServerNameList.isEmpty()) {
                Map<String, String> values = new HashMap<>();
                values.put(gameInfo.getPackageName(), gameInfo.getServerName());
                UmengStatistic.sendEventWithMap(AppMain.getContext(), UmengStatistic.StatisticEvent.GAME_AREA_CHOICE.getEventName(), values);
            }
            // Pretreatment needs a live host activity; without one the click is recorded but
            // acceleration goes no further here.
            if (getView() != null && !UiUtils.isActivityGone(getView().getHostActivity())) {
                //执行黑名单预处理
                gameInfo.setAccPretreatmentMode(new BlacklistPretreatment(), getView().getHostActivity());
                AppEventReporter.getInstance().postEvent("accelClick", gameInfo.isForeign());
            }
        }
    }

    /**
     * False while no view is attached.
     */
    public boolean isReady() {
        H5GameView view = getView();
        if (view == null) {
            return false;
        }
        return view.isReady();
    }

    public void handleBackPressed() {
        H5GameView view = getView();
        if (view == null) return;
        view.onBackPressed();
    }

    public void showLoading() {
        H5GameView fragment = getView();
        if (fragment == null) return;
        fragment.showLoadingView();
    }

    /**
     * Runs or drops queued retries first, then refreshes compliance switches; the default page
     * loads only when no URL has been set yet.
     */
    public void reloadPage() {
        clearPendingActions();
        DisplayGameListManager.getInstance().refreshComplianceSwitches(AppMain.getContext());
        if (TextUtils.isEmpty(currentUrl)) {
            setPageUrl(H5GameRemoteConfig.getH5GameUrl());
        }
    }

    public void refreshNavBar() {
        H5GameView fragment = getView();
        if (fragment == null) return;
        fragment.refreshNavBar();
    }

    public void setLoadingVisible(boolean visible) {
        H5GameView fragment = getView();
        if (fragment == null) return;
        fragment.setLoadingVisible(visible);
    }

    public void registerUserListener() {
        UserAuthManager.getInstance().addAccountObserver(userStateListener);
    }

    /**
     * Invalid types are ignored. The first call loads the URL for its type; later calls only
     * switch the view's tab, so openPage(TYPE_SEARCH) after a page is loaded does not load the
     * search URL.
     */
    public void openPage(@GameListType int type) {
        if (!isValidPageType(type)) return;
        if (TextUtils.isEmpty(currentUrl)) { //url还未加载
            setPageUrl(buildPageUrl(type));
        } else {
            showTab(type);
        }
    }

    public void setTitle(String title) {
        H5GameView view = getView();
        if (view == null) {
            return;
        }
        view.setTitle(title);
    }

    public void setSwipeEnabled(boolean enabled) {
        H5GameView view = getView();
        if (view == null) {
            return;
        }
        view.setSwipeEnabled(enabled);
    }

    public void showTab(int type) {
        H5GameView view = getView();
        if (view == null) {
            return;
        }
        view.showTab(type);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * put replaces any earlier action of the same kind, so only the latest retry of each kind is
     * kept.
     */
    public void addPendingAction(@PendingActionType int actionType, @NonNull Runnable action) {
        pendingActions.put(actionType, action);
    }

    public void hideNavBar() {
        H5GameView fragment = getView();
        if (fragment == null) return;
        fragment.showLoading();
    }

    /**
     * The listener receives the user's pick; without a view no dialog appears and no callback
     * comes.
     */
    public void showSelectServerDialog(@NonNull String packageName, @NonNull String serverName,
                                       @NonNull Map<String, GameServerLocation> serverMap,
                                       @Nullable SelectServerAdapter.OnServerSelectedListener listener) {
        H5GameView view = getView();
        if (view == null) {
            return;
        }
        view.showSelectServerDialog(packageName, serverName, serverMap, listener);
    }

    /**
     * An empty game id gives the not-installed toast at once. Otherwise an unknown id makes
     * findGame return null, which startAccelerate turns into the same toast. gotoMainAocc is true
     * here, so a game on an auto location goes to the server picker.
     */
    public void startAcc(String game, String from) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - startAcc game:%s", PRESENTER_TAG, game));
        if (TextUtils.isEmpty(game)) {
            ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
        } else {
            GameIconInfo gameIcon = findGame(game);
            startAccelerate(gameIcon, from, true);
        }
    }

    /**
     * Reports the click, then needs a live current activity. If it is not ActivityMain, the game
     * uid and source go back in the result and that activity finishes, leaving the request to the
     * main screen. When logged out, a retry is queued, login opens with the list_boost source and
     * the click is tracked now; when logged in, startAcc runs at once.
     */
    public void startAccFromWeb(String game, String from) {
        StatisticEvents.reportCustomEventThree();
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (!(activity instanceof ActivityMain)) {
            DalvolinLog.debug("DalvolinAcc", String.format("[%s] - startAccPreCheck gameUid:%s", PRESENTER_TAG, game));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("web_accel_game_uid", game);
            resultIntent.putExtra("web_accel_from", from);
            //加速跳转后，返回结果给主界面
            activity.setResult(101, resultIntent);
            activity.finish();
            return;
        }
        DalvolinLog.debug("DalvolinAcc", String.format("[%s] - startAccPreCheck gameUid:%s", PRESENTER_TAG, game));
        if (!AccountManager.isLoggedIn()) {
            addPendingAction(PENDING_START_ACC, () -> retryStartAcc(game, from));
            LoginNavigator.loginWithAccount(activity, "list_boost");
            trackAccelClick(game, from);
        } else {
            startAcc(game, from);
        }
    }

    // 游戏中心统计加速点击
    private void trackAccelClick(String game, String from) {
        // Passes false to findByGameUid where findGame passes true. The event is still sent when
        // the game is not found, with an empty name and is_oversea false.
        GameIconInfo gameInfo = null;
        if (!TextUtils.isEmpty(game)) {
            gameInfo = GameIconInfoManager.getInstance().findByGameUid(game, false);
        }
        SensorsStatistic.trackEventWithParams("app_accel_click",
                "game_name", gameInfo != null ? (TextUtils.isEmpty(gameInfo.getAppLabelCn()) ? gameInfo.getAppLabel() : gameInfo.getAppLabelCn()) : "", //游戏名称
                "accel_privilege_type", EventReporter.getGameRegionType(gameInfo),
                "area_name", EventReporter.getGameAccelType(gameInfo),
                "is_oversea", gameInfo != null && gameInfo.isForeign(),  //是否是外区
                "from", from
        );
    }

    /**
     * The preselected name is empty when AccelLocationCache has no server for the package.
     * Otherwise it is the English name on a non-Chinese locale when one exists, else the stored
     * name, with null turned into empty.
     */
    public void showSelectServer(@NonNull String game, String from) {
        GameIconInfo gameIconInfo = findGame(game);
        if (gameIconInfo == null) {
            ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
        } else {
            currentFrom = from;
            String serverName = !AccelLocationCache.hasServerName(gameIconInfo.getPackageName()) ? "" :
                    (!UiUtils.isChineseLocale(AppMain.getContext()) && !TextUtils.isEmpty(gameIconInfo.getServerEnName()) ? gameIconInfo.getServerEnName() : gameIconInfo.getServerName());
            showSelectServerDialog(gameIconInfo.getPackageName(), StringUtils2.nullToEmpty(serverName), gameIconInfo.getGameServerLocationMap(), serverSelectListener);
        }
    }

    /**
     * Same flow as startAccFromWeb but opens the server picker. It returns result code 102 when
     * ActivityMain is not on top, and queues a PENDING_SELECT_SERVER retry plus login when logged
     * out. No click event is tracked here.
     */
    public void showSelectServerFromWeb(String game, String from) {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (!(activity instanceof ActivityMain)) {
            DalvolinLog.debug("DalvolinAcc", String.format("Web showSelectServerDialog gameUid:%s", game));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("web_accel_game_uid", game);
            resultIntent.putExtra("web_accel_from", from);
            //返回结果给主界面
            activity.setResult(102, resultIntent);
            activity.finish();
            return;
        }

        DalvolinLog.debug("DalvolinAcc", String.format("Web showSelectServerDialog gameUid:%s", game));
        if (!AccountManager.isLoggedIn()) {
            addPendingAction(PENDING_SELECT_SERVER, () -> retryShowServerDialog(game, from));
            LoginNavigator.loginWithAccount(activity, "list_boost");
        } else {
            showSelectServer(game, from);
        }
    }

    /**
     * Sends the server list JSON from GameServerSelection to the page.
     */
    public void showServerList() {
        H5GameView view = getView();
        if (view == null) {
            return;
        }
        String servers = GameServerSelection.getServersJson();
        view.showServerList(servers);
    }

    /**
     * Tries GameIconInfoManager by uid first. Failing that, it scans the non-space games for the
     * same uid and builds a GameIconInfo from the match, using the region of its first server
     * location, or a null location when it has none, then registers the result with the manager.
     * Returns null when neither source knows the uid.
     */
    @Nullable
    public GameIconInfo findGame(@Nullable String game) {
        GameIconInfo gameInfo = GameIconInfoManager.getInstance().findByGameUid(game, true);
        if (gameInfo != null) {
            return gameInfo;
        }
        //找不到该游戏信息，从Manager获取
        List<AppInfo> appInfoList = GameManager.getInstance().getNonSpaceGames();
        AppInfo appInfo = null;
        for (AppInfo item : appInfoList) {
            if (StringUtils2.isEqual(item.getGameUid(), game)) {
                appInfo = item;
                break;
            }
        }
        if (appInfo == null) {
            return null;
        }
        List<GameServerLocation> gameServerLocationList = appInfo.getServerLocations();
        //生成GameIconInfo
        final GameIconInfoManager giim = GameIconInfoManager.getInstance();
        if (gameServerLocationList != null && !gameServerLocationList.isEmpty()) {
            final GameServerLocation gameServerLocation = gameServerLocationList.get(0);
            gameInfo = giim.createGameIconInfo(AppMain.getContext(), appInfo, giim.resolveRegion(appInfo, gameServerLocation));
        } else {
            gameInfo = giim.createGameIconInfo(AppMain.getContext(), appInfo, giim.resolveRegion(appInfo, null));
        }
        if (gameInfo != null) {
            // Games identified by package are registered under their package name, others under
            // their app label.
            boolean isWhiteGame = AccelGame.isIdentifiedByPackage(gameInfo.getFlag());
            GameIconInfoManager.getInstance().addGameByPackage(isWhiteGame ? gameInfo.getPackageName() : gameInfo.getAppLabel(), isWhiteGame);
        }

        return gameInfo;
    }

    public void showTip(@Nullable String text) {
        H5GameView view = getView();
        if (view == null) return;
        view.showTip(text);
    }

    public void unregisterUserListener() {
        UserAuthManager.getInstance().removeAccountObserver(userStateListener);
    }

    @Nullable
    public Activity getActivity() {
        H5GameView view = getView();
        if (view == null) {
            return null;
        }
        return view.getHostActivity();
    }

    public boolean isAccelRunning() {
        H5GameView view = getView();
        if (view == null) {
            return false;
        }
        return view.isAccelRunning();
    }

    /**
     * Accepts only 0, 1 and 2.
     */
    public boolean isValidPageType(int type) {
        return type == TYPE_DOMESTIC || TYPE_OVERSEA == type || TYPE_SEARCH == type;
    }

    public void showEmptyState() {
        H5GameView view = getView();
        if (view == null) return;
        view.showEmptyState();
    }

    /**
     * An invalid type is treated as TYPE_OVERSEA, and an empty remote URL gives null. Oversea uses
     * the base URL unchanged. Search appends games/search?from=mainPage directly, adding no
     * separator. Domestic adds domestic=1 after ? or &, depending on whether the base already has
     * a query: base/list becomes base/list?domestic=1, and base/list?a=b becomes
     * base/list?a=b&domestic=1.
     */
    public String buildPageUrl(@GameListType int type) {
        String pageUrl;
        if (!isValidPageType(type)) {
            type = TYPE_OVERSEA;
        }
        pageUrl = H5GameRemoteConfig.getH5GameUrl();
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        switch (type) {
            case TYPE_OVERSEA:
                break;
            case TYPE_SEARCH:
                pageUrl = String.format("%sgames/search?from=mainPage", pageUrl);
                break;
            case TYPE_DOMESTIC:
            default:
                pageUrl = String.format("%s%sdomestic=1", pageUrl, pageUrl.contains("?") ? "&" : "?");
                break;
        }
        return pageUrl;
    }

    /**
     * When an exclusive login job is pending, queued retries are dropped without running.
     * Otherwise each one runs in key order and the queue is then cleared. Both paths end by asking
     * LoginJobDispatcher to handle the list page's to-do jobs.
     */
    public void clearPendingActions() {
        if (LoginJobDispatcher.hasExclusiveJob()) {
            pendingActions.clear();
            LoginJobDispatcher.handleTodoJobsOfPage(LoginJobDispatcher.PAGE_LIST);
        } else {
            for (int i = 0; i < pendingActions.size(); i++) {
                Runnable action = pendingActions.valueAt(i);
                if (action != null) {
                    action.run();
                }
            }
            pendingActions.clear();
            LoginJobDispatcher.handleTodoJobsOfPage(LoginJobDispatcher.PAGE_LIST);
        }
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Loads the remote-config default URL even when one is already set, unlike reloadPage.
     */
    public void loadDefaultPage() {
        setPageUrl(H5GameRemoteConfig.getH5GameUrl());
    }

    public void loadUrl(@NonNull String url, @Nullable Web.WebCallback onLoadFinished) {
        H5GameView view = getView();
        if (view == null) {
            return;
        }
        view.loadUrl(url, onLoadFinished);
    }

    /**
     * Empty URLs are ignored. currentUrl is stored before loading, so it is set even when no view
     * is attached and the load is skipped.
     */
    public void setPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.currentUrl = url;
        loadUrl(url, pageLoadTracker);
    }

    /**
     * Measures the time from page start to page finish and reports it as a bucketed range; onRetry
     * returns false and onPageClose does nothing.
     */
    public final class WebPageLoadTracker implements Web.WebCallback {

        /**
         * Stays 0 until onPageStarted runs.
         */
        private Long pageStartTime = 0L;

        @Override
        public void onPageClose(String url) {
        }

        @Override
        public boolean onRetry() {
            return false;
        }

        @Override
        public void onPageFinished(@NonNull Web web, String url) {
            long diff = System.currentTimeMillis() - pageStartTime;
            String times = UmengStatistic.getStartupTimeRange(diff);
            UmengStatistic.sendEventWithFormattedValue(AppMain.getContext(), "page_games_load_time", "load_time", times);
        }

        @Override
        public void onPageStarted(String url) {
            pageStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Implemented by the hosting screen; the presenter reaches it only through getView, which may
     * be null.
     */
    public interface H5GameView extends BaseView {

        void showSelectServerDialog(@NonNull String packageName, @NonNull String serverName,
                                    @NonNull Map<String, GameServerLocation> serverMap,
                                    @Nullable SelectServerAdapter.OnServerSelectedListener listener);

        void showLoading();

        void refreshNavBar();

        void setLoadingVisible(boolean visible);

        void setTitle(String title);

        Activity getHostActivity();

        void showLoadingView();

        boolean isReady();

        void showEmptyState();

        boolean isAccelRunning();

        void showTip(@Nullable String text);

        void showTab(int type);

        void setSwipeEnabled(boolean enabled);

        void loadUrl(@NonNull String url, @Nullable Web.WebCallback callback);

        void onBackPressed();

        void showServerList(@NonNull String servers);
    }
}
