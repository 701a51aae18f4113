/*
 * Shows the ladder season awards as two swipeable pages, this season and last season, under a
 * two-tab header that stays in step with the pager. onCreate styles the status bar and tabs and
 * fills the page titles. onPostCreate then shows a loading dialog and requests the award list. A
 * non-null response is stored in awardData, and only then is the pager adapter set. A null
 * response or a failure shows a retry dialog that either reloads or closes the activity. Both
 * pages get the same award data and choose their season by page index.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.SeasonListBean;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.view.tablayout.CommonTabLayout;
import com.pelnefen.game.base.view.tablayout.entity.TabEntity;
import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;
import com.pelnefen.game.base.view.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that a tab tap can move the pager and a page swipe can
 * move the tab.
 */
public class LadderAwardActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    private CommonTabLayout tabLayout;
    private ImageView backButton;
    private ViewPager viewPager;
    /**
     * Page titles in page order: index 0 is this season and index 1 is last season. Its size is
     * the pager's page count.
     */
    private List<String> pageTitles;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LadderAwardActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            StatusBarUtil.setStatusBarColor(this,ColorUtil.parseColor("#22154D"));
        }
        StatusBarUtil.setAndroidNativeLightStatusBar(this,false);

        setContentView(MResource.getIdByName(this,"R.layout.leto_ladder_award_activity"));

        backButton = (ImageView) findViewById(MResource.getIdByName(this,"R.id.back"));
        tabLayout = (CommonTabLayout) findViewById(MResource.getIdByName(this, "R.id.tabs"));
        viewPager = (ViewPager) findViewById(MResource.getIdByName(this, "R.id.viewPager"));
        // These strings must be loaded before they are added to pageTitles and the tab list below.
        // The fields they fill are declared after this method.
        thisSeasonTitle = getString(MResource.getIdByName(this, "R.string.ladder_this_season_award"));
        lastSeasonTitle = getString(MResource.getIdByName(this, "R.string.ladder_last_season_award"));
        loadFailedText = getString(MResource.getIdByName(this, "R.string.cgc_get_ladder_award_list_failed"));
        loadingText = getString(MResource.getIdByName(this, "R.string.loading"));
        pageTitles = new ArrayList<>();
        // A limit of 2 keeps both pages alive, so swiping back and forth never rebuilds a
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        tabLayout.setOnTabSelectListener(this);
        tabLayout.setTabPadding(0);
        tabLayout.setIndicatorMargin(0, 0, 0, 0);
        tabLayout.setIconVisible(false);
        tabLayout.setIndicatorHeight(0);
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setTextBold(1);
        tabLayout.setTabTitlePadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 3), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 4));
        tabLayout.setTextSelectColor(Color.parseColor("#CC7A4200"));
        tabLayout.setTextUnselectColor(Color.parseColor("#CCFFFFFF"));
        tabLayout.setTextSelectBg(MResource.getIdByName(this, "R.drawable.leto_mgc_ladder_award_tab_select_bg"));
        tabLayout.setTextUnselectBg(MResource.getIdByName(this, "R.drawable.leto_mgc_ladder_award_tab_unselect_bg"));
        tabLayout.setTextsize(12);

        // Each tab's width: half the screen, converted from px to dip.
        // For example, 1080 px at density 3 gives 540 px, or 180 dip, per tab.
        int tabWidth = DensityUtil.px2dip(this, BaseAppUtil.getDeviceWidth(this) / 2);
        tabLayout.setTabWidth(tabWidth);

        // The tabs and pageTitles are filled in the same order, so a tab index always equals its
        // page index.
        final ArrayList<CustomTabEntity> tabList = new ArrayList<>();
        pageTitles.add(thisSeasonTitle);
        pageTitles.add(lastSeasonTitle);
        tabList.add(new TabEntity(thisSeasonTitle, 0, 0));
        tabList.add(new TabEntity(lastSeasonTitle, 0, 0));


        tabLayout.setTabData(tabList);
        // Tab 0 matches the pager's first page, which is this season.
        tabLayout.setCurrentTab(0);

        // The back arrow only closes this screen.
        backButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                finish();
                return true;
            }
        });
    }


    private String thisSeasonTitle;
    private String lastSeasonTitle;
    private String loadFailedText;
    private String loadingText;

    /**
     * Runs after onCreate, so the views and loadingText already exist when the dialog appears.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DialogUtil.showDialog(this, loadingText);
        loadAwardList();
    }

    /**
     * Sends the request and routes the result to showPages or showLoadError. The retry dialog
     * calls this again for each retry.
     */
    private void loadAwardList() {

        ApiUtil.getLadderAwardList(this, new HttpCallbackDecode<SeasonListBean>(this, null) {
            @Override
            public void onDataSuccess(SeasonListBean data) {
                onAwardLoaded(data);
            }

            // A null model is handled the same way as a network failure, so pages are never built
            // without data.
            public void onAwardLoaded(SeasonListBean model) {
                if (model != null) {
                    awardData = model;
                    showPages();
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(String statusCode, String error_msg) {
                // Lets the base callback run its own failure handling first, then shows the local
                // retry dialog.
                super.onFailure(statusCode, error_msg);
                showLoadError();
            }
        });

    }

    /**
     * The loading dialog is dismissed first, so the retry dialog does not sit on top of it. The
     * positive button shows the loading dialog again and reloads, and any other button closes the
     * activity.
     */
    private void showLoadError() {
        DialogUtil.dismissDialog();
        DialogUtil.showRetryDialog(this, loadFailedText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(LadderAwardActivity.this, loadingText);
                    loadAwardList();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The adapter is set only here, so fragments are created only once awardData holds a loaded
     * model. The loading dialog is dismissed after the pages are attached.
     */
    private void showPages() {
        viewPager.setAdapter(new LadderPagerAdapter(getSupportFragmentManager()));
        DialogUtil.dismissDialog();
    }

    /**
     * Null until the first successful load. It is read by LadderPagerAdapter.getItem when each
     * page is created.
     */
    private SeasonListBean awardData;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This check, together with the matching one in onTabSelect, stops each listener from
        // setting a position the other has already set.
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

    /**
     * A state pager adapter, so pages that leave the offscreen window can be destroyed and later
     * rebuilt from their arguments.
     */
    private class LadderPagerAdapter extends FragmentStatePagerAdapter {

        public LadderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is the last-season page, and every other position shows this season. For
            // example, getItem(0) gives lastSeason false.
            return LadderAwardFragment.newInstance(position == 1, awardData);
        }

    }
}
