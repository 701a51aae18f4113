/*
 * Shows one game's details page and drives that game's acceleration from it. onCreate reads the
 * uid, the auto-start flag and the space flag from the intent, looks up views and the local game
 * record, and asks GameDetailDownloader for the details. DetailsRequestCallback then either binds
 * them through bindDetailsPage or shows the error view. Acceleration moves between the STATE_
 * constants through onSelected, which first closes the view of the current state and then expands
 * the target. The progress holder and the accel detail presenter report back through
 * AccelResultCallback and AccelDetailListener. Retries begun while logged out wait in
 * pendingActions until setLoginState runs them, and observers registered after initData are
 * removed in onDestroy.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdConfigInfo;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.dialog.AreaSelectDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyDownloader;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.download.downloadstrategy.StrategyConfig;
import cn.valnetia.gamemaster.download.downloadstrategy.TutorialRestrictConfig;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.TagGroup;
import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.MobaGuideEntryView;
import cn.valnetia.gamemaster.portal.GameDetailDownloader;
import cn.valnetia.gamemaster.share.DefaultShareInfo;
import cn.valnetia.gamemaster.share.ShareManager;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.share.ShareTarget;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.tools.LoginJobDispatcher;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accel.detail.AccelDetailPresenter;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressView;
import cn.valnetia.gamemaster.ui.accpretreat.BlacklistPretreatment;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.banner.XBanner;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.PackageUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;
import monitor.StateMonitor;

public class ActivityGameDetails extends ActivityBase implements ValueSelectListener {

    /**
     * States passed to onSelected and expandAccelView. There is no state 1, and STATE_NONE (-1)
     * has no case in expandAccelView, so a move to it only closes the current view.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_ACCEL_PENDING = 2;
    public static final int STATE_ACCEL_RUNNING = 3;
    public static final int STATE_ACCEL_DONE = 4;
    public static final int STATE_ACCEL_FAILED = 5;

    /**
     * Both extras are read once in onCreate; EXTRA_START_ACCEL makes bindDetailsPage start
     * acceleration as soon as the details are bound.
     */
    public static final String EXTRA_GAME_UID = "extra_game_uid";
    public static final String EXTRA_START_ACCEL = "extra_start_accel";
    /** "game_detail_space" opens the page for the game in the virtual space. */
    private static final String EXTRA_FROM = "extra_from";

    private static final int BANNER_MAX_COUNT = 7;
    private static final int SCREENSHOT_MAX_COUNT = 7;
    private static final int ACCEL_WARN_COUNT = 3;
    private static final int ACCEL_LIMIT_COUNT = 3;
    private static final float DEFAULT_SCALE = 1.3F;
    private static final int DEFAULT_PAGE = 1;

    public static final String PAGE_HOMEPAGE_GAMELIST = "homepage_gamelist";
    public static final String PAGE_GAMEPAGE = "gamepage";
    public static final String PAGE_SEARCH = "searchpage";
    public static final String PAGE_POPUP_ADS = "popup_ads";
    public static final String PAGE_HOMEPAGE_BANNER = "homepage_banner";
    public static final String PAGE_VIP_BANNER = "vippage_banner";
    public static final String PAGE_GAME_RESERVATION = "game_reservation_page";
    public static final String PAGE_FOREIGN_ACCOUNT = "foreign_account_register";

    /**
     * A static hand-off: openGameDetailsPage stores a source before the page starts, and onCreate
     * copies it into sourcePage and then clears it. Example: openGameDetailsPage(PAGE_SEARCH)
     * followed by startGameDetails gives sourcePage "searchpage"; the next opening without a new
     * call gets null.
     */
    private static String pendingPageSource;

    private static final String TAG = "ActivityGameDetails";

    public static final int STATE_NONE = -1;

    private ImageView loadingImage;
    private View errorView;
    private TextView titleText;
    private TextView descText;
    private RecyclerView screenshotRecycler;
    private View screenshotContainer;
    View updateInfoLayout;
    private TextView versionText;
    private TextView updateNewsLabel;
    private TextView updateNewsText;
    private TextView updateTimeText;
    private TextView versionCodeText;
    private View tagsLayout;
    private View introLayout;
    private View bottomLayout;
    private TextView pageTitleText;
    private TextView pageSubtitleText;
    private XBanner adBanner;
    private TagGroup tagGroup;
    private GameDetailToolsView toolsView;
    private GameResDownloadView resDownloadView;
    private HearthStoneMarkerEntryView markerEntryView;
    private GameHanhuaView hanhuaView;
    private HearthStoneReconnectView reconnectView;
    private MobaGuideEntryView mobaGuideView;
    private FPSCrosshairView fpsCrosshairView;
    private TextView supportText;

    /**
     * May be null. Every lookup and comparison below passes it through as is, and
     * StringUtils2.isEqual is used so a null uid can still be compared.
     */
    @Nullable
    private String gameUid;
    private String gameName;

    private GameDetails gameDetails;
    private GameDetails.ContentDetails contentDetails;

    /**
     * Null when the game is not in the local list or the space record; checkAccelPermission and
     * the queued login retry then do nothing.
     */
    @Nullable
    private GameIconInfo gameIconInfo;
    @Nullable
    private DisplayGame displayGame;
    @Nullable
    private GameIconInfo accelGameInfo;

    private boolean subscribed;
    /**
     * Cleared on first use in bindDetailsPage, so a later bind does not start another attempt.
     */
    private boolean startAccelOnLoad;

    private AccelDetailView accelDetailView;
    private AccelReportView accelReportView;
    private GameDetailAccelStateView accelStateView;
    private AccelProgressView accelProgressView;
    private GameFeedAdViewTripartite feedAdView;

    private String sourcePage;
    /**
     * Set by openAccelDetail and AccelDetailListener.onAccel; cleared by AccelResultCallback,
     * onCancel and showAccelFinished, each followed by a button refresh.
     */
    private boolean accelStarting;
    private boolean spaceMode;

    private AccelDetailListener accelDetailListener;

    /**
     * Filled in space mode by initGameInfo and again by onGameDetailsLoaded; it stays null outside
     * space mode or when the space helper has no record.
     */
    @Nullable
    private SpaceGameInfo spaceGameInfo;

    private ImageView backIcon;
    private TextView titleBarText;
    private GameActionButton actionButton;

    /**
     * Keyed by PageTarget. SparseArray.put replaces an existing entry under the same key, so
     * repeated taps while logged out queue one retry, not several.
     */
    @NonNull
    private final SparseArray<Runnable> pendingActions = new SparseArray<>();
    private final ViewClickListener viewClickListener = new ViewClickListener();
    private final ServerSelectListener serverSelectListener = new ServerSelectListener();
    private AccelStateCallback accelStateCallback = new AccelStateCallback();
    private MonitorStateListener monitorStateListener = new MonitorStateListener();
    /**
     * The last target given to onSelected, or set by refreshAccel. It starts at -1, the value of
     * STATE_NONE.
     */
    private int accelTargetState = -1;
    /**
     * Starts true; DetailsRequestCallback.onError sets it false. While false no feed ad is
     * requested, and a successful start goes to the running monitor instead of the pending state.
     */
    private boolean dataCompliance = true;
    // Views that are hidden when the page is opened in space mode.
    private final List<View> hiddenViews = new ArrayList<>();

    // Accessors used by the callback classes of this page.
    static AccelDetailView getAccelDetailView(ActivityGameDetails details) {
        return details.accelDetailView;
    }

    static GameIconInfo getAccelGameInfo(ActivityGameDetails details) {
        return details.accelGameInfo;
    }

    static GameDetailAccelStateView getAccelStateView(ActivityGameDetails details) {
        return details.accelStateView;
    }

    static String getGameName(ActivityGameDetails details) {
        return details.gameName;
    }

    static boolean isDataCompliance(ActivityGameDetails details) {
        return details.dataCompliance;
    }

    static boolean isSpaceMode(ActivityGameDetails details) {
        return details.spaceMode;
    }

    static GameActionButton getActionButton(ActivityGameDetails details) {
        return details.actionButton;
    }

    static GameIconInfo getGameIconInfo(ActivityGameDetails details) {
        return details.gameIconInfo;
    }

    static String getGameUid(ActivityGameDetails details) {
        return details.gameUid;
    }

    static ImageView getLoadingImage(ActivityGameDetails details) {
        return details.loadingImage;
    }

    static View getErrorView(ActivityGameDetails details) {
        return details.errorView;
    }

    static TextView getUpdateNewsText(ActivityGameDetails details) {
        return details.updateNewsText;
    }

    static TextView getUpdateNewsLabel(ActivityGameDetails details) {
        return details.updateNewsLabel;
    }

    static void setAccelGameInfo(ActivityGameDetails details, GameIconInfo accelGameInfo) {
        details.accelGameInfo = accelGameInfo;
    }

    static void setDataCompliance(ActivityGameDetails details, boolean dataCompliance) {
        details.dataCompliance = dataCompliance;
    }

    static void setSubscribed(ActivityGameDetails details, boolean subscribed) {
        details.subscribed = subscribed;
    }

    static void setAccelStarting(ActivityGameDetails details, boolean accelStarting) {
        details.accelStarting = accelStarting;
    }

    static void callOnServerSelected(ActivityGameDetails details, String locationName, String packageName) {
        details.onServerSelected(locationName, packageName);
    }

    static void callOnSpaceServerSelected(ActivityGameDetails details, String locationName, String packageName) {
        details.onSpaceServerSelected(locationName, packageName);
    }

    static void callOnDetailsLoadFailed(ActivityGameDetails details) {
        details.onDetailsLoadFailed();
    }

    static void callRefreshAccel(ActivityGameDetails details, GameIconInfo info, boolean fromLaunch) {
        details.refreshAccel(info, fromLaunch);
    }

    static void callBindGameDetails(ActivityGameDetails details, GameDetails gameDetails) {
        details.bindGameDetails(gameDetails);
    }

    static void callCheckSubscribed(ActivityGameDetails details, List list) {
        details.checkSubscribed(list);
    }

    static void callRefreshActionButton(ActivityGameDetails details) {
        details.refreshActionButton();
    }

    static void callHandleToolAction(ActivityGameDetails details, String action, boolean needsLogin) {
        details.handleToolAction(action, needsLogin);
    }

    static void callUpdateGameInfo(ActivityGameDetails details, GameIconInfo info) {
        details.updateGameInfo(info);
    }

    static void callCheckAccelPermission(ActivityGameDetails details, Activity activity) {
        details.checkAccelPermission(activity);
    }

    static void callShowFeedAd(ActivityGameDetails details) {
        details.showFeedAd();
    }

    private void initFeedAdView() {
        feedAdView = findViewById(R.id.game_details_feed_ad);
    }

    private void initAccelReportView() {
        accelReportView = findViewById(R.id.game_details_accel_report);
        accelReportView.initView();
        accelReportView.setReportData(gameUid, this);
    }

    /**
     * A show and a click share the same parameters but use different event names; the game name is
     * added so events can be split per game.
     */
    private void reportAdShow(String page, int sequence, String adName, boolean show) {
        SensorsStatistic.trackEventWithParams(show ? "app_banner_show_new" : "app_banner_click",
                "banner_name", page, "ad_name", adName, "sequence", sequence, "game_name", gameName);
    }

    private void initScreenshotList() {
        screenshotContainer = findViewById(R.id.game_details_screenshot_container);
        screenshotRecycler = findViewById(R.id.game_details_screenshots);
        // Horizontal strip; ItemOffsetDecoration puts 8 dp to the right of each screenshot.
        screenshotRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        screenshotRecycler.addItemDecoration(new ItemOffsetDecoration(DisplayUtil.dpToPx(this, 8.0F)));
    }

    private void handleToolAction(String action, boolean needsLogin) {
        // A tool that needs a logged-in user sends a logged-out user to login first.
        if (needsLogin && !AccountManager.isLoggedIn()) {
            LoginNavigator.openAccountPage(this);
            return;
        }
        // The tool opens in a secondary page keyed by its action and the game uid, with the game
        // page as its source.
        ActivityToolSecondary.startWithExtra(this, action, gameUid, PAGE_GAMEPAGE);
    }

    private void initTagGroup() {
        tagsLayout = findViewById(R.id.game_details_tags_layout);
        tagGroup = findViewById(R.id.game_details_tag_group);
    }

    /**
     * Reached through dispatchSetLoginState. On login the queued retries run first and the
     * acceleration state is re-read; on logout the queue is dropped, so a later login does not run
     * stale retries.
     */
    private void setLoginState(boolean login) {
        if (login) {
            runPendingActions();
            refreshAccelStatus();
        } else {
            pendingActions.clear();
        }
    }

    private void initToolsView() {
        toolsView = findViewById(R.id.game_details_tools);
    }

    /**
     * Takes the first failing condition in order: no page, null steps, empty steps, then a missing
     * strategy config or a missing tutorial restriction. When the page itself is fine, the reason
     * records the restriction's min and max client versions next to the app's own version literal.
     * Example: a page whose steps are null sends "tutorial_page_steps_is_null". Only two
     * attributes are sent, which is why the map is sized 2.
     */
    private static void reportTutorialFail(@NonNull Context context, GameDetails.TutorialPage page, String gameName) {
        String failReason;
        if (page == null) {
            failReason = "tutorial_page_is_null";
        } else if (page.getSteps() == null) {
            failReason = "tutorial_page_steps_is_null";
        } else if (page.getSteps().isEmpty()) {
            failReason = "tutorial_page_steps_is_empty";
        } else {
            StrategyConfig strategyConfig = ComplianceStrategyDownloader.getStrategyConfig();
            if (strategyConfig == null) {
                failReason = "strategy_config_is_null";
            } else if (strategyConfig.getTutorialRestrictConfig() == null) {
                failReason = "strategy_tutorial_restrict_config_is_null";
            } else {
                TutorialRestrictConfig restrictConfig = strategyConfig.getTutorialRestrictConfig();
                failReason = String.format("min=%s&max=%s&self=%s", restrictConfig.getMinClientVersion(),
                        restrictConfig.getMaxClientVersion(), "5.6.27");
            }
        }
        HashMap<String, String> attributes = new HashMap<>(2);
        attributes.put("failReason", failReason);
        attributes.put("gameName", gameName);
        UmengStatistic.sendEventWithMap(context, "game_details_tutorial_fail_display", attributes);
    }

    private void initGameToolsListener() {
        // The reserved uids arrive in SubscribeListener, which passes them to checkSubscribed.
        GameToolsDataSource.loadReservedGameUids(new SubscribeListener(this));
    }

    private void showTutorialPage() {
        GameTutorialView tutorialView = findViewById(R.id.game_details_tutorial);
        GameDetails.TutorialPage page = gameDetails.getTutorialPage();
        // When only the compliance check fails, the page and steps are fine, so the reported
        // reason comes from the strategy branch of reportTutorialFail.
        if (page == null || page.getSteps() == null || page.getSteps().isEmpty()
                || !ComplianceStrategyManager.isTutorialFitShowConfig(this)) {
            tutorialView.setVisibility(View.GONE);
            reportTutorialFail(this, page, gameName);
            return;
        }
        tutorialView.setVisibility(View.VISIBLE);
        tutorialView.setup(this, gameUid, page, null);
    }

    /**
     * In space mode the record comes from the space helper; otherwise from the game list and the
     * display list by uid.
     */
    private void initGameInfo() {
        SpaceDialogHelper.logDebug(String.format("game details from space:%s", spaceMode));
        if (spaceMode) {
            SpaceGameInfo info = SpaceGameHelper.getSpaceGameInfoByUid(gameUid);
            spaceGameInfo = info;
            if (info != null) {
                gameIconInfo = info.getGameIconInfo();
                displayGame = spaceGameInfo.getDisplayGame();
            }
        } else {
            gameIconInfo = GameIconInfoManager.getInstance().findByGameUid(gameUid, false);
            displayGame = DisplayGameListManager.getInstance().findGameByUniqueId(gameUid);
        }
        if (gameIconInfo != null) {
            // Prefers the Chinese label when it is non-empty, else the app label; without a record
            // the name is "".
            gameName = TextUtils.isEmpty(gameIconInfo.getAppLabelCn())
                    ? gameIconInfo.getAppLabel() : gameIconInfo.getAppLabelCn();
        } else {
            gameName = "";
        }
        refreshGameTitle();
        SdkLog.logDebug("[%s][%s] - initGameInfo gameIconInfo:%s, displayGame:%s", "AcmeGame", TAG,
                gameIconInfo, displayGame);
    }

    private void requestGameDetails() {
        // The loading image shows and the error view hides, so a retry started from the error view
        // looks the same as the first load.
        loadingImage.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // The callback answers with onSuccess, which leads to onGameDetailsLoaded, or with
        // onError.
        GameDetailDownloader.fetch(this, gameUid, new DetailsRequestCallback(this));
    }

    private void initStatusView() {
        accelStateView = findViewById(R.id.game_details_accel_state);
        accelStateView.bind(this, gameUid, this, spaceMode);
    }

    /**
     * Must be called before the page starts; onCreate consumes the value once.
     */
    public static void openGameDetailsPage(@PageSource String source) {
        pendingPageSource = source;
    }

    private void initTitleBar() {
        backIcon = findViewById(R.id.game_details_back);
        titleBarText = findViewById(R.id.game_details_title_bar_text);
        backIcon.setOnClickListener(viewClickListener);
    }

    private void bindAdView(@NonNull GameDetails.AdDetails ad, @NonNull TextView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setText(ad.getXBannerTitle());
        // A tap reports a click and jumps to the ad's target through onBannerItemClick; the show
        // event is sent right away on bind.
        adView.setOnClickListener(v -> onBannerItemClick("gamedetail_proclamation", ad, v));
        reportAdShow("gamedetail_proclamation", ad.getSequence(), ad.getAdName(), true);
    }

    private void loadSubscribeState() {
        // A match in the cached reserved list marks the game subscribed; a miss leaves subscribed
        // as it was and never clears it.
        List<String> subscribedUids = GameToolsDataSource.getSubscribedGameUids();
        if (subscribedUids != null) {
            for (String uid : subscribedUids) {
                if (StringUtils2.isEqual(gameUid, uid)) {
                    subscribed = true;
                    break;
                }
            }
        }
        actionButton.setGameSubscribed(subscribed);
    }

    private void initBannerView() {
        adBanner = findViewById(R.id.game_details_banner);
    }

    /**
     * The title and the button are redrawn from the new record. Called on game list changes and
     * when the button hands over a record before starting.
     */
    private void updateGameInfo(@NonNull GameIconInfo info) {
        gameIconInfo = info;
        refreshGameTitle();
        actionButton.refreshState();
    }

    private void initBottomBar() {
        bottomLayout = findViewById(R.id.game_details_bottom_layout);
    }

    private void openAccelDetail(Activity activity, @Nullable GameIconInfo info) {
        // The progress holder follows the acceleration of the game and reports its result.
        if (accelProgressView != null) {
            // The old holder is detached so an earlier attempt no longer reports to this page.
            accelProgressView.detach();
        }
        // AccelResultCallback.onStart reads this record to skip account-register games.
        accelGameInfo = info;
        accelStarting = true;
        accelProgressView = new AccelProgressView(activity, findViewById(R.id.game_details_accel_progress),
                new AccelResultCallback(this));
        // A space game runs inside this app's process: the tunnel takes this app's uid; an installed game, its own.
        if (info != null && info.isSpaceAccel()) {
            AccelProgressController2.getInstance().start(activity, getApplicationInfo().uid, info);
        } else if (info != null) {
            ApplicationInfo app = CommonUtils.getApplicationInfo(activity.getPackageManager(), info.getPackageName());
            // When no application info is found for the package, no start is requested.
            if (app != null) {
                AccelProgressController2.getInstance().start(activity, app.uid, info);
            }
        }
    }

    private void initAccelViews() {
        initStatusView();
        initAccelReportView();
        accelDetailView = findViewById(R.id.game_details_accel_detail);
        accelDetailView.initView();
        accelDetailView.bindGame(gameUid, this, spaceMode);
        accelDetailListener = new AccelDetailListener();
    }

    private void checkAccelPermission(Activity activity) {
        // Opens the server choice first when the game needs one, then starts the acceleration.
        if (gameIconInfo == null) {
            return;
        }
        // Space games go through AccelController; installed games go through onAccelButtonClick's
        // checks.
        if (spaceMode) {
            onStartAccelSpace(gameIconInfo, false);
        } else {
            onAccelButtonClick(gameIconInfo, false);
        }
    }

    private void initActionButton() {
        actionButton = findViewById(R.id.game_details_action_button);
        // gameDetails is still null here; refreshActionButton binds again once the details have
        // loaded.
        actionButton.bindActivity(this, spaceMode);
        actionButton.bindGame(gameUid, gameIconInfo, displayGame, gameDetails, new ActionButtonListener(this));
    }

    private void showFeedAd() {
        GameFeedAdViewTripartite adView = feedAdView;
        // A feed ad needs both the view and compliance; one package is excluded by name even when
        // both hold.
        if (adView != null && dataCompliance) {
            GameIconInfo info = gameIconInfo;
            if (info != null && StringUtils2.isEqual(info.getPackageName(), "com.levelinfinite.sgameGlobal")) {
                SdkLog.logDebug("AcmeAD", String.format("[%s] -Do not show feed ad for HOK.", TAG));
                return;
            }
            feedAdView.requestFeedAd(this, "game_detail_page", gameName);
            return;
        }
        SdkLog.logDebug("AcmeAD",
                String.format("[%s] -Do not show feed ad, gameFeedAdView is null : %s, !dataCompliance : %s",
                        TAG, adView == null, !dataCompliance));
    }

    private void initSupportView() {
        supportText = findViewById(R.id.game_details_support);
    }

    public static void startGameDetails(Context context, String uid, String source) {
        // Opens the page without auto-starting acceleration.
        startGameDetailsWithFlag(context, uid, source, false);
    }

    private void initShareViews() {
        pageTitleText = findViewById(R.id.game_details_page_title);
        pageSubtitleText = findViewById(R.id.game_details_page_subtitle);
    }

    public static void startGameDetailsWithFlag(Context context, String uid, String source, boolean open) {
        Intent intent = new Intent(context, ActivityGameDetails.class);
        intent.putExtra(EXTRA_GAME_UID, uid);
        intent.putExtra(EXTRA_FROM, source);
        intent.putExtra(EXTRA_START_ACCEL, open);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Each tool view gets this activity here; its data is bound later in bindGameDetails.
     */
    private void initToolViews() {
        initToolsView();
        initMobaGuideView();
        initFpsCrosshairView();
        initHearthStoneViews();
        initHanhuaView();
        initResDownloadView();
    }

    private void initMobaGuideView() {
        mobaGuideView = findViewById(R.id.game_details_moba_guide);
        mobaGuideView.setActivity(this);
    }

    private void initFpsCrosshairView() {
        fpsCrosshairView = findViewById(R.id.game_details_fps_crosshair);
        fpsCrosshairView.setActivity(this);
    }

    private void initHearthStoneViews() {
        markerEntryView = findViewById(R.id.game_details_marker_entry);
        markerEntryView.setActivity(this);
        reconnectView = findViewById(R.id.game_details_reconnect);
        reconnectView.setActivity(this);
    }

    private void initHanhuaView() {
        hanhuaView = findViewById(R.id.game_details_hanhua);
        hanhuaView.setActivity(this);
    }

    private void initResDownloadView() {
        resDownloadView = findViewById(R.id.game_details_res_download);
    }

    /**
     * Runs after bindGameDetails in bindDetailsPage, which has just made toolsView visible and
     * shown resDownloadView, so hiding them afterwards wins. Outside space mode hideHiddenViews
     * returns at once.
     */
    private void initSpaceViews() {
        // In space mode the page shows the game only: tools, banners and ads are hidden.
        hiddenViews.add(toolsView);
        hiddenViews.add(adBanner);
        hiddenViews.add(feedAdView);
        hiddenViews.add(resDownloadView);
        hiddenViews.add(hanhuaView);
        hideHiddenViews();
    }

    private void initSubscribeView() {
        loadSubscribeState();
    }

    private void initReserveView() {
        // Pushes the current subscribed value to the button again, after loadSubscribeState has
        // set it.
        actionButton.setGameSubscribed(subscribed);
    }

    private void bindDetailsPage(@NonNull GameDetails gameDetails) {
        // Both fields must be set before the calls below, which read them. contentDetails may be
        // null, so update info and support text are bound only when it exists.
        this.gameDetails = gameDetails;
        this.contentDetails = gameDetails.getContentDetails();
        showDetailsContent();
        loadTitle();
        loadTagViews();
        if (contentDetails != null) {
            bindUpdateInfo();
            bindSupportText();
        }
        bindBannerOnGame(gameDetails);
        bindGameDetails(gameDetails);
        initSpaceViews();
        refreshActionButton();
        showFeedAd();
        // A page opened to accelerate starts as soon as the details are shown.
        if (startAccelOnLoad) {
            // Cleared before the call, so a later bind does not start acceleration again.
            startAccelOnLoad = false;
            checkAccelPermission(this);
        }
    }

    private void clearSubscribed() {
        subscribed = false;
        actionButton.setGameSubscribed(false);
        // Other screens are told through EventDispatcher, keyed by the game uid.
        EventDispatcher.postMessage(gameUid, 17);
    }

    private void onStateAnimationEnd(@AccelState int targetState) {
        expandAccelView(targetState);
    }

    private void removePendingAction() {
        // Only the entry under key 1, the one startPlan(1) queues, is removed.
        pendingActions.remove(1);
    }

    private void startSpaceBoost(GameIconInfo gameInfo, AccelGameInfo accelInfo) {
        // Queues the login retry under key 1, then opens login with a source that says whether the
        // game is foreign.
        startPlan(1);
        LoginNavigator.loginWithAccount(this, gameInfo.isForeign() ? "detail_space_boost_abroad" : "detail_space_boost_nation");
    }

    private void showGameTools(Activity activity, GameDetails gameDetails) {
        // Tools are hidden in space mode and when the details carry no tools.
        if (!canShowTools()) {
            toolsView.setVisibility(View.GONE);
            return;
        }
        toolsView.bindTools(gameDetails, new ToolClickListener(this));
    }

    private static void ignoreViewClick(View view) {
    }

    private boolean isAdValid(@NonNull GameDetails.AdDetails details) {
        // An ad must pass both the general validity check and the session visibility check.
        return AdManager2.isAdValid(details) && AdManager2.isAdVisibleToSession(details);
    }

    private static void ignoreTagClick(View view) {
    }

    private boolean canShowTools() {
        return !spaceMode && gameDetails != null && gameDetails.getToolDetails() != null
                && !gameDetails.getToolDetails().isEmpty();
    }

    private static void ignoreIconClick(View view) {
    }

    private void showAccelMonitor(@Nullable ProgressAnimator.OnEndListener observer) {
        // The monitor shows the running acceleration of this game.
        accelDetailView.bindGame(gameUid, this, spaceMode);
        // A non-null observer is called right after animate returns.
        accelDetailView.animate(0, DisplayUtil.getScreenHeight(this, true), 300L);
        if (observer != null) {
            observer.onEnd();
        }
    }

    private void onGameDetailsLoaded(GameDetails gameDetails) {
        if (spaceMode) {
            SpaceGameInfo info = SpaceGameHelper.getSpaceGameInfoByUid(gameUid);
            spaceGameInfo = info;
            if (info != null) {
                displayGame = info.getDisplayGame();
            }
        } else {
            displayGame = DisplayGameListManager.getInstance().findGameByUniqueId(gameUid);
        }
        loadingImage.setVisibility(View.GONE);
        bindDetailsPage(gameDetails);
    }

    private void hideAccelDetail(@Nullable ProgressAnimator.OnEndListener observer) {
        // A visible monitor receives the observer; a hidden one has nothing to close, so the
        // target opens at once.
        if (accelDetailView.getVisibility() == View.VISIBLE) {
            accelDetailView.setOnEndListener(observer);
        } else if (observer != null) {
            observer.onEnd();
        }
    }

    private void loadBannerImage(XBanner banner, Object item, View view, int position) {
        ImageView imageView = (ImageView) view;
        // Banner items are the AdDetails that loadBannerAds passed to setBannerData, so each item
        // casts back to that type.
        AdConfigInfo info = (GameDetails.AdDetails) item;
        // Glide rejects loads for a destroyed activity, so the bind stops there.
        if (UiUtils.isActivityDestroyed(this)) {
            return;
        }
        imageView.setTag(null);
        // Pending and failed loads both show the default banner image; corners are rounded by 8
        // dp.
        Glide.with(this)
                .load(info.getUrl())
                .placeholder(R.drawable.game_details_banner_default)
                .error(R.drawable.game_details_banner_default)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dpToPx(this, 8.0F))))
                .into(imageView);
    }

    private void showAccelDetail(@Nullable ProgressAnimator.OnEndListener observer) {
        accelDetailView.bindGame(gameUid, this, spaceMode);
        accelDetailView.showCollapsed();
        if (observer != null) {
            observer.onEnd();
        }
    }

    private void onBannerClick(String page, XBanner banner, Object item, View view, int position) {
        if (UiUtils.isActivityDestroyed(this)) {
            return;
        }
        GameDetails.AdDetails details = (GameDetails.AdDetails) item;
        // Banner clicks pass the ad's share switch and extra flag to the jumper; onBannerItemClick
        // passes the ad name, no share and flag 0 instead.
        AdJumper.jump(this, details.getTurnType(), details.getTargetUrl(), "", details.getShareSwitch(),
                AdJumper.getExtraFlag(details));
        reportAdShow(page, details.getSequence(), details.getAdName(), false);
    }

    private void initStatusBar() {
        ScreenUtils.setStatusBarColor(this, UiUtils.getColorById(R.color.white));
    }

    private void showAccelStateChange(@AccelState int currentState,
                                      @Nullable ProgressAnimator.OnEndListener observer) {
        // The view showing the current state is closed first; observer then opens the target.
        switch (currentState) {
            // Example: onSelected(STATE_ACCEL_PENDING, STATE_ACCEL_RUNNING) hands the observer to
            // accelStateView, and when it ends, expandAccelView(RUNNING) opens the monitor. A
            // current state of STATE_NONE falls to default, and the target opens at once.
            case STATE_READY:
            case STATE_ACCEL_PENDING:
            case STATE_ACCEL_FAILED:
                accelStateView.setOnEndListener(observer);
                break;
            case STATE_ACCEL_RUNNING:
                hideAccelDetail(observer);
                break;
            case STATE_ACCEL_DONE:
                accelReportView.setOnEndListener(observer);
                break;
            default:
                if (observer != null) {
                    observer.onEnd();
                }
                break;
        }
    }

    private void onBannerItemClick(String page, GameDetails.AdDetails item, View view) {
        reportAdShow(page, item.getSequence(), item.getAdName(), false);
        AdJumper.jump(this, item.getTurnType(), item.getTargetUrl(), item.getAdName(), false, 0);
    }

    private void showAccelRunning() {
        showAccelMonitor(null);
    }

    private void refreshAccelStatus() {
        // For a logged-out user the state views stay as they are.
        if (AccountManager.isLoggedIn()) {
            refreshAccel(gameIconInfo, false);
        }
    }

    private void showAccelFinished() {
        // The report of the finished acceleration; the action button shows the game again.
        accelStarting = false;
        actionButton.refreshState();
        accelReportView.showReport();
    }

    private void initListeners() {
        errorView.setOnClickListener(viewClickListener);
        // Taps on the loading image go to an empty handler.
        loadingImage.setOnClickListener(ActivityGameDetails::dispatchIgnoreViewClick);
    }

    private void showAccelState(@AccelState int state) {
        accelStateView.animate(0, 0, 0);
        accelStateView.updateState(state);
    }

    private void registerObservers() {
        // All three are removed in onDestroy. accelDetailListener is created in initAccelViews,
        // which runs in initData before this call.
        GameIconInfoManager.getInstance().registerObserver(accelStateCallback);
        StateMonitor.getInstance().registerListener(monitorStateListener);
        AccelStateNotifier.getInstance().registerObserver(accelDetailListener);
    }

    /**
     * READY also starts the attempt through openAccelDetail with the page's record. STATE_NONE and
     * any other value match no case and leave the views as they are.
     */
    private void expandAccelView(@AccelState int targetState) {
        SdkLog.logDebug("[%s][%s] - game accel expandView targetState:%s", "AcmeAcc", TAG, targetState);
        switch (targetState) {
            case STATE_READY:
                showAccelState(targetState);
                openAccelDetail(this, gameIconInfo);
                break;
            case STATE_ACCEL_FAILED:
            case STATE_ACCEL_PENDING:
                showAccelState(targetState);
                break;
            case STATE_ACCEL_RUNNING:
                showAccelRunning();
                break;
            case STATE_ACCEL_DONE:
                showAccelFinished();
                break;
        }
    }

    private void refreshAccel(@Nullable GameIconInfo loadInfo, boolean fromLaunch) {
        // Reflects the game's acceleration in the state views: running games show the monitor,
        // others the start state.
        GameIconInfo info = loadInfo != null ? loadInfo : gameIconInfo;
        // A null argument falls back to the page's record; with neither, the method returns before
        // refreshing the button.
        if (info == null) {
            return;
        }
        // Example: a running game sets accelTargetState to PENDING and shows the pending view. An
        // idle game shows READY only when fromLaunch is true; otherwise only the button is
        // refreshed.
        if (info.isAccelRunning()) {
            accelTargetState = STATE_ACCEL_PENDING;
            showAccelState(STATE_ACCEL_PENDING);
        } else if (fromLaunch) {
            showAccelState(STATE_READY);
        }
        actionButton.refreshState();
    }

    /**
     * These static entry points let the callback classes reach private methods of the page.
     */
    public static void dispatchBannerItemClick(ActivityGameDetails details, String page, GameDetails.AdDetails item,
                                               View view) {
        details.onBannerItemClick(page, item, view);
    }

    @NonNull
    private List<GameDetails.AdDetails> getValidAdListOfType(@Nullable List<GameDetails.AdDetails> adList,
                                                             @GameDetails.ADType String type) {
        // A null input gives an empty, mutable list. Null items, invalid ads and ads of other
        // types are dropped; type is compared with equals, so it must not be null.
        List<GameDetails.AdDetails> list = new ArrayList<>();
        if (adList == null) {
            return list;
        }
        for (final GameDetails.AdDetails item : adList) {
            if (item != null && isAdValid(item) && type.equals(item.getAdDetailsType())) {
                list.add(item);
            }
        }
        return list;
    }

    private void bindGameDetails(@NonNull GameDetails gameDetails) {
        // Made visible first; showGameTools hides it again when no tools can show.
        toolsView.setVisibility(View.VISIBLE);
        showGameTools(this, gameDetails);
        DisplayGame game = displayGame;
        // All tool views get the same display game, which may be null when the game is not in the
        // display list.
        resDownloadView.bind(this, game);
        resDownloadView.show();
        hanhuaView.bind(game, 1, resDownloadView, PAGE_GAMEPAGE);
        mobaGuideView.bindData(game, PAGE_GAMEPAGE);
        fpsCrosshairView.bindData(game, PAGE_GAMEPAGE);
        markerEntryView.bindData(game, PAGE_GAMEPAGE);
        reconnectView.bindData(game, PAGE_GAMEPAGE);
        showTutorialPage();
    }

    private void onAccelButtonClick(@NonNull GameIconInfo gameInfo, boolean needConfirm) {
        // The checks run in order, and each failing one ends the click: delisted or unavailable, a
        // link game opened full screen in a web page, logged out (retry queued, then login), and
        // an installed game that is not found and is not virtual.
        StatisticEvents.reportCustomEventThree();

        if (gameInfo.isDelisted() || gameInfo.isUnavailable()) {
            ToastUtil.show(R.string.game_details_toast_uninstall);
            return;
        }
        SdkLog.logDebug("[%s][%s] - Game details onAccelButtonClick:%s", "AcmeAcc", TAG, gameInfo);
        if (gameInfo.isLinkAccel()) {
            MainPresenter.getInstance().openWebFullScreen(gameInfo);
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            startPlan(1);
            LoginNavigator.loginWithAccount(this, gameInfo.isForeign() ? "detail_boost_abroad" : "detail_boost_nation");
            return;
        }
        if (!gameInfo.isVirtualGame() && PackageUtils.findInstalledApp(gameInfo.getPackageName()) == null) {
            ToastUtil.show(R.string.toast_accel_not_installed_game);
            MainPresenter.getInstance().refreshStartupViews();
            return;
        }
        // Example: with no cached server for the package and three server names, the dialog opens.
        // A cached name with needConfirm false skips the dialog. One name, or a null list, never
        // opens it. With needConfirm true, a cached game whose location is auto is asked again.
        boolean showServerList = (!AccelLocationCache.hasServerName(gameInfo.getPackageName())
                || needConfirm && gameInfo.getGameServerLocation() != null && gameInfo.getGameServerLocation().isAuto())
                && gameInfo.getGameServerNameList() != null && gameInfo.getGameServerNameList().size() > 1;

        // The click is reported together with whether it goes straight on without a dialog.
        StatisticEvents.reportAccelerateClick(gameInfo, !showServerList, "game_detail");

        if (showServerList) {
            AreaSelectDialog locationDialog = new AreaSelectDialog(this, gameInfo.getPackageName(), "",
                    gameInfo.getGameServerLocationMap());
            // The choice comes back through serverSelectListener to onServerSelected. This path
            // returns before the pretreatment and the accelClick event.
            locationDialog.setListener(serverSelectListener);
            locationDialog.show();
            return;
        }
        SensorsStatistic.trackEventWithParams("app_accel_click", "game_name", TextUtils.isEmpty(gameInfo.getAppLabelCn()) ?
                        gameInfo.getAppLabel() : gameInfo.getAppLabelCn(),
                "accel_privilege_type", EventReporter.getGameRegionType(gameInfo),
                "area_name", EventReporter.getGameAccelType(gameInfo), "is_oversea", gameInfo.isForeign(),
                "from", "gamedetail");
        // Only the path without a dialog reaches the pretreatment, which is given this activity.
        gameInfo.setAccPretreatmentMode(new BlacklistPretreatment(), this);
        AppEventReporter.getInstance().postEvent("accelClick", gameInfo.isForeign());
    }

    private void checkSubscribed(@NonNull List<String> subscribedList) {
        // Walks a copy of the list. A match sets subscribed; a miss never clears it.
        for (String uid : new ArrayList<>(subscribedList)) {
            if (StringUtils2.isEqual(gameUid, uid)) {
                subscribed = true;
                break;
            }
        }
        actionButton.setGameSubscribed(subscribed);
    }

    private void onStartAccelSpace(@NonNull GameIconInfo gameInfo, boolean needConfirm) {
        StatisticEvents.reportCustomEventThree();
        // Same server-list rule as onAccelButtonClick, but here AccelController receives the flag
        // and the selector, and startSpaceBoost is its follow-up.
        boolean showServerList = (!AccelLocationCache.hasServerName(gameInfo.getPackageName())
                || needConfirm && gameInfo.getGameServerLocation() != null && gameInfo.getGameServerLocation().isAuto())
                && gameInfo.getGameServerNameList() != null && gameInfo.getGameServerNameList().size() > 1;

        StatisticEvents.reportAccelerateClick(gameInfo, !showServerList, "game_detail");

        AccelController.onGameItemClicked(this, gameIconInfo, "gamedetail_space", showServerList,
                serverSelectListener, accelInfo -> startSpaceBoost(gameInfo, accelInfo));

        AppEventReporter.getInstance().postEvent("accelClick", gameInfo.isForeign());
    }

    private void loadBannerAds() {
        // A channel without banner ads hides the banner before the ad list is read.
        if (!ComplianceStrategyManager.isGameDetailBannerAdVersionChannelValid()) {
            adBanner.setVisibility(View.GONE);
            return;
        }
        List bannerAdList = getValidAdListOfType(gameDetails.getAdDetails(), "detail_banner_ad");
        if (bannerAdList.isEmpty()) {
            adBanner.setVisibility(View.GONE);
            return;
        }
        adBanner.setVisibility(View.VISIBLE);
        // Example: ten valid banner ads leave the first seven on screen, and seven show events are
        // sent. The limit equals BANNER_MAX_COUNT, and subList is a view of the list built by
        // getValidAdListOfType.
        if (bannerAdList.size() > 7) {
            bannerAdList = bannerAdList.subList(0, 7);
        }
        adBanner.setBannerData(bannerAdList);
        adBanner.loadImage((banner, item, view, position) -> loadBannerImage(banner, item, view, position));
        for (Object item : bannerAdList) {
            AdConfigInfo info = (GameDetails.AdDetails) item;
            reportAdShow("gamedetail_banner", info.getSequence(), info.getAdName(), true);
        }
        adBanner.setOnItemClickListener((banner, item, view, position) ->
                onBannerClick("gamedetail_banner", banner, item, view, position));
    }

    private void onServerSelected(@NonNull String locationName, @NonNull String packageName) {
        // The game is looked up by the dialog's package rather than taken from the page's record;
        // a missing game or server map ends the change.
        GameIconInfo info = GameIconInfoManager.getInstance().findByPackage(packageName);
        if (info == null) {
            return;
        }
        Map<String, GameServerLocation> gameServerLocationMap = info.getGameServerLocationMap();
        if (gameServerLocationMap == null) {
            return;
        }
        // A name missing from the map gives null, which is then stored as the location.
        GameServerLocation location = gameServerLocationMap.get(locationName);
        info.setGameServerLocation(location);
        AccelLocationCache.applyGameServerLocation(info, location);
        refreshAccel(info, false);
        actionButton.refreshState();
        // The home and all-games lists are refreshed so they show the chosen server.
        AllGameListPresenter.getInstance().refreshAllLists();
        SdkLog.logDebug("[%s][%s] - server selected in game detail, refresh home page list", "AcmeGame", TAG);
        MainPresenter.getInstance().refreshGameList();
    }

    private void refreshGameTitle() {
        // initGameInfo calls this before initTitleBar has looked the view up
        TextView titleBar = findViewById(R.id.game_details_title_bar_text);
        titleBar.setText(gameName);
    }

    public static void dispatchIgnoreViewClick(View view) {
        ignoreViewClick(view);
    }

    private void onSpaceServerSelected(@NonNull String locationName, @NonNull String packageName) {
        // The space game keeps its own record; the choice is saved like a local game's.
        if (spaceGameInfo == null) {
            return;
        }
        // The space record's game receives the choice; the package sent by the dialog is not
        // looked up.
        GameIconInfo info = spaceGameInfo.getGameIconInfo();
        if (info == null || info.getGameServerLocationMap() == null) {
            return;
        }
        GameServerLocation location = info.getGameServerLocationMap().get(locationName);
        info.setGameServerLocation(location);
        AccelLocationCache.applyGameServerLocation(info, location);
        refreshAccel(info, false);
        actionButton.refreshState();
    }

    private void showDetailsContent() {
        findViewById(R.id.game_details_content).setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    public static void dispatchRefreshAccelStatus(ActivityGameDetails details) {
        details.refreshAccelStatus();
    }

    private void runPendingActions() {
        // With an exclusive job pending, the queued retries are dropped and only the dispatcher's
        // jobs for the detail page run.
        if (LoginJobDispatcher.hasExclusiveJob()) {
            pendingActions.clear();
            LoginJobDispatcher.handleTodoJobsOfPage(LoginJobDispatcher.PAGE_DETAIL);
            return;
        }
        // Otherwise every queued action runs in ascending key order, as SparseArray keeps its
        // keys; then the queue is cleared and the dispatcher's jobs run.
        for (int i = 0; i < pendingActions.size(); i++) {
            Runnable action = pendingActions.valueAt(i);
            if (action != null) {
                action.run();
            }
        }
        pendingActions.clear();
        LoginJobDispatcher.handleTodoJobsOfPage(LoginJobDispatcher.PAGE_DETAIL);
    }

    private void refreshActionButton() {
        // A new listener is attached on each bind. Called on resume and after details load, so
        // gameDetails is null on the first calls.
        actionButton.bindGame(gameUid, gameIconInfo, displayGame, gameDetails, new ActionButtonListener(this));
    }

    public static void dispatchIgnoreTagClick(View view) {
        ignoreTagClick(view);
    }

    private void hideHiddenViews() {
        if (!spaceMode) {
            return;
        }
        // Null entries are skipped.
        for (View view : hiddenViews) {
            if (view == null) {
                continue;
            }
            view.setVisibility(View.GONE);
        }
    }

    private void initEntranceView() {
        // Views are only looked up here; their data is set in bindDetailsPage.
        loadingImage = findViewById(R.id.game_details_loading);
        errorView = findViewById(R.id.game_details_error);
        titleText = findViewById(R.id.game_details_title);
        descText = findViewById(R.id.game_details_desc);
        introLayout = findViewById(R.id.game_details_intro_layout);
        updateInfoLayout = findViewById(R.id.game_details_update_info);
        versionText = findViewById(R.id.game_details_version);
        versionCodeText = findViewById(R.id.game_details_version_code);
        updateTimeText = findViewById(R.id.game_details_update_time);
        updateNewsLabel = findViewById(R.id.game_details_update_news_label);
        updateNewsText = findViewById(R.id.game_details_update_news);
        initTagGroup();
        initBannerView();
        initBottomBar();
        initSupportView();
        initShareViews();
    }

    public static void dispatchGameDetailsLoaded(ActivityGameDetails details, GameDetails gameDetails) {
        details.onGameDetailsLoaded(gameDetails);
    }

    private void initPopupAd() {
        // The popup announcement of the game: the first valid one is shown above the content.
        TextView proclamationView = findViewById(R.id.game_details_proclamation);
        // Only the first valid announcement is bound; when there is none, the view hides.
        List<GameDetails.AdDetails> proclamations = getValidAdListOfType(gameDetails.getAdDetails(),
                GameDetails.AD_TYPE_DETAIL_PROCLAMATION);
        if (proclamations.isEmpty()) {
            proclamationView.setVisibility(View.GONE);
            return;
        }
        bindAdView(proclamations.get(0), proclamationView);
    }

    private void initMarkerTitle() {
        pageSubtitleText.setText(gameDetails.getStage());
    }

    public static void dispatchSetLoginState(ActivityGameDetails details, boolean login) {
        details.setLoginState(login);
    }

    private void initAccelAd() {
        // Reads compliance as it stands when the details are bound.
        if (!dataCompliance) {
            feedAdView.setVisibility(View.GONE);
        }
    }

    private void bindSupportText() {
        if (StringUtils2.isEmpty(contentDetails.getSupport())) {
            supportText.setVisibility(View.GONE);
        }
        supportText.setText(String.format(getString(R.string.game_details_support), contentDetails.getSupport()));
    }

    public static void dispatchClearSubscribed(ActivityGameDetails details) {
        details.clearSubscribed();
    }

    private void initRecommend() {
        // Shows up to SCREENSHOT_MAX_COUNT screenshots: nine URLs show the first seven, and none
        // hides the strip.
        List<String> images = contentDetails == null ? null : contentDetails.getImageList();
        if (images == null || images.isEmpty()) {
            screenshotContainer.setVisibility(View.GONE);
            return;
        }
        screenshotContainer.setVisibility(View.VISIBLE);
        screenshotRecycler.setAdapter(new ScreenshotAdapter(this,
                images.size() > SCREENSHOT_MAX_COUNT ? images.subList(0, SCREENSHOT_MAX_COUNT) : images));
    }

    private void loadTagViews() {
        // Null or empty tags hide the whole tag row.
        List<String> tags = contentDetails == null ? null : contentDetails.getTags();
        if (tags == null || tags.isEmpty()) {
            tagsLayout.setVisibility(View.GONE);
            return;
        }
        tagsLayout.setVisibility(View.VISIBLE);
        tagGroup.setStringTags(tags);
    }

    public static void dispatchIgnoreIconClick(View view) {
        ignoreIconClick(view);
    }

    private void onDetailsLoadFailed() {
        // Called from DetailsRequestCallback.onError after it has already changed the same two
        // views; the button is refreshed without details.
        loadingImage.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        actionButton.refreshState();
    }

    private void bindBannerOnGame(@NonNull GameDetails gameDetails) {
        // Each of these reads the fields bindDetailsPage set before calling it.
        loadBannerAds();
        initPopupAd();
        initAccelAd();
        initRecommend();
    }

    private void loadTitle() {
        // The page title prefers the server's game name and falls back to the local gameName.
        pageTitleText.setText(TextUtils.isEmpty(gameDetails.getGameName()) ? gameName : gameDetails.getGameName());
        initMarkerTitle();
        if (contentDetails != null) {
            descText.setText(contentDetails.getDescription());
        }
        titleText.setText(gameName);
    }

    private void bindUpdateInfo() {
        boolean noneVersionCode = StringUtils2.isEmpty(contentDetails.getVersionCode());
        boolean noneUpdateTime = StringUtils2.isEmpty(contentDetails.getUpdateTime());
        boolean noneUpdateNews = StringUtils2.isEmpty(contentDetails.getUpdateNews());
        // A version code of "-1" after trimming counts as none: " -1 " is hidden, while "102" is
        // shown through the format string.
        if (!noneVersionCode && !StringUtils2.isEqual("-1", contentDetails.getVersionCode().trim())) {
            versionCodeText.setText(String.format(getResources()
                    .getString(R.string.game_details_last_version_code), contentDetails.getVersionCode()));
        } else {
            versionCodeText.setVisibility(View.GONE);
        }

        if (!noneUpdateTime) {
            updateTimeText.setText(String.format(getResources()
                    .getString(R.string.game_details_update_time), contentDetails.getUpdateTime()));
        } else {
            updateTimeText.setVisibility(View.GONE);
        }

        if (!noneUpdateNews) {
            // Unlimited lines first, so the pre-draw check counts the full text.
            updateNewsText.setMaxLines(Integer.MAX_VALUE);
            updateNewsText.setText(contentDetails.getUpdateNews());
            updateNewsText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Long news starts folded to three lines; the label's tap shows it all.
                    TextView newsText = ActivityGameDetails.this.updateNewsText;
                    // Removed at once, so the check runs a single time.
                    newsText.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (newsText.getLineCount() > 3) {
                        newsText.setMaxLines(3);
                        ActivityGameDetails.this.updateNewsLabel.setOnClickListener(v -> newsText.setMaxLines(Integer.MAX_VALUE));
                    }
                    // Returning true lets this frame draw.
                    return true;
                }
            });
        } else {
            updateNewsText.setVisibility(View.GONE);
            updateNewsLabel.setVisibility(View.GONE);
        }

        // When all three are empty the whole block goes; when only the news is present, just the
        // version and time row goes.
        if (noneVersionCode && noneUpdateTime && noneUpdateNews) {
            updateInfoLayout.setVisibility(View.GONE);
        } else if (noneVersionCode && noneUpdateTime) {
            findViewById(R.id.ll_update_data).setVisibility(View.GONE);
        }
    }

    public void startShare(String channel) {
        // channel names a ShareTarget, e.g. "SHARE_TO_WEIXIN".
        ShareManager.getInstance().share(this, DefaultShareInfo.create(ShareOrigin.SHARE_FROM_USER_CENTER),
                ShareTarget.valueOf(channel));
    }

    public void startPlan(@PageTarget int target) {
        // Queued while the user signs in; runPendingActions retries the acceleration afterwards.
        pendingActions.put(target, () -> {
            // The record is read when the retry runs, not when it is queued, so it uses the latest
            // gameIconInfo; a null record skips the retry.
            if (gameIconInfo != null) {
                onAccelButtonClick(gameIconInfo, false);
            }
        });
    }

    @Override
    public void onSelected(@AccelState int currentState, @AccelState int targetState) {
        SdkLog.logDebug("[%s][%s] - game accel changeAccelStateView currentState:%s, targetState:%s",
                "AcmeAcc", TAG, currentState, targetState);
        // Stored before the closing step begins.
        accelTargetState = targetState;
        // The lambda keeps its own targetState, so the requested target opens even if
        // accelTargetState changes meanwhile.
        showAccelStateChange(currentState, () -> onStateAnimationEnd(targetState));
    }

    public void initData() {
        SdkLog.logDebug("[%s][%s] - initData gameUid:%s", "AcmeGame", TAG, gameUid);
        // Game info comes first because the title, accel views and action button use gameUid and
        // gameIconInfo. The request comes last, so every view exists when its callback binds.
        initGameInfo();
        initTitleBar();
        initAccelViews();
        initActionButton();
        initToolViews();
        initScreenshotList();
        initFeedAdView();
        initGameToolsListener();
        requestGameDetails();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DownloadHelper.stopVpnOpen(requestCode, resultCode);
        // The VPN consent the space game's acceleration asked for goes back to it.
        if (VpnPermissionHelper.hasGameKind(requestCode)) {
            AccelProgressController2.getInstance().updateVpnProgress(requestCode, resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // An open acceleration monitor or report is closed first.
        if (accelDetailView != null && accelDetailView.getVisibility() == View.VISIBLE) {
            // The monitor closes and the pending state view shows.
            onSelected(STATE_ACCEL_RUNNING, STATE_ACCEL_PENDING);
            return;
        }
        if (accelReportView != null && accelReportView.getVisibility() == View.VISIBLE) {
            // STATE_NONE has no case in expandAccelView, so the report only closes.
            onSelected(STATE_ACCEL_DONE, STATE_NONE);
            return;
        }
        super.onBackPressed();
    }

    /** The page draws its own title bar (back, the game's name), so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        Intent intent = getIntent();
        // gameUid stays null when the extra is missing; lookups then run with null.
        gameUid = intent.getStringExtra(EXTRA_GAME_UID);
        startAccelOnLoad = intent.getBooleanExtra(EXTRA_START_ACCEL, false);
        // Only the exact source "game_detail_space" turns on space mode; any other or missing
        // source opens local mode.
        spaceMode = "game_detail_space".equals(intent.getStringExtra(EXTRA_FROM));
        sourcePage = pendingPageSource;
        pendingPageSource = null;
        initStatusBar();
        initEntranceView();
        initListeners();
        initData();
        // Must follow initData, which creates accelDetailListener in initAccelViews.
        registerObservers();
        // Reads the subscription state after initData has created actionButton.
        initSubscribeView();
        initReserveView();
    }

    @Override
    protected void onDestroy() {
        GameIconInfoManager.getInstance().unregisterObserver(accelStateCallback);
        StateMonitor.getInstance().unregisterListener(monitorStateListener);
        AccelStateNotifier.getInstance().unregisterObserver(accelDetailListener);
        // The current holder is detached so it no longer reports to a destroyed page.
        if (accelProgressView != null) {
            accelProgressView.detach();
        }
        if (feedAdView != null) {
            feedAdView.release();
        }
        // Drops the queued login retry.
        removePendingAction();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (accelDetailView != null) {
            // Paired with resume in onResume; both only act on the monitor.
            accelDetailView.pauseRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page re-reads the acceleration state and rebinds the button.
        refreshAccelStatus();
        refreshActionButton();
        if (accelDetailView != null && accelDetailView.getVisibility() == View.VISIBLE) {
            accelDetailView.resume();
        }
        accelStateView.launchGame();
    }

    public class ViewClickListener implements View.OnClickListener {
        ActivityGameDetails activity;

        public ViewClickListener() {
            activity = ActivityGameDetails.this;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // Back goes through onBackPressed, so an open monitor or report closes before the page
            // does. A tap on the error view retries the request.
            if (v.getId() == R.id.game_details_back) {
                activity.onBackPressed();
            } else if (v.getId() == R.id.game_details_error) {
                activity.requestGameDetails();
            }
        }
    }

    private class ServerSelectListener implements SelectServerAdapter.OnServerSelectedListener {
        ActivityGameDetails activity;

        private ServerSelectListener() {
            activity = ActivityGameDetails.this;
        }

        @Override
        public void onServerSelected(@NonNull String locationName, @NonNull String packageName) {
            // The dialog's choice goes to the space record or the local record, following the page
            // mode.
            if (activity.spaceMode) {
                activity.onSpaceServerSelected(locationName, packageName);
            } else {
                activity.onServerSelected(locationName, packageName);
            }
        }
    }

    private class AccelStateCallback implements GameIconInfoManager.GameListObserver {
        ActivityGameDetails activity;

        private AccelStateCallback() {
            activity = ActivityGameDetails.this;
        }

        @Override
        public void onListChanged() {
            // Finds the game by uid again; when it is gone from the list, the page keeps its old
            // record.
            GameIconInfo info = GameIconInfoManager.getInstance().findByGameUid(activity.gameUid, false);
            if (info != null) {
                activity.updateGameInfo(info);
            }
        }

        @Override
        public void onGameRemoved(@NonNull GameIconInfo gameInfo) {
            // Removal of any other game is ignored.
            if (StringUtils2.isEqual(gameInfo.getGameUid(), activity.gameUid)) {
                activity.actionButton.refreshState();
            }
        }

        @Override
        public void onRefreshed() {
            // Re-reads the state only for a logged-in user, as refreshAccelStatus requires.
            activity.refreshAccelStatus();
        }
    }

    private class MonitorStateListener implements StateMonitor.Listener {
        ActivityGameDetails activity;

        private MonitorStateListener() {
            activity = ActivityGameDetails.this;
        }

        @Override
        public void onStateChanged(int state) {
            // Any monitor state change leads to the same re-read.
            activity.refreshAccelStatus();
        }
    }

    private static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public ItemOffsetDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the right offset is set, so every screenshot, the last one included, has 8 dp
            // after it.
            outRect.right = spacing;
        }
    }

    private static class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {
        private static final String KEY_HEIGHT = "height";
        private static final String KEY_WIDTH = "width";
        private static final int IMAGE_WIDTH_RES = R.dimen.space_size_313;
        private static final int IMAGE_HEIGHT_RES = R.dimen.space_size_176;
        private static final int SMALL_HEIGHT_RES = R.dimen.space_size_99;
        private static final int MEDIUM_HEIGHT_RES = R.dimen.space_size_176;
        private final Activity activity;
        private final List<String> screenshotUrls;

        public ScreenshotAdapter(Activity activity, List<String> screenshotList) {
            this.activity = activity;
            this.screenshotUrls = screenshotList;
        }

        @Override
        public void onBindViewHolder(@NonNull ScreenshotViewHolder screenshotViewHolder, int position) {
            String url = screenshotUrls.get(position);
            // Glide rejects loads for a destroyed activity.
            if (UiUtils.isActivityDestroyed(activity)) {
                return;
            }
            Glide.with(activity).load(url).into(screenshotViewHolder.screenshotView);
        }

        @NonNull
        @Override
        public ScreenshotViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_game_details_screenshot, viewGroup, false);
            return new ScreenshotViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list shows no items.
            return screenshotUrls == null ? 0 : screenshotUrls.size();
        }

        protected static class ScreenshotViewHolder extends RecyclerView.ViewHolder {

            ImageView screenshotView;

            public ScreenshotViewHolder(@NonNull View itemView) {
                super(itemView);
                screenshotView = itemView.findViewById(R.id.iv_game_details_screenshot);
            }
        }
    }

    public interface ToolDetailListener {
        void onToolShown(@NonNull GameDetails.ToolDetails details);

        void onToolClicked(GameDetails.ToolDetails details);
    }

    public interface ToggleListener {
        void onToggle(boolean enabled);
    }

    private class AccelDetailListener implements AccelDetailPresenter.Callback {
        ActivityGameDetails activity;

        private AccelDetailListener() {
            activity = ActivityGameDetails.this;
        }

        @Override
        public void onCancel() {
            // The attempt was cancelled in the detail presenter, so the button returns to the
            // game's state.
            activity.accelStarting = false;
            activity.actionButton.refreshState();
        }

        @Override
        public void onAccel(Activity activity, @NonNull AccelGameInfo accelInfo) {
            ActivityGameDetails.this.accelStarting = true;
            // From STATE_NONE the closing step runs the observer at once, so
            // expandAccelView(READY) shows the ready state and calls openAccelDetail with the
            // page's record.
            ActivityGameDetails.this.onSelected(STATE_NONE, STATE_READY);
        }

        @Override
        public void onDismiss() {
            // Closing the presenter re-reads the acceleration state for a logged-in user.
            activity.refreshAccelStatus();
        }
    }

    public @interface PageSource {
    }

    public @interface PageTarget {
    }

    public @interface AccelState {
    }
}
