/*
 * Builds the header and tab area of the task detail screen from the GameInfo in its arguments. The
 * header shows the icon, name, player count, a star rating and a start button that opens the
 * mini-game through Leto. Below the header sit a CommonTabLayout and a ViewPager. The fragment
 * listens to both, but only tab selection acts, by moving the pager. The single page is a
 * GameTaskListFragment built with the same type and GameInfo. The inner adapter reads the titles
 * and fragments lists by index, so both must hold matching entries before the adapter is set.
 */
package com.vallavan.lib.minigame;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.StarBar;
import com.pelnefen.game.base.view.tablayout.CommonTabLayout;
import com.pelnefen.game.base.view.tablayout.entity.TabEntity;
import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;
import com.pelnefen.game.base.view.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class GameTaskDetailFragment extends Fragment implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    ImageView iconView;
    TextView nameView;
    GameInfo gameInfo;
    TextView startButton;
    TextView playNumView;
    TextView ratingView;
    StarBar starBar;
    View rootView;

    /**
     * -3 is only the default until initViews reads the arguments; after that it holds whatever int
     * newInstance received, which is the game id when the host is GameTaskDetailActivity.
     */
    private int type = -3;
    private List<String> titles;
    private CommonTabLayout tabLayout;
    List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    /**
     * "model" is stored only when gameInfo is non-null, so code that reads that argument can get
     * null back.
     */
    public static Fragment newInstance(int type, GameInfo gameInfo) {
        Fragment fragment = new GameTaskDetailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        if (gameInfo != null) {
            args.putSerializable("model", gameInfo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, because every child view is looked up
        // through it.
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_fragment_game_task_detail"), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        Bundle b = getArguments();
        if (b != null) {
            gameInfo = (GameInfo) b.getSerializable("model");
            // Bundle.getInt without a default returns 0 when "type" is missing, not the field's
            // initial -3.
            type = b.getInt("type");
        }
        iconView = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.iv_game_icon"));
        nameView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.tv_game_name"));
        playNumView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.play_num"));
        starBar = (StarBar) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.starBar"));
        ratingView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.tv_rating"));
        startButton = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.btn_start_game"));
        tabLayout = (CommonTabLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.tabs"));
        viewPager = (ViewPager) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.viewPager"));
        // 9 is the corner radius passed to GlideUtil for the rounded icon.
        GlideUtil.loadRoundedCorner(getActivity(), gameInfo.getIcon(), iconView, 9);

        nameView.setText(gameInfo.getName());
        // play_num is inserted as-is through %s into a label counted in units of ten thousand; for
        // example, 12 shows as "12万人在玩".
        playNumView.setText(String.format("%s万人在玩", gameInfo.getPlay_num()));
        // A grade of 0 is displayed as a mark of 9 and the text "9分". Any other grade is used
        // directly; for example, 7 gives setMark(7) and "7分".
        if (gameInfo.getGrade() == 0) {
            starBar.setMark(9.0f);
            ratingView.setText("9分");
        } else {
            starBar.setMark(gameInfo.getGrade());
            ratingView.setText(gameInfo.getGrade() + "分");
        }
        startButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // The numeric game id is converted to a string to serve as the app id for the
                // jump.
                Leto.getInstance().jumpMiniGameWithAppId(getActivity(), String.valueOf(gameInfo.getId()));
                return true;
            }
        });

        titles = new ArrayList<>();
        // The ViewPager keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setOnTabSelectListener(this);
        tabLayout.setTabPadding(7);
        tabLayout.setIndicatorMargin(9, 0, 9, 0);
        tabLayout.setIconVisible(false);
        tabLayout.setIndicatorBounceEnable(true);//指示器是否带有回弹效果
        tabLayout.setIndicatorColor(Color.parseColor("#3D9AF0"));
        tabLayout.setIndicatorHeight(3);
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setTextBold(1);
        tabLayout.setTextSelectColor(Color.parseColor("#3D9AF0"));
        // The selected and unselected text colours are the same, so the text colour does not
        // change when the selection changes.
        tabLayout.setTextUnselectColor(Color.parseColor("#3D9AF0"));
        tabLayout.setTextsize(16f);
        tabLayout.setIndicatorCornerRadius(2);
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        // titles, tabEntities and fragments each receive one entry in the same order, which keeps
        // them aligned at index 0; adding a tab means adding to all three together.
        titles.add("悬赏");

        tabEntities.add(new TabEntity("悬赏", 0, 0));

        fragments.add(GameTaskListFragment.newInstance(type, gameInfo));
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        TabPagerAdapter mAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Tab data is set after the adapter, and setCurrentTab(0) then selects the first and only
        // page.
        tabLayout.setTabData(tabEntities);
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelect(int position) {
        // Skips setCurrentItem when the pager is already on the chosen page.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * getItem returns the instance already built in fragments rather than creating a new one;
     * getCount comes from titles, so both lists must be the same length.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
