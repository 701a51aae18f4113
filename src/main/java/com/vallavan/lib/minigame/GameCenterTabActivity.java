/*
 * Hosts the game center as a row of server-configured tabs above a ViewPager, under a header with
 * back, search, favorites and a hidden profile entry. onCreate wires the header from the intent
 * extras, shows a blocking notice on systems below Android 6.0, installs the RxVolley queue and
 * requests the tab config. When the config arrives, setupTabs creates a TabButton and, for known
 * types, a fragment for each entry, then attaches the pager adapter, which serves the fragments
 * list by index. A tab click comes back through selectTab, which moves the pager and marks only
 * that button selected.
 */
package com.vallavan.lib.minigame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.http.RequestQueue;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.main.BaseActivity;
import com.vallavan.lib.leto.mgc.AppChannel;
import com.vallavan.lib.leto.mgc.MeActivity;
import com.vallavan.lib.leto.mgc.MeFragment;
import com.vallavan.lib.minigame.bean.TabBean;
import com.vallavan.lib.minigame.bean.TabConfigResultBean;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.vallavan.lib.minigame.view.TabButton;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GameCenterTabActivity extends BaseActivity implements TabButton.OnTabClickListener {
	private final String activityName = "GameCenterActivity";
	String srcAppId;
	String srcAppPath;
	ImageView backButton;
	private RelativeLayout searchLayout;
	LinearLayout tabContainer;
	ViewPager viewPager;
	/**
	 * setupTabs fills tabButtons and fragments together, so their indexes line up only while every
	 * tab type is 0 or 1.
	 */
	List<TabButton> tabButtons = new ArrayList<>();
	List<Fragment> fragments = new ArrayList<>();
	List<TabBean> tabBeans = new ArrayList<>();
	/**
	 * Last config received; setupTabs reads it without a null check.
	 */
	TabConfigResultBean tabConfig;
    /**
     * The page setupTabs expects the pager to be on.
     */
    int initialPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Leto.init(this);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        this.setContentView(MResource.getIdByName(this, "R.layout.leto_gamecenter_tab_activity"));

        // These extras are written by start(). If the orientation extra is absent, null replaces
        // the "portrait" default.
        orientation = getIntent().getStringExtra("app_orientation");
        srcAppId = getIntent().getStringExtra("src_app_id");
        srcAppPath = getIntent().getStringExtra("src_app_path");

        backButton = findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        searchLayout = findViewById(MResource.getIdByName(this, "R.id.rl_search"));
        tabContainer = findViewById(MResource.getIdByName(this, "R.id.tab_content"));
        viewPager = findViewById(MResource.getIdByName(this, "R.id.viewPager"));
        meContainer = findViewById(MResource.getIdByName(this, "R.id.me_container"));
        titleView = findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        favoriteView = findViewById(MResource.getIdByName(this, "R.id.tv_favorite"));
        bubbleTitle = (TextView) findViewById(MResource.getIdByName(this, "R.id.bubble_title"));
        // For one channel the bubble title text is replaced.
        if (BaseAppUtil.getChannelID(this).equals(AppChannel.BUSHUBAO.getValue())) {
            bubbleTitle.setText("兑换");
        }
        // Back, favorites and profile views may be absent from the layout, hence the null checks;
        // titleView and searchLayout are used without checks and must exist.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        if (favoriteView != null) {
            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteActivity.start(GameCenterTabActivity.this, srcAppId, srcAppPath);
                }
            });
        }
        if (meContainer != null) {
            meContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig appConfig = new AppConfig(srcAppId, LoginManager.getUserId(GameCenterTabActivity.this));
                    MeActivity.start(GameCenterTabActivity.this, appConfig);
                }
            });
            // The profile entry gets its click listener but starts hidden.
            meContainer.setVisibility(View.GONE);
        }
        titleView.setText(getResources().getString(MResource.getIdByName(this, "R.string.leto_title_gamecenter")));
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(GameCenterTabActivity.this);
            }
        });

		// The version check does not stop setup: the queue and the tab config load still run
		// behind the dialog.
		checkSystemVersion();
		try {
			// If building the queue throws, the exception is swallowed and the queue is not
			// replaced.
			RxVolley.setRequestQueue(RequestQueue.newRequestQueue(BaseAppUtil.getDefaultSaveRootPath(this, "RxVolley")));
		} catch (Exception e){

		}

		loadTabConfig();
	}

    @Override
    public void onBackPressed() {
        this.finish();
    }

    AlertDialog versionDialog;

    /**
     * Below API 23 a non-cancellable dialog is shown, and its only button dismisses it and
     * finishes the activity; newer systems see nothing.
     */
    public void checkSystemVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(MResource.getIdByName(this, "R.string.leto_toast_the_system_version_low")));
            builder.setPositiveButton(getString(MResource.getIdByName(this, "R.string.leto_know_it")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    versionDialog.dismiss();
                    finish();
                }
            });
            versionDialog = builder.create();
            versionDialog.show();
        }
    }

    /**
     * A null context is ignored. FLAG_ACTIVITY_NEW_TASK lets callers outside an activity start
     * this screen, and FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead
     * of stacking a new one.
     */
    @Keep
    public static void start(Context context, String orientation, String srcAppId, String srcAppPath) {
        if (context != null) {
            Intent intent = new Intent(context, GameCenterTabActivity.class);
            intent.putExtra("app_orientation", orientation);
            intent.putExtra("src_app_id", srcAppId);
            intent.putExtra("src_app_path", srcAppPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
	}

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears Glide's memory cache and cancels pending RxVolley requests tagged with this
		// activity.
		GlideUtil.clearMemory(this);
        RxVolley.getRequestQueue().cancelAll(this);
	}

    /**
     * index must be below tabButtons.size(), or get throws IndexOutOfBoundsException after the
     * pager has already moved.
     */
    @Override
    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
        for (TabButton button : tabButtons) {
            button.setSelected(false);
        }
        tabButtons.get(index).setSelected(true);
    }

    private void loadTabConfig() {
        // On success the config is stored and the tabs are built; a null payload is ignored and a
        // failure only shows the message.
        ApiUtil.getTabConfig(this, new HttpCallbackDecode<TabConfigResultBean>(this, null) {

            @Override
            public void onDataSuccess(TabConfigResultBean data) {
                applyTabConfig(data);
            }

            public void applyTabConfig(TabConfigResultBean data) {
                if (data != null) {
                    tabConfig = data;
                    setupTabs();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(GameCenterTabActivity.this, msg);
            }
        });
    }

    private void setupTabs() {
        // Tabs are built only when tabstatus is 2; any other status still installs an adapter,
        // which then has no pages.
        if (tabConfig.getTabstatus() == 2) {
            BaseAppUtil.getDeviceWidth(this);
            if (tabConfig.getTablist().size() > 0) {
                // Each button gets an equal share of the device width, so 1080 px over 4 tabs
                // gives 270 px each; weight 1 is also set.
                int width = BaseAppUtil.getDeviceWidth(this) / tabConfig.getTablist().size();
                for (int i = 0; i < tabConfig.getTablist().size(); ++i) {
                    TabButton tabButton = new TabButton(this, tabContainer);
                    tabButton.bindTab(tabConfig.getTablist().get(i), i);
                    tabButton.setTabClickListener(this);
                    LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.BOTTOM;
                    params.weight = 1;
                    tabContainer.addView(tabButton, params);
                    tabButtons.add(tabButton);
                    // Type 0 becomes a ranking page keyed by the tab id, and type 1 a profile page
                    // built from the channel id and user id; any other type adds a button but no
                    // page.
                    if (tabConfig.getTablist().get(i).getTabType() == 0) {
                        fragments.add(GameCenterRankFragment.getInstance(tabConfig.getTablist().get(i).getId()));
                    } else if (tabConfig.getTablist().get(i).getTabType() == 1) {
                        AppConfig appConfig = new AppConfig(BaseAppUtil.getChannelID(this), LoginManager.getUserId(this));
                        fragments.add(MeFragment.create(appConfig));
                    }
                }
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        viewPager.setAdapter(new TabPagerAdapter(fm));
        // If the pager is not on initialPage, it jumps to page 0 without animation.
        if(viewPager.getCurrentItem() != initialPage){
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * The state adapter can destroy and recreate off-screen fragment views; getItem returns the
     * prebuilt instances from fragments by position.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabBeans.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    TextView titleView;
    TextView favoriteView;
    TextView bubbleTitle;
    private View meContainer;
    String orientation = "portrait";
}
