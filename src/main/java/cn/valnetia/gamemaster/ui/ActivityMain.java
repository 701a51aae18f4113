/*
 * Builds the main screen: a pager of tab fragments created in the tab adapter's order, with a grid
 * tab bar whose clicks switch the pager. Tabs are addressed by TAB_* ids and turned into pager
 * positions through getTabPosition, which reads mTabAdapter, so initTabBar has to run before
 * createTabFragments and before any showTab. onCreate builds the views, registers account, task
 * and package listeners, shows the home tab, and then applies any jump extras from the starting
 * intent. onNewIntent applies jump extras from later intents, which openTab builds. Package
 * installs and removals set mNeedRefresh, and every onResume after the first uses it to refresh
 * the home page.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdDataUpdate;
import cn.valnetia.gamemaster.ad.PortalSplashAdConfig;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.download.apk.AppInstallHandler;
import cn.valnetia.gamemaster.event.PushManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStateController;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.translate.screenrecord.TranslateScreenOperator;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.ui.tabgame.FragmentAllGameList;
import cn.valnetia.gamemaster.ui.tabgame.FragmentH5Game;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.tabmain.FragmentMain;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.tabmine.FragmentMine;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.NoScrollViewPager;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

import java.util.List;

import accel.AccelManager;

/**
 * Main screen: the four tabs (home, games, VIP, mine) in a pager that only code switches, with
 * the tab bar below it.
 */
public class ActivityMain extends ActivityBase {

    public @interface ActivityMainMarker {
    }

    /**
     * An inner class, so every instance carries its ActivityMain. The constructor keeps that
     * outer instance, and each click on the tab bar hands the tab view and position to it.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Always ActivityMain.this. It gives clicks a path to the private onTabItemClick.
         */
        ActivityMain mActivity;


        public ItemClickListener() {
            mActivity = ActivityMain.this;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
            // i is the grid position. onTabItemClick turns it into a tab id through the tab order,
            // and showTab turns that id back into a pager position.
            mActivity.onTabItemClick(view, i);
        }

    }

    /**
     * Written by openTab and read by handleJumpIntent. They are the jump flag, a TAB_* id (not a
     * pager position), a sub page index where -1 means none, and the entry source's enum name,
     * which is only logged.
     */
    public static final String EXTRA_COMMON_JUMP_ACTION = "extra_common_jump_action";
    public static final String EXTRA_COMMON_JUMP_HOME_FRAGMENT_FROM = "extra_common_jump_home_fragment_from";
    public static final String EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION = "extra_common_jump_home_fragment_position";
    public static final String EXTRA_COMMON_JUMP_HOME_FRAGMENT_SUB_PAGE_POSITION = "extra_common_jump_home_fragment_sub_page_position";
    public static final String EXTRA_JUMP_TO_ACCEL_GAME_LIST = "extra_jump_to_accel_game_list";
    public static final String EXTRA_PAY_SUCCESS_AND_ACCELERATE = "extra_pay_success_and_accelerate";
    public static final String EXTRA_SYSTEM_INSTALL = "extra_system_install";
    public static final String INTENT_EXTRA_GAME_UID = "intent_extra_game_uid";
    public static final String NOTIFICATION_USER_CLICK_OTHER_FOR_STATISTIC = "notificationUserClickOtherForStatistic";
    private static final String DALVOLIN_INIT_TAG = "DalvolinInit";
    private static final String TAG = "ActivityMain";
    /**
     * Same value as TAB_VIP. A jump intent without a position extra opens the VIP tab, or the home
     * tab if id 2 is not in the tab order.
     */
    public static final int TAB_DEFAULT = 2;
    public static final int TAB_MINE = 3;
    public static final int TAB_GAME = 1;
    /**
     * Tab ids are values inside the adapter's tab order, not positions. If the order were [0, 1,
     * 3], TAB_MINE would sit at pager position 2.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_VIP = 2;
    private boolean mStarted;
    private String mPendingAction;
    private String mPendingGameUid;
    /**
     * Set by the package receiver, possibly while the screen is paused, and cleared by
     * refreshHomeIfNeeded on a later resume.
     */
    private boolean mNeedRefresh;
    private NoScrollViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private ActivityTabAdapter mTabAdapter;
    private GridView mGridView;
    private View mLoadingView;
    private View mEmptyView;
    private boolean mInitDone;
    /**
     * Public and static, set at the end of onCreate once views and listeners exist. Nothing in
     * this class sets it back to false.
     */
    public static boolean sInitialized;

    /**
     * Keyed by pager position, filled once in createTabFragments and handed to FragmentAdapter.
     * getTabFragment converts a tab id to a position before looking it up.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    /**
     * An elapsedRealtime timestamp in milliseconds. 0 means no first back press is pending.
     */
    private long mLastBackPressTime = 0L;
    /**
     * The first onResume comes right after onCreate has created the home fragment, so the pending
     * refresh is skipped then.
     */
    private boolean mFirstResume = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it also hears package changes while
     * the screen is paused or stopped.
     */
    private final BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A package was added or removed: the app's game records follow it (a downloaded game
            // the installer put on the phone becomes installed), and the current tab is refreshed
            // on the next resume.
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            // For a package URI, getSchemeSpecificPart is the package name:
            // "package:com.example.game" gives "com.example.game". An intent without data passes
            // null on to the handlers.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                AppInstallHandler.handleAppInstalled(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                AppInstallHandler.handleAppRemoved(context, packageName);
            }
            mNeedRefresh = true;
        }

    };
    private final UserAuthManager.AccountObserver mAccountListener = new UserAuthManager.AccountObserver() {

        @Override
        public void onAccountInfoChanged(UserAuthManager.AccountInfo accountInfo) {
            // The VIP tab's ad tag depends on the user group.
            mTabAdapter.notifyDataSetChanged();
        }

    };
    /**
     * Reloads the task list after each session change while logged in. A logout does nothing here.
     */
    private final AccountManager.AccountListener mTaskDataListener = new AccountManager.AccountListener() {
        @Override
        public void onSessionChanged(UserSession userSession) {
            if (AccountManager.isLoggedIn()) {
                UserTaskManager.getInstance().requestTasks();
            }
        }

    };
    private final AdDataUpdate.Listener mAdListener = new AdDataUpdate.Listener() {

        @Override
        public void onUpdated() {
            // Rebinding the tabs refreshes the VIP tab's ad tag.
            mTabAdapter.notifyDataSetChanged();
        }

    };
    /**
     * Reports tasks when the task list changes. Reporters for types 1 and 7 are always built, type
     * 9 only when the feature is enabled, type 8 only with a phone number, and type 10 only for
     * app user types 1 to 4.
     */
    private final UserTaskManager.TaskListener mTaskChangeListener = new UserTaskManager.TaskListener() {
        @Override
        public void onStatusChanged(boolean flag) {
        }

        @Override
        public void onTaskListChanged() {
            if (!AccountManager.isLoggedIn()) {
                return;
            }
            SdkLog.logDebug("[%s] - Task list changed, report tasks", "DalvolinUserTask");
            // Types 1, 7 and possibly 9 are built before the user info check, so they are still
            // reported when getLocalUserInfo returns null.
            TaskReporterFactory.buildReporter(ActivityMain.this, 1);
            TaskReporterFactory.buildReporter(ActivityMain.this, 7);
            if (UiUtils.isFeatureEnabled(ActivityMain.this)) {
                TaskReporterFactory.buildReporter(ActivityMain.this, 9);
            }
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            if (userInfo == null) {
                return;
            }
            if (!StringUtils2.isEmpty(userInfo.getPhoneNumber())) {
                TaskReporterFactory.buildReporter(ActivityMain.this, 8);
            }
            int type = userInfo.getAppUserType();
            // For example, type 0 or 5 skips the type 10 reporter.
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                TaskReporterFactory.buildReporter(ActivityMain.this, 10);
            }
        }

    };

    /**
     * 初始化界面：标签栏和页面
     */
    private void initViews() {
        // Order matters: initTabBar creates mTabAdapter, which createTabFragments and
        // getTabPosition read.
        mViewPager = findViewById(R.id.main_view_pager);
        mGridView = findViewById(R.id.main_tab_grid);
        mLoadingView = findViewById(R.id.main_loading);
        mEmptyView = findViewById(R.id.main_empty);
        initTabBar();
        createTabFragments();
        // The third argument is the home tab's pager position, not TAB_HOME itself.
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, getTabPosition(TAB_HOME));
        mViewPager.setAdapter(mFragmentAdapter);
    }

    /**
     * Opens the tab named by the jump extras (EXTRA_COMMON_JUMP_*), or the VIP tab when the
     * splash ad's VIP entry was clicked.
     */
    private void handleJumpIntent(Intent intent) {
        // A null intent does nothing. Otherwise the jump flag is checked first, and the two
        // "from.which" values are only checked when the flag is absent.
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_COMMON_JUMP_ACTION, false)) {
            int tab = intent.getIntExtra(EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION, TAB_DEFAULT);
            // Defaults to -1, so jumpToTab only switches the tab.
            int subPage = intent.getIntExtra(EXTRA_COMMON_JUMP_HOME_FRAGMENT_SUB_PAGE_POSITION, -1);
            jumpToTab(tab, subPage, intent.getStringExtra(EXTRA_COMMON_JUMP_HOME_FRAGMENT_FROM));
            // Handled once: a later onNewIntent or restore does not jump again.
            intent.removeExtra(EXTRA_COMMON_JUMP_ACTION);
        } else if ("extra_to_buy_vip".equals(intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which"))) {
            showTab(TAB_VIP);
        } else if ("extra_form_splash_ad".equals(intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which"))) {
            // The splash ad was clicked: its link opens once over the main screen.
            intent.removeExtra("cn.valnetia.gamemaster.intent.from.which");
            // Without the ad config parcel, nothing opens, even though the from.which extra was
            // already removed.
            PortalSplashAdConfig ad = intent.getParcelableExtra("cn.valnetia.gamemaster.activity.ad.config");
            if (ad != null) {
                AdJumper.jumpToLink(this, ad.getLinkUrl(), ActivityWeb.class, ad.getName(), 100, false, false, AdJumper.buildExtra(ad));
            }
        }
        // A push tapped while the app was closed (ActivityOfflinePush -> ActivityStart): its page opens once.
        String pushPage = intent.getStringExtra(ActivityOfflinePush.offlinePushActivityExtra);
        // Checked after whichever branch above ran, so a jump and a push page can both be applied
        // from one intent.
        if (!TextUtils.isEmpty(pushPage)) {
            intent.removeExtra(ActivityOfflinePush.offlinePushActivityExtra);
            PushManager.getInstance().dispatchPushUrl(this, pushPage);
        }
    }

    /**
     * 加载完成，隐藏加载中
     */
    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 按标签顺序创建各标签页
     */
    private void createTabFragments() {
        // Read once here. A change in VIP tab availability after creation does not swap the
        // fragment.
        boolean vipTabEnabled = AccelManager.getInstance().isVipTabEnabled();
        List<Integer> tabOrder = mTabAdapter.getTabOrder();
        for (int position = 0; position < tabOrder.size(); position++) {
            Fragment fragment;
            // Each tab id in the order becomes one fragment, stored under its position. For
            // example, with TAB_GAME at position 1, mFragments.get(1) is the game page.
            switch (tabOrder.get(position)) {
                case TAB_HOME:
                    fragment = new FragmentMain();
                    break;
                case TAB_GAME:
                    // Channels that see H5 games get the web game page; the native lists are empty for them. The game
                    // list is still loaded (the native page loads it as it opens): the space games are taken from it.
                    if (H5GameRemoteConfig.isH5GameVisible()) {
                        DisplayGameListManager.getInstance().requestGameList(getApplicationContext());
                        fragment = new FragmentH5Game();
                    } else {
                        fragment = new FragmentAllGameList();
                    }
                    break;
                case TAB_VIP:
                    // Without the VIP tab the third tab is the user center.
                    fragment = vipTabEnabled ? new FragmentVip() : new FragmentMine();
                    break;
                // TAB_MINE and any id not listed above get the user center.
                default:
                    fragment = new FragmentMine();
                    break;
            }
            mFragments.put(position, fragment);
        }
    }

    private void addTaskListener() {
        UserTaskManager.getInstance().addListener(mTaskChangeListener);
    }

    private void removeTaskListener() {
        UserTaskManager.getInstance().removeListener(mTaskChangeListener);
    }

    /**
     * 切换到指定标签
     */
    private void showTab(int tab) {
        // Negative only when neither the tab nor the home tab is in the order, since indexOf
        // returns -1 for both.
        int position = getTabPosition(tab);
        if (position < 0) {
            return;
        }
        mViewPager.setCurrentItem(position, false);
        // Selects the tab id found at the resolved position. If the requested tab fell back to
        // home, the home tab is highlighted.
        mTabAdapter.selectTab(mTabAdapter.getTabOrder().get(position));
    }

    /**
     * 恢复时刷新首页（有应用安装或卸载过）
     */
    private void refreshHomeIfNeeded() {
        if (!mNeedRefresh) {
            return;
        }
        // Cleared before refreshing, so several installs between two resumes cause one refresh.
        mNeedRefresh = false;
        Fragment fragment = getTabFragment(TAB_HOME);
        // Skipped when the home slot holds another fragment or the fragment is not attached.
        if (fragment instanceof FragmentMain && fragment.isAdded()) {
            // The home page's data again (installed games changed), as its start does.
            MainPresenter.getInstance().refreshStartupViews();
        }
    }

    private void registerPackageReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, and without this data scheme the filter would
        // not match them.
        filter.addDataScheme("package");
        context.registerReceiver(mSystemReceiver, filter);
    }

    /**
     * Switches to the tab and then to its sub page (games: the list page, home: the home or
     * space page). The sub page is set once the pager has laid the page out.
     */
    private void jumpToTab(int tab, int subPage, String from) {
        SdkLog.logDebug("[%s] - jump to tab %s, sub page %s, from %s", TAG, tab, subPage, from);
        showTab(tab);
        if (subPage < 0) {
            return;
        }
        // The fragment is looked up inside the posted task by tab id. After a fallback to home,
        // FragmentMain gets selectTab(subPage) instead.
        mViewPager.post(() -> {
            Fragment fragment = getTabFragment(tab);
            if (fragment instanceof FragmentAllGameList) {
                ((FragmentAllGameList) fragment).showTab(subPage);
            } else if (fragment instanceof FragmentH5Game) {
                // The web game page is switched through the presenter singleton, not through the
                // fragment instance.
                H5GamePresenter.getInstance().openPage(subPage);
            } else if (fragment instanceof FragmentMain) {
                ((FragmentMain) fragment).selectTab(subPage);
            }
        });
    }

    /**
     * The pager position of a tab; a tab that is not shown falls back to the home tab.
     */
    private int getTabPosition(int tab) {
        List<Integer> tabOrder = mTabAdapter.getTabOrder();
        int position = tabOrder.indexOf(tab);
        // With the order [0, 1, 3] and tab 2, indexOf gives -1, so the home position 0 is
        // returned. If home is missing too, the result is -1.
        return position == -1 ? tabOrder.indexOf(TAB_HOME) : position;
    }

    /**
     * 初始化底部标签栏
     */
    private void initTabBar() {
        mTabAdapter = new ActivityTabAdapter(this);
        // One column per tab keeps the bar on a single row.
        mGridView.setNumColumns(mTabAdapter.getCount());
        mGridView.setAdapter(mTabAdapter);
        mGridView.setOnItemClickListener(new ItemClickListener());
    }

    private void onTabItemClick(View view, int position) {
        showTab(mTabAdapter.getTabOrder().get(position));
    }

    /**
     * 设置标签栏是否可点击
     */
    private void setTabBarEnabled(boolean enabled) {
        // Same effect as the public setTabClickable.
        mGridView.setEnabled(enabled);
    }

    private void unregisterPackageReceiver(Context context) {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets onDestroy still reach super.onDestroy.
        try {
            context.unregisterReceiver(mSystemReceiver);
        } catch (IllegalArgumentException e) {
            SdkLog.logDebug("[%s] - receiver not registered", TAG);
        }
    }

    /**
     * Static accessors to private state for classes in the same package.
     */
    static ActivityTabAdapter tabAdapterOf(ActivityMain activitymain) {
        return activitymain.mTabAdapter;
    }

    static NoScrollViewPager viewPagerOf(ActivityMain activitymain) {
        return activitymain.mViewPager;
    }

    static int tabPositionOf(ActivityMain activitymain, int tab) {
        return activitymain.getTabPosition(tab);
    }

    /**
     * 打开主界面的指定标签（和子页面）
     */
    public static void openTab(Context context, int tab, int subPage, H5GamePresenter.EntrySource entrySource) {
        // A null context falls back to the application context.
        Context starter = context != null ? context : AppMain.getContext();
        Intent intent = new Intent(starter, ActivityMain.class);
        intent.putExtra(EXTRA_COMMON_JUMP_ACTION, true);
        intent.putExtra(EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION, tab);
        intent.putExtra(EXTRA_COMMON_JUMP_HOME_FRAGMENT_SUB_PAGE_POSITION, subPage);
        if (entrySource != null) {
            intent.putExtra(EXTRA_COMMON_JUMP_HOME_FRAGMENT_FROM, entrySource.name());
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing ActivityMain, finishing any activities
        // above it, and delivers the intent through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(starter instanceof Activity)) {
            // Starting an activity from a non-Activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(intent);
    }

    /**
     * 切到首页并加速指定游戏（安装完成引导页的"加速"）
     */
    public void accelerateGame(String gameUid, String fromPage) {
        showTab(TAB_HOME);
        // GameListCallback calls this only after finding the uid in its loaded list, passing
        // "game_tool" as the page.
        MainPresenter.getInstance().startAccelerate(
                GameIconInfoManager.getInstance().findByGameUid(gameUid, true), fromPage, true);
    }

    /**
     * 存储权限申请（首页"游戏可更新"提示条）的结果：授权后刷新首页
     */
    public PermissionResultAction getPermissionCallback() {
        // A new callback on each call. A denial does nothing.
        return new PermissionResultAction() {
            @Override
            public void onPermissionGranted() {
                MainPresenter.getInstance().requestHomeRefresh();
            }

            @Override
            public void onPermissionDenied(String permission) {
            }
        };
    }

    /**
     * 选择标签（标签页里的入口调用）
     */
    public void switchTab(int tab) {
        showTab(tab);
    }

    /**
     * 当前显示的标签页
     */
    public Fragment getCurrentFragment() {
        // Null until initViews has created the adapter.
        return mFragmentAdapter == null ? null : mFragmentAdapter.getCurrentFragment();
    }

    /**
     * 指定标签的标签页
     */
    public Fragment getTabFragment(int tab) {
        // A tab that is not shown returns the home fragment. SparseArray.get returns null when the
        // position is -1.
        return mFragments.get(getTabPosition(tab));
    }

    public void showTabRedPoint(int tab) {
        mTabAdapter.setRedPointVisible(tab, true);
    }

    public void hideTabRedPoint(int tab) {
        mTabAdapter.setRedPointVisible(tab, false);
    }

    /** The tabs carry their own title bars; the main screen has no back bar above them. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        SdkLog.logDebug("[%s][%s] - onCreate", DALVOLIN_INIT_TAG, TAG);
        // The views exist before showTab and handleJumpIntent, both of which read the adapter and
        // the pager.
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        initViews();
        addTaskListener();
        AccountManager.getInstance().addListener(mTaskDataListener);
        UserAuthManager.getInstance().addAccountObserver(mAccountListener);
        registerPackageReceiver(this);
        // Home is shown first. handleJumpIntent may then move to another tab.
        showTab(TAB_HOME);
        handleJumpIntent(getIntent());
        // A file opened from outside while the app was not ready: its install screen opens once.
        Uri outsideFileUri = AppCacheDir.getOutsideFileUri();
        if (outsideFileUri != null) {
            AppCacheDir.setOutsideFileUri(null);
            ActivityInstallOutside.launch(this, outsideFileUri);
        }
        // Set only after the jump and outside-file handling, just before the loading view is
        // hidden.
        mInitDone = true;
        sInitialized = true;
        hideLoading();
        SdkLog.logDebug("[%s][%s] - onCreate end", DALVOLIN_INIT_TAG, TAG);
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate.
        removeTaskListener();
        AccountManager.getInstance().removeListener(mTaskDataListener);
        UserAuthManager.getInstance().removeAccountObserver(mAccountListener);
        unregisterPackageReceiver(this);
        super.onDestroy();
    }

    /**
     * Back leaves the main screen only when pressed twice within two seconds.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        if (i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, keyevent);
        }
        // elapsedRealtime does not follow wall clock changes, so changing the time cannot break
        // the two-second window.
        long now = SystemClock.elapsedRealtime();
        // A press at 10000 ms and another at 11500 gives 1500 < 2000, so the screen finishes. A
        // second press at 12500 instead gives 2500, which shows the toast again and restarts the
        // window at 12500.
        if (mLastBackPressTime != 0L && now - mLastBackPressTime < 2000L) {
            mLastBackPressTime = 0L;
            finish();
        } else {
            mLastBackPressTime = now;
            Toast.makeText(this, R.string.toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        // Back is always consumed here, so the default finish in super does not run.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then returns the newest intent, and handleJumpIntent removes its one-time
        // extras from that same object.
        setIntent(intent);
        handleJumpIntent(intent);
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // The screen-capture consent that translation (started from the home rows) and the auto-chess recommender
        // ask for on this screen, under their own request codes.
        if (i == TranslateScreenOperator.getInstance().getRequestCode()) {
            TranslateScreenOperator.getInstance().onCaptureResult(j, intent);
        } else {
            // Every result with another request code is passed to JccStateController, which checks
            // the code itself.
            JccStateController.getInstance().handleMediaProServiceResult(i, j, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String as[], int ai[]) {
        super.onRequestPermissionsResult(i, as, ai);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The pager has its page back; the tab bar follows it.
        mTabAdapter.selectTab(mTabAdapter.getTabOrder().get(mViewPager.getCurrentItem()));
    }

    /**
     * The tab bar takes no taps while disabled (the home page is busy switching games).
     */
    public void setTabClickable(boolean clickable) {
        mGridView.setEnabled(clickable);
    }

    /**
     * The daily or weekly accel report notice has been shown.
     */
    public static void onReportShown() {
        // Static and uses the application context, so it can be called without an ActivityMain
        // instance.
        Statistic.reportEvent(AppMain.getContext(), Statistic.Event.ACCELERATE_REPORT_SHOW);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first call only clears the flag. Later calls apply any refresh that package changes
        // requested.
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            refreshHomeIfNeeded();
        }
    }

    // Bodies not recovered: no caller in the tree and nothing in the fields, names or layouts
    // tells what they did.

    static native void A(ActivityMain activitymain);

    private native void F();

    private native boolean J(int i);

    public static native void p(ActivityMain activitymain, int i);

    public static native void t0(Context context, int i, int j, H5GamePresenter.EntrySource entrysource);

    public native boolean X();

    public native void Y(int i, int j);

    private native void P();

    private static native void Q(String s);

    private static native void R();

    private static native boolean S();

    private static native void V(String s, String s1);

    private static native void W(Context context);

    private native void Z();

    private native void c0(Intent intent);

    private native void g0();

    private native void h0();

    private native void i0();

    private native void j0();

    private native void k0();

    private native void m0();

    public static native void o(String s);

    public static native void q(ActivityMain activitymain);

    private native void q0();

    public static native void r();

    private native void r0(boolean flag);

    public static native void s(ActivityMain activitymain);

    public static native void t(String s, String s1);

    public static native void u(Context context);

    public static native boolean v();

    private native void v0();

    static native void z(ActivityMain activitymain);

    public native void G();

    public native void d0();

    public native void o0(boolean flag, boolean flag1, boolean flag2);

    public native void s0(String s, String s1);
}
