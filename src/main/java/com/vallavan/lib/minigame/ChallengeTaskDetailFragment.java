/*
 * Shows one game's detail page. A header displays the icon, name, play count and star rating, and
 * a start button converts the task and opens matchmaking. Below it a tab strip is bound to a
 * `ViewPager` that has a single weekly page. The `titles` list feeds both the tab data and the
 * pager adapter, so the two must hold matching entries. Tab selection drives the pager, but the
 * page callbacks do nothing, so swipes are not mirrored back to the tabs.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.GameDataUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.StarBar;
import com.pelnefen.game.base.view.tablayout.CommonTabLayout;
import com.pelnefen.game.base.view.tablayout.entity.TabEntity;
import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;
import com.pelnefen.game.base.view.tablayout.listener.OnTabSelectListener;
import com.pelnefen.game.cgc.MatchmakingActivity;

import java.util.ArrayList;
import java.util.List;

public class ChallengeTaskDetailFragment extends Fragment implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Read from the arguments in `onCreate`, then used by the header, the start button and every
     * page the adapter creates.
     */
    GameInfo task;
    View rootView;
    /**
     * Backs the adapter's `getCount` and `getPageTitle`; it is created and filled in
     * `onCreateView` before the adapter is attached.
     */
    private List<String> titles;
    ImageView gameIcon;
    TextView gameName;
    TextView playNum;
    TextView startButton;
    StarBar starBar;
    TextView ratingView;
    private String weeklyTitle;

    /**
     * A null task leaves no `model` key, so `onCreate` reads back null.
     */
    public static Fragment newInstance(GameInfo task) {
        ChallengeTaskDetailFragment fragment = new ChallengeTaskDetailFragment();
        Bundle bundle = new Bundle();
        if (task != null) {
            bundle.putSerializable("model", task);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Guards against the fragment being created without arguments, for example when
        // `newInstance` was not used.
        if (bundle != null) {
            task = (GameInfo) bundle.getSerializable("model");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_fragment_challenge_task_detail"), container, false);
        gameIcon = rootView.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
        gameName = rootView.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));
        playNum = rootView.findViewById(MResource.getIdByName(context, "R.id.play_num"));
        starBar = rootView.findViewById(MResource.getIdByName(context, "R.id.starBar"));
        ratingView = rootView.findViewById(MResource.getIdByName(context, "R.id.tv_rating"));
        startButton = rootView.findViewById(MResource.getIdByName(context, "R.id.btn_start_game"));
        tabLayout = rootView.findViewById(MResource.getIdByName(context, "R.id.tabs"));
        viewPager = rootView.findViewById(MResource.getIdByName(context, "R.id.viewPager"));

        weeklyTitle = getString(MResource.getIdByName(context, "R.string.weekly_game"));

        // Loads the icon with rounded corners of radius 9.
        GlideUtil.loadRoundedCorner(getActivity(), task.getIcon(), gameIcon, 9);
        gameName.setText(task.getName());
        // The play count is inserted as text into a fixed label template.
        playNum.setText(String.format("%s万人在玩", task.getPlay_num()));
        // A grade of 0 is treated as unrated and shown as a mark of 9 with the label "9分"; any
        // other grade is shown as given.
        if (task.getGrade() == 0) {
            starBar.setMark(9);
            ratingView.setText("9分");
        } else {
            starBar.setMark((float) task.getGrade());
            ratingView.setText(task.getGrade() + "分");
        }

        startButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // The task is converted with `GameDataUtil.convertGameModel` before it is passed
                // to `MatchmakingActivity`.
                MatchmakingActivity.start(getContext(), GameDataUtil.convertGameModel(task));
                return true;
            }
        });
        titles = new ArrayList<>();
        // Keeps up to two pages on each side of the current one alive; with a single page this has
        // no visible effect.
        viewPager.setOffscreenPageLimit(2);
        // Both directions are registered, but only the tab-to-pager direction does anything.
        viewPager.addOnPageChangeListener(this);
        tabLayout.setOnTabSelectListener(this);
        tabLayout.setTabPadding(7);
        tabLayout.setIndicatorMargin(9, 0, 9, 0);
        tabLayout.setIconVisible(false);
        tabLayout.setIndicatorBounceEnable(true);
        tabLayout.setIndicatorColor(Color.parseColor("#3D9AF0"));
        tabLayout.setIndicatorHeight(3);
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setTextBold(1);
        tabLayout.setTextSelectColor(Color.parseColor("#3D9AF0"));
        // The selected and unselected colours are the same, so only the indicator marks the
        // current tab.
        tabLayout.setTextUnselectColor(Color.parseColor("#3D9AF0"));
        tabLayout.setTextsize(16);
        tabLayout.setIndicatorCornerRadius(2);
        ArrayList<CustomTabEntity> tabList = new ArrayList<>();
        // Index 0 of `titles` and of `tabList` describe the same page, and both must gain or lose
        // entries together.
        titles.add(weeklyTitle);
        tabList.add(new TabEntity(weeklyTitle, 0, 0));
        // Set after `titles` is filled, so the adapter reports a count of 1 from the start.
        viewPager.setAdapter(new WeeklyPagerAdapter(getChildFragmentManager()));
        tabLayout.setTabData(tabList);
        tabLayout.setCurrentTab(0);
        return rootView;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Left empty, so a page change does not update the tab layout.
     */
    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabSelect(int i) {
        // Skips the call when the pager is already on that page, so no redundant page change
        // happens.
        if (viewPager.getCurrentItem() != i) {
            viewPager.setCurrentItem(i);
        }
    }

    @Override
    public void onTabReselect(int i) {

    }

    /**
     * A state adapter destroys pages that leave the offscreen window and saves their state, rather
     * than keeping every fragment in memory.
     */
    private class WeeklyPagerAdapter extends FragmentStatePagerAdapter {
        public WeeklyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is ignored: every page is a new weekly game fragment for the same task.
            return ChallengeWeeklyGameFragment.newInstance(task);
        }
    }
}
