/*
 * Shows the challenge awards as two swipeable tabs, last week first and this week second, with the
 * tab strip and the ViewPager kept in step. Once the host activity exists, it shows a loading
 * dialog and requests the award list. A non-null reply is stored in awardList, and only then is
 * the pager adapter installed, so each week page is built from the loaded data. A failure or a
 * null reply closes the loading dialog and opens a retry dialog, which either repeats the request
 * or finishes the host activity. Each selection listener moves the other widget only when the
 * positions differ.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.http.YikeHttpCallback;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.tablayout.CommonTabLayout;
import com.pelnefen.game.base.view.tablayout.entity.TabEntity;
import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;
import com.pelnefen.game.base.view.tablayout.listener.OnTabSelectListener;
import com.pelnefen.game.cgc.bean.YikeGetChallengeAwardListResultBean;
import com.pelnefen.game.cgc.util.YikeApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * It implements both listener interfaces so that a tab tap can move the pager and a swipe can move
 * the tab indicator.
 */
public class ChallengeAwardFragment extends Fragment implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles;
    private String lastWeekTitle;
    private String thisWeekTitle;
    /**
     * Null until the first successful load; WeekPagerAdapter reads it whenever it builds a page.
     */
    private YikeGetChallengeAwardListResultBean awardList;
    private View rootView;
    private String loadingText;
    private String failedText;

    public static Fragment newInstance() {
        return new ChallengeAwardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        // Layouts, ids and strings are all looked up through MResource by their name strings
        // rather than through compile-time R constants.
        rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_fragment_challenge_award"), container, false);
        tabLayout = rootView.findViewById(MResource.getIdByName(context, "R.id.tabs"));
        viewPager = rootView.findViewById(MResource.getIdByName(context, "R.id.viewPager"));
        lastWeekTitle = getString(MResource.getIdByName(context, "R.string.cgc_last_week_award"));
        thisWeekTitle = getString(MResource.getIdByName(context, "R.string.cgc_this_week_award"));
        loadingText = getString(MResource.getIdByName(context, "R.string.loading"));
        failedText = getString(MResource.getIdByName(context, "R.string.cgc_get_challenge_award_failed"));
        titles = new ArrayList<>();
        // With only two pages, a limit of 2 keeps both week fragments alive, so switching tabs
        // never rebuilds a page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setOnTabSelectListener(this);

        tabLayout.setTabPadding(0);
        tabLayout.setIndicatorMargin(0, 0, 0, 0);
        tabLayout.setIconVisible(false);
        tabLayout.setIndicatorWidth(24);
        tabLayout.setIndicatorBounceEnable(true);
        tabLayout.setIndicatorColor(Color.parseColor("#3D9AF0"));
        tabLayout.setIndicatorHeight(3);
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setTextBold(1);
        tabLayout.setTextSelectColor(Color.parseColor("#3D9AF0"));
        tabLayout.setTextUnselectColor(Color.BLACK);
        tabLayout.setTextsize(16.0f);
        // Each tab is half the device width, converted from pixels to dp, so the two equal tabs
        // together span the screen.
        tabLayout.setTabWidth(DensityUtil.px2dip(context, BaseAppUtil.getDeviceWidth(context) / 2));
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        // The order here fixes the positions: index 0 is last week, and getItem maps position 0 to
        // lastWeek = true.
        titles.add(lastWeekTitle);
        titles.add(thisWeekTitle);
        tabEntities.add(new TabEntity(lastWeekTitle, 0, 0));
        tabEntities.add(new TabEntity(thisWeekTitle, 0, 0));
        tabLayout.setTabData(tabEntities);
        tabLayout.setCurrentTab(0);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog stays up until showPages or showLoadError dismisses it.
        DialogUtil.showDialog(getContext(), loadingText);
        loadAwardList();
    }

    private void loadAwardList() {
        final Context context = getContext();
        YikeApiUtil.getChallengeAwardList(context, new YikeHttpCallback(context) {
            @Override
            public void onDataSuccess(Object data) {
                handleAwardList((YikeGetChallengeAwardListResultBean) data);
            }

            public void handleAwardList(YikeGetChallengeAwardListResultBean shared) {
                // A null payload counts as a failure and gets the same retry path as a network
                // error.
                if (shared != null) {
                    awardList = shared;
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showPages();
                        }
                    });
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(String errorMsg, final String rawMsg) {
                // The base callback runs its own failure handling first; the retry dialog follows.
                super.onFailure(errorMsg, rawMsg);
                showLoadError();
            }
        });
    }

    private void showLoadError() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                DialogUtil.showRetryDialog(getActivity(), failedText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive shows the loading dialog again and repeats the whole request;
                        // any other button closes the host activity instead of leaving an empty
                        // screen.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DialogUtil.showDialog(getActivity(), loadingText);
                            loadAwardList();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    private void showPages() {
        //设置数据
        viewPager.setAdapter(new WeekPagerAdapter(getChildFragmentManager()));
        DialogUtil.dismissDialog();
    }

    /**
     * Network callbacks are posted through the host activity because view and dialog changes must
     * run on the main thread. A reply that arrives after the fragment has left its activity (the
     * screen was closed or turned) is dropped.
     */
    private void runOnUi(Runnable run) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(run);
    }

    @Override
    public void onTabSelect(int position) {
        // The guard breaks the loop: setCurrentItem fires onPageSelected, which would otherwise
        // set the tab again.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // This mirrors onTabSelect; the position check stops the tab and the pager from
        // re-triggering each other endlessly.
        if (tabLayout.getCurrentTab() != i) {
            tabLayout.setCurrentTab(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class WeekPagerAdapter extends FragmentStatePagerAdapter {

        public WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This is always 2 once onCreateView has filled titles.
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 makes a last-week page and position 1 a this-week page; both get the same
            // full result bean and pick their half from it.
            return ChallengeAwardWeekFragment.newInstance(position == 0, awardList);
        }
    }
}
