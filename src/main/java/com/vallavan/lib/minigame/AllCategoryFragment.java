/*
 * Shows a two-pane category browser: a vertical list of category tabs beside a pager holding one
 * game-list fragment per category. The categories come from the "model" argument, or, when that is
 * absent, from a network request whose first section is used. bindCategories fills categoryNames
 * and fragments from the same category list, so the tab adapter and the page adapter share
 * positions. selectedIndex is shared by both panes: a tab tap or a page change updates it and
 * redraws the tabs so the matching tab is highlighted. The game-switch callbacks launch a chosen
 * game through Leto with srcAppId as the source.
 */
package com.vallavan.lib.minigame;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.JsonUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.AppListRequestBean;
import com.vallavan.lib.minigame.bean.GameCategory;
import com.vallavan.lib.minigame.bean.GameCenterBean;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.view.CustomViewPager;
import com.vallavan.lib.minigame.view.holder.CategoryTabHolder;
import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.base.view.recycleview.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryFragment extends Fragment implements ViewPager.OnPageChangeListener, IGameSwitchListener {

    private final String TAG = AllCategoryFragment.class.getSimpleName();
    private View rootView;
    /**
     * Index of the highlighted tab and current page; seeded from "init_cat_index" and compared
     * against positions in bindHolder.
     */
    private int selectedIndex =  0;
    private CustomViewPager viewPager;
    private RecyclerView categoryList;
    private List<String> categoryNames;
    /**
     * The default only lasts when there are no arguments; with arguments it is replaced by the
     * "app_orientation" value, which Bundle.getString returns as null when the key is absent.
     */
    private String appOrientation = "portrait";
    RelativeLayout searchLayout;
    private GameCenterSectionBean categoryGroup;
    /**
     * One page per category, in the same order as categoryNames; cleared and rebuilt by
     * bindCategories.
     */
    List<Fragment> fragments = new ArrayList<>();
    private String srcAppId;
    private String srcAppPath;

    /**
     * A null model is left out of the bundle, so onCreateView finds no section and fetches the
     * categories over the network; initCatIndex becomes the first page shown.
     */
    @Keep
    public static AllCategoryFragment getInstance(GameCenterSectionBean model, int initCatIndex) {
        AllCategoryFragment allCategoryFragment = new AllCategoryFragment();
        Bundle bundle = new Bundle();
        if(model != null)
            bundle.putSerializable("model",model);
        bundle.putInt("init_cat_index", initCatIndex);
        allCategoryFragment.setArguments(bundle);
        return allCategoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_all_category_fragment"), container, false);
        Bundle argument = getArguments();
        // Without arguments every field keeps its default, so categoryGroup stays null and the
        // categories are requested.
        if(argument != null) {
            appOrientation = argument.getString("app_orientation");
            srcAppId = argument.getString("src_app_id");
            srcAppPath = argument.getString("src_app_path");
            categoryGroup = (GameCenterSectionBean) argument.getSerializable("model");
            selectedIndex = argument.getInt("init_cat_index");
        }

        searchLayout = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.rl_search"));
        searchLayout.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                SearchActivity.start(getActivity());
                return true;
            }
        });

        categoryList = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.category_list"));
        viewPager = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.viewPager"));

        // Recreated empty on each view creation; bindCategories only appends to it and does not
        // clear it.
        categoryNames = new ArrayList<>();
        // Keeps up to two pages on each side of the current one alive, so nearby category lists
        // are not rebuilt on every switch.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setScrollDisabled(true);

        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Separates tabs with a 1dp divider in #f3f3f3.
        categoryList.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getActivity(), 1), ColorUtil.parseColor("#f3f3f3")));
        // With a section already in hand the panes are built at once; otherwise they are built
        // later from the response in handleGameList.
        if(categoryGroup == null)
            requestCategories();
        else
            bindCategories();

        return rootView;
    }

    /**
     * For each category, appends its name and a game-list fragment keyed by the section id and
     * category id, then attaches both adapters. Because the tab count comes from categoryNames and
     * the tab content from categoryGroup, the two must come from the same list.
     */
    private void bindCategories() {
        fragments.clear();
        for (GameCategory category : categoryGroup.getCategoryList()) {
            categoryNames.add(category.getName());
            fragments.add(CustomGameListFragment.newInstance(-4, categoryGroup.getId(), category.getId(), null, appOrientation,srcAppId, srcAppPath, 15, 0));
        }
        categoryList.setAdapter(new CategoryAdapter());
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
        // After setAdapter the pager sits on page 0, so with three categories and init_cat_index 2
        // this jumps straight to page 2 without animation; with index 0 the call is skipped.
        if(viewPager.getCurrentItem() != selectedIndex)
            viewPager.setCurrentItem(selectedIndex, false);
    }

    /**
     * Serializes a request carrying the channel id and dt 1 with Gson, turns it into a query
     * string with JsonUtil.getMapParams and appends it to the minigame list URL. A non-cancellable
     * loading message shows while the uncached request runs; it is tagged with the activity.
     * Success hands the decoded GameCenterBean to handleGameList, and failure shows the server
     * message as a toast.
     */
    private void requestCategories() {
        AppListRequestBean appListRequestBean = new AppListRequestBean();
        appListRequestBean.setApp_id(BaseAppUtil.getChannelID(getActivity()));
        appListRequestBean.setDt(1);

        Gson gson = new Gson();
        String requestJson = gson.toJson(appListRequestBean);
        String signParam = JsonUtil.getMapParams(requestJson);

        String url = SdkApi.getMinigameList() + "?" + signParam;

        HttpCallbackDecode<GameCenterBean> gameListCallback = new HttpCallbackDecode<GameCenterBean>(getActivity(), null) {
            @Override
            public void onDataSuccess(GameCenterBean data) {
                handleGameList(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(AllCategoryFragment.this.getActivity(), msg);
            }
        };
        gameListCallback.setShowTs(false);
        gameListCallback.setLoadingCancel(false);
        gameListCallback.setShowLoading(true);
        gameListCallback.setLoadMsg(getResources().getString(MResource.getIdByName(getActivity(),"R.string.loading")));
        new RxVolley.Builder().shouldCache(false).url(url).callback(gameListCallback).setTag(getActivity()).doTask();
    }

    /**
     * Uses only the first section of the response; null or empty data leaves both panes without
     * categories.
     */
    public void handleGameList(GameCenterBean data) {
        if (data != null && data.getGameCenterData().size() > 0) {
            this.categoryGroup = data.getGameCenterData().get(0);
            bindCategories();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A tab tap sets selectedIndex before switching pages, so the resulting callback finds the
        // index equal and skips a second redraw.
        if (selectedIndex != position) {
            selectedIndex = position;
            categoryList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the prebuilt fragments by position from the child fragment manager; the count follows
     * categoryNames.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categoryNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryNames.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((CategoryTabHolder)viewHolder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            return createHolder(viewGroup, position);
        }

        @NonNull
        public CategoryTabHolder createHolder(@NonNull ViewGroup viewGroup, int position) {
            return CategoryTabHolder.create(getActivity(), viewGroup);
        }

        /**
         * Highlights the tab whose position equals selectedIndex. A tap on the current page does
         * nothing; otherwise it updates the highlight first and then switches the pager without
         * animation.
         */
        public void bindHolder(@NonNull CategoryTabHolder viewHolder, int position) {
            viewHolder.bind(categoryGroup.getCategoryList().get(position), position);
            viewHolder.setHighlighted(selectedIndex == position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() != position) {
                        selectedIndex = position;
                        categoryList.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(position, false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryNames.size();
        }
    }

    /**
     * Copies the launch details into a GameModel and starts the game in the BANNER scene. appId
     * must parse as an int, or Integer.parseInt throws before the launch. Download and launch
     * completion are only logged; errors are shown as a toast.
     */
    @Override
    public void onJump(String appId, String packageUrl, int isCollect, String apkUrl, String apkPackageName, String name, int isCps, String splashPic, int isKpAd, int isMore, String icon, String shareUrl, String shareMsg, String path, int classify, String deviceOrientation) {
        GameModel gameModel = new GameModel();
        gameModel.setId(Integer.parseInt(appId));
        gameModel.setIs_collect(isCollect);
        gameModel.setPackageurl(packageUrl);
        gameModel.setApkpackagename(apkPackageName);
        gameModel.setApkurl(apkUrl);
        gameModel.setName(name);
        gameModel.setIs_cps(isCps);
        gameModel.setSplash_pic(splashPic);
        gameModel.setIs_kp_ad(isKpAd);
        gameModel.setIs_more(isMore);
        gameModel.setIcon(icon);
        gameModel.setShare_msg(shareMsg);
        gameModel.setShare_url(shareUrl);
        gameModel.setClassify(classify);
        gameModel.setDeviceOrientation(deviceOrientation);
        Leto.getInstance().jumpGameWithGameInfo(getContext(), srcAppId, appId, gameModel, LetoScene.BANNER, new IJumpListener() {
            @Override
            public void onDownloaded(String url) {
                LetoTrace.d(TAG, "download complete");
            }

            @Override
            public void onLaunched() {
                LetoTrace.d(TAG, "start complete");
            }

            @Override
            public void onError(JumpError error, String msg) {
                ToastUtil.show(getContext(), msg);
            }
        });
    }

    /**
     * Launches by the game's numeric id in the GAMECENTER scene, passing the extended info
     * through.
     */
    @Override
    public void onJump(GameInfo gameInfo,GameExtendInfo gameExtendInfo) {
        Leto.getInstance().jumpMiniGameWithAppId(getContext(), srcAppId, String.valueOf(gameInfo.getId()), LetoScene.GAMECENTER,gameExtendInfo);
    }
}
