/*
 * Shows the game-list page, with a tab strip, a pager of per-tab game-list fragments and a search
 * button, behind a loading view. onCreateView inflates the loading layout and asks the shared
 * AllGameListPresenter to display the list. The presenter answers through the AllGameListView
 * methods, and showNetworkError is the callback that builds the pager and tabs, selects a starting
 * tab and flips from loading to list. Tab fragments come from the presenter, and each one the
 * pager instantiates is registered back with it, while resume, pause and visibility changes feed
 * page analytics and the presenter.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.baseui.BaseFragment;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ContentViewPager;
import cn.valnetia.gamemaster.ui.view.PagerTab;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.RegionUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示所有游戏列表（含所有Tab的那个列表的那一页，以下简称“大列表”）
 */
public class FragmentAllGameList extends BaseFragment<AllGameListPresenter, AllGameListPresenter.AllGameListView>
        implements View.OnClickListener, AllGameListPresenter.AllGameListView {

    /**
     * ViewPager keeps this many pages on each side of the current page alive.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;

    @NonNull
    private final AllGameListPresenter presenter;

    private View rootView;
    private ContentViewPager viewPager;

    private boolean isPageResumed;

    private static class GamePagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles; the array length is the page count, so the chosen array fixes how many game
         * lists appear.
         */
        @NonNull
        private final String[] tabNames;

        private GamePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            // Overseas builds with a non-Chinese locale use the overseas tab set; every other case
            // picks between two arrays by a remote-config flag for hiding the overseas game list.
            if (RegionUtils.isOverseas() && !UiUtils.isChineseLocale(context)) {
                tabNames = context.getResources().getStringArray(R.array.game_tab_names_oversea);
            } else {
                tabNames = context.getResources().getStringArray(
                        H5GameRemoteConfig.isOverseasGameListHidden()
                                ? R.array.custom_add_game_tab_names_hide
                                : R.array.custom_add_game_tab_names);
            }
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Pages are supplied by the presenter by position rather than created here.
            return AllGameListPresenter.getInstance().getGameList(position);
        }

        @Override
        public java.lang.CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass reuses a fragment already attached for this position, so restored
            // fragments are registered with the presenter here as well as new ones from getItem.
            Fragment item = (Fragment) super.instantiateItem(container, position);
            if (item instanceof FragmentGameList) {
                AllGameListPresenter.getInstance().putGameList(
                        position, (FragmentGameList) item
                );
            }
            return item;
        }
    }

    {
        // Runs during construction, before any lifecycle method, so the presenter is available to
        // onCreateView and the view callbacks.
        presenter = getPresenter();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @NonNull
    @Override
    public AllGameListPresenter createPresenter() {
        return AllGameListPresenter.getInstance();
    }

    @Override
    public AllGameListPresenter.AllGameListView getPresenterView() {
        return this;
    }

    @Override
    public void showTab(int tabIndex) {
        // Before showNetworkError builds the pager there is nothing to switch, so early calls are
        // dropped; out-of-range indices are ignored as well.
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        if (tabIndex < 0 || tabIndex >= adapter.getCount()) {
            return;
        }
        // Switches without the scroll animation.
        viewPager.setCurrentItem(tabIndex, false);
    }

    @Override
    public boolean isLoading() {
        // True only between onResume and onPause.
        return isPageResumed;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                UmengStatistic.sendEventByName(activity,
                        UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_CLICK.getEventName()
                );
                UiUtils.launchActivity(activity, ActivitySearchGame.class);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                R.layout.fragment_gamelist_loading_ui, container, false
        );
        // Asks the presenter to load; the list UI is built later, when it calls showNetworkError.
        presenter.displayGameList();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageResumed = false;
        // Page end is reported only while the fragment is visible to the user, matching the start
        // call in onResume.
        if (getUserVisibleHint()) MobclickAgent.onPageEnd("GameList");
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageResumed = true;
        // Each resume also asks the presenter to show any upgrade failure.
        presenter.showUpgradeFailure();
        if (getUserVisibleHint()) MobclickAgent.onPageStart("GameList");
    }

    @Override
    public void showNetworkError() {
        // Skips the build when the view is gone or the fragment is no longer attached to an
        // activity.
        if (rootView == null || getActivity() == null) return;

        setupViewPager();
        setupTabs();
        rootView.findViewById(R.id.bt_search).setOnClickListener(this);

        // The starting tab comes from the presenter's download flag; showTab drops it if it falls
        // outside the tab range.
        int downloadFlag = presenter.getDownloadFlag(false, true);
        showTab(downloadFlag);

        // 这行让显示从“正在加载”变成“列表”
        ViewFlipper viewFlipper = rootView.findViewById(R.id.view_flipper_custom);
        viewFlipper.showNext();
    }

    private void setupViewPager() {
        viewPager = rootView.findViewById(R.id.vp_games);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        viewPager.setAdapter(new GamePagerAdapter(getActivity(), getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    private void setupTabs() {
        PagerTab pagerTab = rootView.findViewById(R.id.pager_tab);
        pagerTab.setViewPager(viewPager);
        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the third tab (index 2) sends a page event tagged
                // no_h5_game_list_page.
                if (position == 2) {
                    UmengStatistic.sendEventByNameWithValue(AppMain.getContext(),
                            UmengStatistic.StatisticEvent.MY_GAME_LIST_PAGE.getEventName(), "no_h5_game_list_page");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change is passed to the presenter for page-view tracking.
        presenter.trackPageView(isVisibleToUser);
    }

    @Override
    public void showToast(@NonNull String message) {
        // Toasts are dropped while the fragment is not visible to the user.
        if(getUserVisibleHint())
            ToastUtil.showToast(message);
    }
}
