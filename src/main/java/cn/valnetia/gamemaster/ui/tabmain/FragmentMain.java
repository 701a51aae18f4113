/*
 * Hosts the home tab of the main screen: a title bar switching between a game-acceleration list
 * and a space page, a searchable, pull-to-refresh game list, floating promo views and a bottom
 * snack area. The fragment builds its views in onCreateView, then hands control to MainPresenter
 * through a fixed series of init calls, and defers network-style requests by 500 ms. The presenter
 * drives the UI back through the MainPresenter.MainView callbacks below, each of which returns
 * quietly if its view is not yet bound. Lifecycle and visibility changes (onResume, onPause,
 * setUserVisibleHint) fan out to presenter refreshes and page-level analytics.
 */
package cn.valnetia.gamemaster.ui.tabmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.space.view.SpaceMainPage;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityMessage;
import cn.valnetia.gamemaster.ui.BaseMessageIndicator;
import cn.valnetia.gamemaster.ui.MessageIndicator;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.AccelGameListAdapter;
import cn.valnetia.gamemaster.ui.baseui.BaseFragment;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.AccelSearchView;
import cn.valnetia.gamemaster.ui.view.RecycleViewDivider;
import cn.valnetia.gamemaster.ui.view.SnackBarView;
import cn.valnetia.gamemaster.ui.view.mainfloatview.CollegeDiscountFloatView;
import cn.valnetia.gamemaster.ui.view.mainfloatview.DiscountCouponFloatView;
import cn.valnetia.gamemaster.ui.view.mainfloatview.HomePageVipFloatView;
import cn.valnetia.gamemaster.ui.view.mainfloatview.LoginGuideFloatView;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * TAB 主页面
 */
public class FragmentMain extends BaseFragment<MainPresenter, MainPresenter.MainView> implements MainPresenter.MainView {


    /**
     * Tab indices passed to the presenter and ActivityMain; selectTab treats every value except
     * TAB_SPACE, including TAB_NONE, as the home tab.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_HOME = 0;
    public static final int TAB_SPACE = 1;
    /**
     * Page name reported to MobclickAgent page start/end and used as a log tag, so starts and ends
     * pair up under the same key.
     */
    private static final String PAGE_NAME = "Main";

    /**
     * Taken from the base class once, while the fragment is being constructed; being final, the
     * same presenter serves the fragment for its whole life.
     */
    @NonNull
    private final MainPresenter presenter = getPresenter();
    /**
     * Applies message-indicator state to the message-center icon in refreshMessages.
     */
    @NonNull
    private final BaseMessageIndicator mvpView = new MessageIndicator();
    /**
     * A single listener instance shared by the title, message and search views; setTabEnabled
     * attaches and detaches it on the two titles.
     */
    private final MainClickListener clickListener = new MainClickListener();

    private View rootView;
    private TextView mAccelTitle;
    private TextView mSpaceTitle;
    private ImageView mSpaceReddot;
    private ImageView mAccelMarker;
    private ImageView mSpaceMarker;
    private ImageView ivMessageCenter;
    private AccelSearchView mAccelSearchView;

    private RecyclerView mRvGameList;
    private AccelGameListAdapter mGameAdapter;
    private LinearLayoutManager mGameListLayoutManager;

    private Activity mActivity;

    private SpaceMainPage mSpacePage;
    private FrameLayout mFragmentMainBottomView;

    private SmartDalvolinRefreshLayout mSwipeRefresher;

    private CollegeDiscountFloatView mCollegeDiscountView;
    private HomePageVipFloatView mVipFloatView;
    private DiscountCouponFloatView mDiscountCouponView;
    private LoginGuideFloatView mLoginGuideFloatView;

    /**
     * Marker annotation on selectTab's parameter; it declares no members, retention or target, so
     * it documents the expected tab constants without enforcing them.
     */
    @interface TabStateAnnotation {
    }

    /**
     * Dispatches header clicks by view ID; IDs it does not know are ignored.
     */
    private class MainClickListener implements View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // Tab title clicks go to the presenter rather than restyling directly, so the
            // presenter stays the one place that decides which tab is shown.
            switch (v.getId()) {
                case R.id.accel_title:
                    presenter.selectTab(TAB_HOME);
                    break;
                case R.id.space_title: {
                    presenter.selectTab(TAB_SPACE);
                    break;
                }
                // Sends two analytics events, then opens the message screen.
                case R.id.iv_message_center: {
                    UmengStatistic.sendEventByName(mActivity, "page_news_in_click");
                    UmengStatistic.sendEventWithNetwork(
                            mActivity,
                            "button_click",
                            "page_homepage_click",
                            "notification_center");
                    UiUtils.launchActivity(mActivity, ActivityMessage.class);
                    break;
                }
                // Logs the search click, then lets the presenter open search with the host
                // activity.
                case R.id.accel_search_view: {
                    UmengStatistic.sendEventWithNetwork(
                            mActivity,
                            "button_click",
                            "page_homepage_click",
                            "search");
                    presenter.openSearch(mActivity);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Turns string actions from the game list adapter into presenter calls; an unrecognised action
     * name is logged and then dropped.
     */
    private class GameItemClickListener implements AccelGameListAdapter.GameActionListener {
        @Override
        public void onGameAction(@AccelGameListAdapter.ActionName String actionName, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - OnGameListViewClickListener type:%s, packageName:%s",
                    "DalvolinGame", PAGE_NAME, actionName, gameInfo.getPackageName());
            switch (actionName) {

                case "start_accel":
                    // The "homepage" label and true flag tell the presenter the acceleration was
                    // started from this list.
                    presenter.startAccel(gameInfo, "homepage", true);
                    break;

                case "download_game":
                    presenter.downloadGame(gameInfo);
                    break;

                case "to_accel_detail":
                    presenter.openAccelDetail(gameInfo);
                    break;

                case "serverLocation":
                    presenter.selectServerLocation(gameInfo);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the presenter from MainPresenter.getInstance() rather than constructing one per
     * fragment.
     */
    @NonNull
    @Override
    public MainPresenter createPresenter() {
        return MainPresenter.getInstance();
    }

    @Override
    public MainPresenter.MainView getPresenterView() {
        return this;
    }

    /**
     * Results are forwarded to the presenter only; the superclass handler is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds title-bar views; the action bar gets a top margin equal to the status bar height so it
     * sits below the status bar. The cast requires its parent to be a RelativeLayout.
     */
    private void initTitleViews() {
        ConstraintLayout actionBarView = rootView.findViewById(R.id.rl_action_bar_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBarView.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(mActivity);
        actionBarView.setLayoutParams(layoutParams);
        mAccelTitle = rootView.findViewById(R.id.accel_title);
        mSpaceTitle = rootView.findViewById(R.id.space_title);
        mSpaceReddot = rootView.findViewById(R.id.space_reddot);
        mAccelMarker = rootView.findViewById(R.id.accel_marker);
        mSpaceMarker = rootView.findViewById(R.id.space_marker);
    }

    /**
     * Binds message-center and search clicks; if either view is missing, neither is bound. Title
     * clicks are bound separately in setTabEnabled.
     */
    private void bindClickListeners(@NonNull MainClickListener clickListener) {
        if (ivMessageCenter == null || mAccelSearchView == null) {
            return;
        }
        ivMessageCenter.setOnClickListener(clickListener);
        mAccelSearchView.setOnClickListener(clickListener);
    }

    /**
     * Order matters: mActivity must be set before initViews, which passes it to adapters and
     * views, and views must exist before the presenter init calls that may call back into this
     * view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each call inflates a fresh root view and rebinds every view field to it.
        mActivity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initViews();
        bindClickListeners(clickListener);
        presenter.initPresenter();
        presenter.registerObservers();
        presenter.loadLocalGames();
        presenter.loadSearchHints();
        presenter.initTabState();
        presenter.initMessageState();
        presenter.initSnackBar();
        presenter.initFloatViews();
        presenter.registerAccelListener();
        presenter.initRefreshState();
        // the remaining setup runs after layout
        MainThreadHandler.getInstance().postDelayed(this::runDelayedInit, 500L);
        return rootView;
    }

    /**
     * Refresh layout is set up before the game list because the list's touch listener reads
     * mSwipeRefresher.
     */
    private void initViews() {
        initTitleViews();
        initRefreshLayout();
        initGameList();
        initSpacePage();
        mFragmentMainBottomView = rootView.findViewById(R.id.fragment_main_bottom_view);
        ivMessageCenter = rootView.findViewById(R.id.iv_message_center);
        mAccelSearchView = rootView.findViewById(R.id.accel_search_view);
        mVipFloatView = rootView.findViewById(R.id.float_view);
        mDiscountCouponView = rootView.findViewById(R.id.discount_coupon_float_view);
        mLoginGuideFloatView = rootView.findViewById(R.id.login_guide_float_view);
        mCollegeDiscountView = rootView.findViewById(R.id.college_discount_float_view);
    }

    /**
     * True once UiUtils reports the host activity as gone; used to skip visible work and to
     * withhold the activity from the presenter.
     */
    private boolean shouldHideContent() {
        return UiUtils.isActivityGone(mActivity);
    }

    /**
     * The adapter starts with an empty list; showGames fills it later. Items are separated by a 10
     * dp divider converted to pixels.
     */
    private void initGameList() {
        mRvGameList = rootView.findViewById(R.id.rv_game_list);
        mGameAdapter = new AccelGameListAdapter(mActivity, new ArrayList<>(), new GameItemClickListener());
        mGameListLayoutManager = new SafeLinearLayoutManager(mActivity);
        mRvGameList.setLayoutManager(mGameListLayoutManager);
        mRvGameList.addItemDecoration(new RecycleViewDivider(DisplayUtil.dpToPx(mActivity, 10.0F)));
        mRvGameList.setAdapter(mGameAdapter);
        // Touches are consumed while a refresh is running, so the list cannot be scrolled or
        // tapped mid-refresh.
        mRvGameList.setOnTouchListener(this::onRecyclerTouch);
    }

    private void initRefreshListener() {
        mSwipeRefresher.setOnRefreshListener(this::onRefreshStarted);
    }

    /**
     * A header max drag rate of 4 lets the pull-down header stretch further than it would by
     * default.
     */
    private void initRefreshLayout() {
        mSwipeRefresher = rootView.findViewById(R.id.swipeRefresher);
        mSwipeRefresher.setHeaderMaxDragRate(4f);
        initRefreshListener(); // 初始化下拉刷新监听器
    }

    private void initSpacePage() {
        mSpacePage = rootView.findViewById(R.id.space_page);
        // Setting any click listener makes the page clickable, so taps on it do not fall through
        // to views underneath.
        mSpacePage.setOnClickListener(FragmentMain::onSpacePageClick);
        mSpacePage.setActivity(mActivity);
    }

    /**
     * Returning true swallows the touch event; returning false lets the RecyclerView handle it
     * normally.
     */
    private boolean onRecyclerTouch(View v, MotionEvent event) {
        return mSwipeRefresher.isRefreshing();
    }

    /**
     * A pull gesture only starts the presenter's refresh; the spinner is stopped later by
     * refreshMain.
     */
    private void onRefreshStarted(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        presenter.onPullRefresh();
    }

    // consumes clicks on the space page
    private static void onSpacePageClick(View v) {
    }

    /**
     * Seven presenter requests run together once the 500 ms delay in onCreateView has elapsed.
     */
    private void runDelayedInit() {
        presenter.requestBannerConfig();
        presenter.requestActivityConfig();
        presenter.requestCouponInfo();
        presenter.requestVipInfo();
        presenter.requestSpaceInfo();
        presenter.requestMessageCount();
        presenter.requestUpdateInfo();
    }

    /**
     * Starts or stops the rotating search hints; does nothing before the search view is bound.
     */
    private void toggleSearchAnimation(boolean isRunning) {
        if (mAccelSearchView == null) {
            return;
        }
        if (isRunning) {
            mAccelSearchView.startHintScroll();
        } else {
            mAccelSearchView.stopHintScroll();
        }
    }

    /**
     * Tab switching is delegated to the host only when it is an ActivityMain; any other host
     * ignores the request.
     */
    @Override
    public void openTab(int index) {
        if (mActivity instanceof ActivityMain) {
            ((ActivityMain) mActivity).switchTab(index);
        }
    }

    /**
     * Restyles the titles: the active title is white at 20 sp with its marker shown, the other
     * uses color_ACB4C4 at 18 sp with its marker gone. For example, idx TAB_NONE (-1) is not
     * TAB_SPACE, so the space page is hidden and the home title is highlighted.
     */
    @Override
    public void selectTab(@TabStateAnnotation int idx) {
        if (mAccelTitle == null || mSpacePage == null || mSpaceTitle == null) {
            return;
        }

        if (idx != TAB_SPACE) {
            mSpacePage.setPageShown(false);
            mSpaceTitle.setTextColor(UiUtils.getColorById(R.color.color_ACB4C4));
            mSpaceTitle.setTextSize(18);
            mAccelTitle.setTextColor(UiUtils.getColorById(R.color.white));
            mAccelTitle.setTextSize(20);
            mAccelMarker.setVisibility(View.VISIBLE);
            mSpaceMarker.setVisibility(View.GONE);
        } else {
            mSpacePage.setPageShown(true);
            mSpaceTitle.setTextColor(UiUtils.getColorById(R.color.white));
            mSpaceTitle.setTextSize(20);
            mAccelTitle.setTextColor(UiUtils.getColorById(R.color.color_ACB4C4));
            mAccelTitle.setTextSize(18);
            mAccelMarker.setVisibility(View.GONE);
            mSpaceMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabling hides the space title, its red dot and both markers and unbinds both titles, so
     * the user cannot switch tabs; enabling only shows and rebinds the titles, leaving markers to
     * selectTab.
     */
    @Override
    public void setTabEnabled(boolean enabled) {
        if (mSpaceTitle == null || mSpaceReddot == null || mAccelTitle == null) {
            return;
        }
        if (enabled) {
            mSpaceTitle.setVisibility(View.VISIBLE);
            mAccelTitle.setOnClickListener(clickListener);
            mSpaceTitle.setOnClickListener(clickListener);
        } else {
            mSpaceTitle.setVisibility(View.GONE);
            mSpaceReddot.setVisibility(View.GONE);
            mAccelTitle.setOnClickListener(null);
            mSpaceTitle.setOnClickListener(null);
            mAccelMarker.setVisibility(View.GONE);
            mSpaceMarker.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the pull-to-refresh animation started by onRefreshStarted.
     */
    @Override
    public void refreshMain() {
        if (mSwipeRefresher == null) return;
        mSwipeRefresher.finishRefresh();
    }

    /**
     * Work that shows content, starts page analytics, opens dialogs or animates search runs only
     * when the page is visible and the activity is alive; the state refreshes after that block run
     * on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // isPageVisible returns getUserVisibleHint().
        boolean visibleHint = isPageVisible();
        SdkLog.logDebug("[%s][%s] - onResume start, user visible hint:%s",
                "DalvolinInit", PAGE_NAME, visibleHint);
        presenter.refreshSearchHints();
        hideDialog();
        presenter.refreshLoginGuide();
        if (!shouldHideContent() && visibleHint) {
            this.refreshMessages();
            // Paired with onPageEnd in onPause, which is likewise guarded by the visible hint.
            MobclickAgent.onPageStart(PAGE_NAME);
            presenter.refreshAccelState();
            presenter.checkHomeDialogs(3);
            toggleSearchAnimation(true);
            presenter.showQueuedDialog();
        }
        presenter.refreshVipState();
        presenter.refreshCouponState();
        presenter.refreshCollegeDiscount();
        presenter.refreshFreeTime();
        presenter.refreshTabState();
        presenter.refreshMessageDot();
        mSpacePage.onPageResume();
        presenter.refreshActivityEntries();
        presenter.refreshGameList();
        SdkLog.logDebug("[%s][%s] - onResume end", "DalvolinInit", PAGE_NAME);
    }

    /**
     * Page-end analytics are sent only when the page was visible, matching the guard on
     * onPageStart in onResume; the search hint animation is stopped regardless.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd(PAGE_NAME);
        }
        presenter.onPause();
        toggleSearchAnimation(false);
    }

    /**
     * The presenter is told first, then the space page releases its resources if it was ever
     * bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (mSpacePage != null)
            mSpacePage.release();
    }

    /**
     * Refreshes only the adapter's game-message items, not the whole list.
     */
    @Override
    public void refreshAccelList() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.refreshGameMessageItems();
    }

    /**
     * Loads the college discount view's background when there are no discount cards.
     */
    @Override
    public void onNoDiscountCards() {
        if (mCollegeDiscountView == null) {
            return;
        }
        mCollegeDiscountView.loadBackground(mActivity);
    }

    @Override
    public void refreshMessages() {
        if (ivMessageCenter == null) return;
        mvpView.applyToImageView(ivMessageCenter);
    }

    @Override
    public void showSplitList(@NonNull String[] splitList) {
        if (mAccelSearchView == null) {
            return;
        }
        mAccelSearchView.setHintWords(splitList);
    }

    /**
     * May arrive before the view exists; the visible branch runs only when the fragment is also
     * resumed, while the hidden branch always ends page analytics, pauses the dialog queue timer
     * and stops the search animation. The presenter hears every change either way.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            if (!shouldHideContent()) {
                this.refreshMessages();
                MobclickAgent.onPageStart(PAGE_NAME);
                // Resumes the home-page dialog queue timer now that the page is visible.
                HomePageDialogQueue.getInstance().setTimerRunning(true, 0);
                presenter.refreshVipState();
                presenter.refreshAccelState();
                presenter.checkHomeDialogs(3);
                presenter.showQueuedDialog();
                presenter.refreshSearchHints();
                toggleSearchAnimation(true);
            }
        } else if (!isVisibleToUser) {
            MobclickAgent.onPageEnd(PAGE_NAME);
            HomePageDialogQueue.getInstance().setTimerRunning(false, 2);
            toggleSearchAnimation(false);
        }
        presenter.onUserVisibleHintChanged(isVisibleToUser);
    }

    /**
     * Despite its name, this only refreshes the login guide float view's banner.
     */
    @Override
    public void hideDialog() {
        if (mLoginGuideFloatView == null) {
            return;
        }
        mLoginGuideFloatView.refreshBanner();
    }

    /**
     * Rebinds every list item so install state is redrawn.
     */
    @Override
    public void refreshAfterInstall() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.notifyDataSetChanged();
    }

    @Override
    public void showStoragePermissionView() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.refreshCardCounterItems();
    }

    /**
     * Replaces the adapter's list with the presenter's games.
     */
    @Override
    public void showGames(@NonNull List<GameIconInfo> gameList) {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.setGameList(gameList);
    }

    /**
     * Adds a single game to the adapter instead of replacing the list.
     */
    @Override
    public void showGameDetail(DisplayGame game) {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.addGame(game);
    }

    @Override
    public void showPermissionRequest() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.refreshMobaGuideItems();
    }

    /**
     * GONE rather than INVISIBLE, so the dot takes no layout space when hidden.
     */
    @Override
    public void setSpaceRedDotVisible(boolean isVisible) {
        if (mSpaceReddot == null) {
            return;
        }
        mSpaceReddot.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshHome() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.refreshGooseDuckItems();
    }

    /**
     * Scrolls so the first item after the adapter's header rows sits at the top; an offset of 0
     * aligns it with the list's top edge.
     */
    @Override
    public void refreshHomePage() {
        int scrollToPos = AccelGameListAdapter.getHeaderCount();
        mGameListLayoutManager.scrollToPositionWithOffset(scrollToPos, 0);
    }

    @Override
    public void showBannerPermissionView() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.refreshHeartStoneReconnectItems();
    }

    @Override
    public void showFrontPermissionView() {
        if (mGameAdapter == null) {
            return;
        }
        mGameAdapter.refreshFrontSightItems();
    }

    /**
     * Removes every snack currently in the bottom container.
     */
    @Override
    public void dismissSnack() {
        if (mFragmentMainBottomView == null) {
            return;
        }
        mFragmentMainBottomView.removeAllViews();
    }

    /**
     * Each call adds a new SnackBarView without removing earlier ones, so snacks stack until
     * dismissSnack clears them; the "show" event is reported under the caller's logging key.
     */
    @Override
    public void showSnack(String text, int type, boolean clickable, boolean showClose, boolean autoClose, @Nullable SnackBarView.SnackBarCallback callback, String loggingKey) {
        if (mFragmentMainBottomView == null) {
            return;
        }
        mFragmentMainBottomView.addView(new SnackBarView(mActivity, mFragmentMainBottomView, text, type, clickable, showClose, autoClose, callback));
        mFragmentMainBottomView.setVisibility(View.VISIBLE);
        StatisticEvents.reportSnackbarEvent(loggingKey, "show");
    }

    @Override
    public void showFreeTimeView(int type, long time) {
        if (mVipFloatView == null) return;
        mVipFloatView.refresh(type, time);
    }

    /**
     * Reads the deprecated user-visible hint, so visibility depends on the pager setting it.
     */
    @Override
    public boolean isPageVisible() {
        return getUserVisibleHint();
    }

    @Override
    public void setCouponFloatVisible(boolean isVisible) {
        if (mDiscountCouponView == null) {
            return;
        }
        mDiscountCouponView.refreshViewState(isVisible);
    }

    /**
     * Returns null once the activity is gone, so the presenter must null-check before using it.
     */
    @Nullable
    @Override
    public Activity getAliveActivity() {
        return shouldHideContent() ? null : mActivity;
    }

    /**
     * Layout manager that swallows IndexOutOfBoundsException thrown during child layout, so a
     * layout pass that hits a stale index ends early instead of crashing the app.
     */
    private static class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // ignore index errors raised during layout
            }
        }
    }

}
