/*
 * Hosts three pages in a ViewPager behind a CommonTabLayout, with tab selection and page swipes
 * kept in step. onTabSelect moves the pager and onPageSelected moves the tab, each only when the
 * index differs, so neither change echoes back into a loop. Pages come from TabPagerAdapter, which
 * hands out one cached WithdrawSubHistoryFragment per position from fragmentCache. tabTitles
 * supplies the page count, the pager titles and the tab labels.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.tablayout.CommonTabLayout;
import com.pelnefen.game.base.view.tablayout.entity.TabEntity;
import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;
import com.pelnefen.game.base.view.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawHistoryFragmentV2 extends Fragment implements ViewPager.OnPageChangeListener, OnTabSelectListener {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private int pagerId;
    private View rootView;

    /**
     * Its size drives the page count and the offscreen limit; the tab loop below reads exactly
     * three entries, so the list must keep at least three.
     */
    private List<String> tabTitles = Arrays.asList("游戏赚记录", "小游戏赚记录", "提现记录");

    @Keep
    public static WithdrawHistoryFragmentV2 create() {
        return new WithdrawHistoryFragmentV2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Context mContext = getContext();
        rootView = inflater.inflate(MResource.getIdByName(mContext, "R.layout.leto_mgc_withdraw_history_fragment_v2"), container, false);

        tabLayout = (CommonTabLayout) rootView.findViewById(MResource.getIdByName(mContext, "R.id.tabs"));

        pagerId = MResource.getIdByName(mContext, "R.id.viewPager");
        viewPager = (ViewPager) rootView.findViewById(pagerId);
        FragmentManager fragmentManager = getChildFragmentManager();
        // With three titles the limit is 2, so every page stays alive off screen instead of being
        // destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(tabTitles.size() - 1);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager));

        // One value serves as the tab padding and as the indicator's left and right margins, so
        // changing it moves all of them together.
        final int paddingValue = 22;
        tabLayout.setOnTabSelectListener(this);
        tabLayout.setTabPadding(paddingValue);
        tabLayout.setIndicatorMargin(paddingValue, 0, paddingValue, 2);
        tabLayout.setIconVisible(false);
        tabLayout.setIndicatorColor(Color.parseColor("#FF9500"));
        tabLayout.setIndicatorHeight(2);
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setTextSelectColor(Color.parseColor("#333333"));
        tabLayout.setTextUnselectColor(Color.parseColor("#999999"));
        tabLayout.setTextsize(12);

        ArrayList<CustomTabEntity> viewPagerTitles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            viewPagerTitles.add(new TabEntity(tabTitles.get(i), 0, 0));
        }
        tabLayout.setTabData(viewPagerTitles);

        // Selects the first tab to match the pager, which starts at item 0.
        tabLayout.setCurrentTab(0);

        return rootView;
    }

    @Override
    public void onTabSelect(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tabLayout.getCurrentTab() != position) {
            tabLayout.setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps a pager position to the fragment made for it, so repeated getItem calls for one
     * position return the same instance instead of a new one.
     */
    Map<Integer, Fragment> fragmentCache = new HashMap<>();

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // All three positions get a WithdrawSubHistoryFragment; the position only selects the
            // cache slot, not the kind of page.
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = WithdrawSubHistoryFragment.create();
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }
    }
}
