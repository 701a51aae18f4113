/*
 * List-item holder that shows award tasks on three pages of a ViewPager, kept in step with a tab
 * strip above it. bind splits the tasks into per-type lists, stores one hint per type and sizes
 * the pager to fit the longest list. Tab and page selection each update the other only when they
 * differ, so they never call back and forth endlessly. Each page's fragment is built once and
 * cached, and it holds the same list object that later binds clear and refill.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.PPGameTaskListFragment;
import com.vallavan.lib.minigame.bean.GameAwardTask;
import com.vallavan.lib.minigame.bean.GameAwards;
import com.pelnefen.game.base.util.DensityUtil;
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

public class PPGameAwardsHolder extends BaseGameViewHolder<GameAwards> implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    /**
     * Title order matches the type keys 0, 1 and 2, and its size sets the adapter's page count.
     */
    private List<String> tabTitles = Arrays.asList("新手奖励", "赢金奖励", "充值奖励");
    Map<Integer, Fragment> fragmentCache = new HashMap<>();
    /**
     * The lists are created once and reused, so fragments that were given them see each later
     * bind's contents.
     */
    private Map<Integer, List<GameAwardTask>> tasksByType = new HashMap<>();
    private Map<Integer, String> hintsByType = new HashMap<>();
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept so that bind can derive a different id for each position from it.
     */
    private int viewPagerId;

    public static PPGameAwardsHolder create(Context context, ViewGroup parent, IGameSwitchListener gameItemClickListener) {
        View itemView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_pp_list_item_game_awards"), parent, false);
        return new PPGameAwardsHolder(itemView, gameItemClickListener);
    }

    public PPGameAwardsHolder(View itemView, IGameSwitchListener gameSwitchListener) {
        super(itemView, gameSwitchListener);
        // bind looks lists up by task type without a null check, so task types are expected to be
        // only 0, 1 or 2.
        tasksByType.put(0, new ArrayList<GameAwardTask>());
        tasksByType.put(1, new ArrayList<GameAwardTask>());
        tasksByType.put(2, new ArrayList<GameAwardTask>());
        Context context = itemView.getContext();
        tabLayout = (CommonTabLayout) itemView.findViewById(MResource.getIdByName(context, "R.id.tabs"));
        viewPagerId = MResource.getIdByName(context, "R.id.viewPager");
        viewPager = (ViewPager) itemView.findViewById(viewPagerId);

        // The item view's context must be a FragmentActivity, or this cast throws.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

        // With three pages, a limit of 2 keeps every page alive, so no cached fragment is torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new AwardsPagerAdapter(fragmentManager));
        tabLayout.setOnTabSelectListener(this);

        tabLayout.setTabPadding(22f);//tab padding
        tabLayout.setIndicatorMargin(22f, 0, 22f, 2);
        tabLayout.setIconVisible(false);//不显示图标
        tabLayout.setIndicatorColor(Color.parseColor("#FF9500"));//底部指示线颜色
        tabLayout.setIndicatorHeight(2);
        tabLayout.setTabSpaceEqual(true);//等分
        tabLayout.setTextSelectColor(Color.parseColor("#333333"));//字体选中颜色
        tabLayout.setTextUnselectColor(Color.parseColor("#999999"));//字体未选中颜色
        tabLayout.setTextsize(12f);

        ArrayList<CustomTabEntity> customTabEntities = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            // Both icon values are 0 because icons are hidden above.
            customTabEntities.add(new TabEntity(tabTitles.get(i), 0, 0));
        }
        tabLayout.setTabData(customTabEntities);
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void bind(GameAwards data, int pos) {
        int maxCount = 0;
        // When getTasks() is null, the lists keep their old contents but maxCount stays 0, which
        // collapses the pager to 30dp.
        if (data.getTasks() != null) {
            for (Map.Entry<Integer, List<GameAwardTask>> kv : tasksByType.entrySet()) {
                kv.getValue().clear();
            }
            for (GameAwardTask m : data.getTasks()) {
                // Example: types [0, 0, 1] give list 0 two tasks and list 1 one task, so maxCount
                // is 2.
                List<GameAwardTask> tasks = tasksByType.get(m.getType());
                tasks.add(m);

                maxCount = Math.max(maxCount, tasks.size());
            }
        }
        hintsByType.put(0, data.getNewer_task_hint());
        hintsByType.put(1, data.getCondition_task_hint());
        hintsByType.put(2, data.getRecharge_task_hint());

        // Gives each bound pager its own id, e.g. base + 1 at position 0 and base + 2 at position
        // 1, so fragment pages of different rows don't share a container id.
        viewPager.setId(viewPagerId + pos + 1);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // 60dp per row of the longest list plus 30dp: maxCount 2 gives 150dp, converted to pixels.
        layoutParams.height = DensityUtil.dip2px(itemView.getContext(), maxCount * 60 + 30);
        viewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Comparing first stops onTabSelect and onPageSelected from triggering each other again.
        if (tabLayout.getCurrentTab() != position) {
            tabLayout.setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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

    private class AwardsPagerAdapter extends FragmentStatePagerAdapter {

        public AwardsPagerAdapter(FragmentManager fm) {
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
            // Later calls return the cached fragment, and the hint it was given when created is
            // kept.
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {

                // The cast holds because the constructor filled every key with an ArrayList.
                fragment = PPGameTaskListFragment.newInstance((ArrayList<GameAwardTask>) tasksByType.get(position), hintsByType.get(position));
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }
    }
}
