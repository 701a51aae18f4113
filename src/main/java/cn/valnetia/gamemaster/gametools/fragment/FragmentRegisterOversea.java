/*
 * Tool page that lists games for overseas account registration, with a banner strip built from the
 * tool entrance's secondary-page banners. Each resume shows a loading dialog and asks
 * GameListRepository for games. The callback hops to the main thread and reads the repository's
 * current list, and showGames then fills the adapter, refreshes the banner and toggles the empty
 * view. onRefresh registers a one-shot acceleration-state observer that, when fired, unregisters
 * itself and requests the games again. Row holders bind icon, name and acceleration animation,
 * route clicks to the main page, the acceleration detail page or the game details page, and send
 * statistics events along the way.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.GameListRepository;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.RoundImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brisario.viewcommon.banner.BannerInfo;
import com.brisario.viewcommon.banner.XBanner;
import com.dalvolin.common.data.AccelGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 出海账号注册工具页面
 */
public class FragmentRegisterOversea extends FragmentToolBase {

    /**
     * Looked up in initBanner; refreshBanners skips its work while this is still null.
     */
    private XBanner banner;
    private RecyclerView recyclerView;

    /**
     * Created in initRecyclerView; showGames treats a null adapter the same as an empty game list.
     */
    private GameListAdapter adapter;
    /**
     * One observer instance, so the register call in onRefresh and the unregister calls always
     * refer to the same object.
     */
    @NonNull
    private final GameStateObserver gameObserver = new GameStateObserver();

    @Override
    protected void onPreInit() {
        // The adapter and every row holder keep the toolEntrance value they are given in
        // initRecyclerView, so it has to be resolved before the views are built.
        resolveToolEntrance();
    }

    // -------------------------- override --------------------------

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        return "abroad_account_register";
    }

    @Override
    protected View createView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_game_register, container, false);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the game list every time the page comes back to the foreground, not only on
        // first creation.
        requestGames();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog still open from requestGames so it does not stay up after the
        // page leaves the screen.
        LoadingDialog.release();
    }

    @Override
    public void onDestroy() {
        // 页面销毁时移除游戏加速状态监听
        AccelStateManager.getInstance().unregisterObserver(gameObserver);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        initBanner();
        initRecyclerView();
        bindEmptyView();
    }

    @Override
    protected void initDataAfterViews() {
        applyToolName();
        reportPageIn();
    }

    @Override
    protected void onRefresh() {
        // Hides the empty view first, so a refresh that bails out below leaves it hidden.
        setEmptyVisible(false);
        // 页面不可用时不刷新
        if (isActivityInvalid() || isNetworkUnavailable()) {
            // On an unusable activity or no network nothing is registered or restarted; the
            // observer is only registered by a refresh that gets past this check.
            return;
        }
        // 注册游戏加速状态监听
        AccelStateManager.getInstance().registerObserver(gameObserver);
        //刷新一下数据
        ToolEntranceRepository.start(hostActivity);
    }

    // -------------------------- 初始化Banner --------------------------

    private void initBanner() {
        banner = rootView.findViewById(R.id.banner_game_register);
        //设置图片加载器
        banner.setImageLoader((banner, model, view, position) -> loadBannerImage(banner, model, view, position));
        //设置点击事件
        banner.setOnItemClickListener((banner, model, view, position) -> onBannerClick(banner, model, view, position));
    }

    // -------------------------- 初始化RecyclerView --------------------------

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter captures toolEntrance as it is now; a later change to the fragment's field
        // does not reach rows created from this adapter.
        adapter = new GameListAdapter(toolEntrance);
        recyclerView.setAdapter(adapter);
    }

    // -------------------------- 加载 Banner数据 --------------------------
    private void loadBannerImage(XBanner banner, Object model, View view, int position) {
        // XBanner hands each model over as an Object; anything other than a BannerItem is left
        // untouched.
        if (!(model instanceof BannerItem)) {
            return;
        }
        ImageView imageView = (ImageView) view;
        // Clears any tag the reused banner view carries before it is loaded again.
        imageView.setTag(null);
        final String strUrl = ((BannerItem) model).getBannerUrl();
        // An empty URL or a gone activity shows the placeholder directly, so Glide.with is never
        // called for a destroyed activity.
        if (TextUtils.isEmpty(strUrl) || UiUtils.isActivityGone(hostActivity)) {
            imageView.setImageResource(R.drawable.tool_banner_placeholder);
            return;
        }
        RequestBuilder<Bitmap> builder = Glide.with(hostActivity).asBitmap();
        // If the download fails, BannerImageListener puts the same placeholder into this view.
        builder.load(strUrl).listener(new BannerImageListener(this, imageView)).into(imageView);
    }

    private void onBannerClick(XBanner banner, Object model, View view, int position) {
        if (!UiUtils.isActivityGone(hostActivity) && model instanceof BannerItem) {
            final BannerItem item = (BannerItem) model;
            // A missing or non-numeric jump target becomes -1 before it reaches AdJumper.
            final int targetType = parseJumpTarget(item.getBannerJumpTarget());
            final boolean isAdDesktop = false;
            // The last argument maps the item's full-screen flag to 1 or 0; the empty string and
            // the false flag are fixed for this page.
            AdJumper.jump(hostActivity, targetType,
                    item.getBannerJumpUrl(),
                    "", isAdDesktop, item.getOpenH5FullScreen() ? 1 : 0);
            //打点
            reportBannerClick((BannerItem) model, position);
        }
    }

    /**
     * 加载游戏列表
     */
    private void loadGameList() {
        // Reads the repository's current games rather than the list passed to the callback.
        List<GameIconInfo> list = GameListRepository.getGames();
        showGames(list);
    }

    private void onGameListChanged(List<GameIconInfo> gameList, boolean needRetry) {
        // The callback's list and retry flag are not used; the reload is posted to the main thread
        // because it touches the adapter and views.
        MainThreadHandler.getInstance().post(() -> loadGameList());
    }

    private class GameListAdapter extends RecyclerView.Adapter<GameViewHolder> {
        /**
         * Null until the first setData; getItemCount then reports 0, so onBindViewHolder is not
         * asked for any row.
         */
        @Nullable
        private List<GameIconInfo> data;
        private final ToolEntrance toolEntrance;
        public GameListAdapter(ToolEntrance toolEntrance) {
            this.toolEntrance = toolEntrance;
        }

        @Override
        public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
            List<GameIconInfo> list = data;
            // The second argument marks the final row so its divider is hidden: with 5 games, only
            // position 4 gets true.
            holder.bindGame(list == null ? null : list.get(position), position == getItemCount() - 1);
        }

        @NonNull
        @Override
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.register_game_item_view, parent, false);
            // Each holder receives the adapter's toolEntrance and uses it for its statistics
            // events.
            return new GameViewHolder(root,toolEntrance);
        }

        @Override
        public int getItemCount() {
            List<GameIconInfo> list = data;
            return list == null ? 0 : list.size();
        }

        /**
         * 设置数据源(会触发界面刷新)
         *
         * @param list 数据源
         */
        public void setData(@NonNull List<GameIconInfo> list) {
            // Keeps the caller's list itself, not a copy, and rebinds every row.
            data = list;
            notifyDataSetChanged();
        }
    }



    /**
     * 跳转类型
     */

    public int parseJumpTarget(String jumpTarget){
        // Null or empty gives -1, as does text that is not an int: "7" gives 7, "7a" gives -1.
        if(TextUtils.isEmpty(jumpTarget)){
            return -1;
        }
        try {
            return Integer.parseInt(jumpTarget);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * XBanner 的数据model实现类
     */
    public static class BannerItem extends ToolEntrance.SecondaryPageBanner implements BannerInfo {

        public BannerItem(String bannerName, String bannerUrl, String bannerJumpUrl, String bannerJumpTarget,
                          String clientParams) {
            // Every BannerItem is built through here, so each has its client params decoded before
            // XBanner ever receives it.
            super(bannerName, bannerUrl, bannerJumpUrl, bannerJumpTarget, clientParams);
            // 调用父类方法，解析clientParams数据
            decodeClientParams();
        }

        @Nullable
        @Override
        public Object getXBannerUrl() {
            // Returns null; images are loaded instead by the loader set in initBanner, which reads
            // getBannerUrl.
            return null;
        }

        @Nullable
        @Override
        public String getXBannerTitle() {
            // Returns null, so no title text is supplied to XBanner.
            return null;
        }

    }

    private class GameViewHolder extends RecyclerView.ViewHolder {

        private final RoundImageView gameIcon;
        private final TextView gameName;
        private final TextView goButton;
        private final LottieAnimationView accelAnimation;
        private final View lineView;
        private final View itemContainer;
        private final ToolEntrance toolEntrance;
        GameViewHolder(@Nullable View itemView, ToolEntrance toolEntrance) {
            super(itemView);
            this.gameIcon = itemView.findViewById(R.id.game_icon);
            this.gameName = itemView.findViewById(R.id.game_name);
            // The selected state lets the name scroll when the layout gives it marquee
            // ellipsizing.
            this.gameName.setSelected(true);
            this.goButton = itemView.findViewById(R.id.go);
            this.accelAnimation = itemView.findViewById(R.id.lottie_game_accel);
            // Folder for the Lottie animation's images, matching the accel_anim/accel.json file
            // set in updateAccelState.
            this.accelAnimation.setImageAssetsFolder("accel_anim/");
            this.lineView = itemView.findViewById(R.id.line);
            this.itemContainer = itemView.findViewById(R.id.register_game_item);
            this.toolEntrance = toolEntrance;
        }

        /**
         * “开始”按钮点击事件处理函数
         */
        private void onGoClick(GameIconInfo unionGame, View v) {
            if (UiUtils.isActivityGone(hostActivity)) {
                return;
            }
            // The game's flag picks its identity: when it is identified by package, the package
            // name is added, otherwise the app label, and isAccel is passed along as well.
            boolean isAccel = AccelGame.isIdentifiedByPackage(unionGame.getFlag());
            GameIconInfoManager.getInstance().addGameByPackage(isAccel ? unionGame.getPackageName() : unionGame.getAppLabel(), isAccel);

            // Opens the main activity with the game uid carried as an extra.
            Intent i = new Intent(hostActivity, ActivityMain.class);
            i.putExtra("intent_extra_game_uid", unionGame.getGameUid());
            FragmentRegisterOversea.this.startActivity(i);

            //打点,游戏按钮点击
            reportButtonClick(unionGame);

            //打点，游戏列表点击
            reportItemClick(unionGame);
        }

        private void onAccelClick(GameIconInfo unionGame, View v) {
            if (UiUtils.isActivityGone(hostActivity)) {
                return;
            }
            // Opens the acceleration detail page for the game's package; this is reached by
            // tapping the running animation.
            ActivityAccDetail.start(hostActivity,
                    3, unionGame.getPackageName(), false);
        }
        // item的点击事件
        private void onItemClick(GameIconInfo unionGame, View v) {
            if (UiUtils.isActivityGone(hostActivity)) {
                return;
            }
            // Called with this page's source name before startGameDetails opens the page.
            ActivityGameDetails.openGameDetailsPage("foreign_account_register");
            ActivityGameDetails.startGameDetails(hostActivity, unionGame.getGameUid(), "");
        }

        /**
         * 打点，游戏列表item点击
         */
        private void reportItemClick(@NonNull GameIconInfo unionGame) {
            // With no entrance this event is skipped entirely, whereas reportButtonClick still
            // sends its event with an empty enter_name.
            ToolEntrance entrance = toolEntrance;
            if (entrance == null) {
                return;
            }
            SensorsStatistic.trackEventWhenReady("app_tool_center_next_level_page_item_click",
                    "enter_name", entrance.getName(),
                    "item_name", unionGame.getGameName());
        }

        /**
         * 打点，游戏按钮点击
         */
        private void reportButtonClick(@NonNull GameIconInfo unionGame) {
            Map<String, String> map = new HashMap<>();
            map.put("next_level_page_type", "overseas_registration");
            ToolEntrance entrance = toolEntrance;
            map.put("enter_name", entrance == null ? "" : entrance.getName());
            map.put("button_name", "account_registration");
            map.put("overseas_registration_game_name", unionGame.getGameName());
            // nonNullContext is used because getContext returns null once the fragment is
            // detached.
            UmengStatistic.sendEventWithMap(UiUtils.nonNullContext(getContext()), "tool_center_next_level_page_click", map);
        }

        /**
         * 更新控制按钮(开始/加速动画)
         */
        private void updateAccelState(@NonNull GameIconInfo unionGame) {
            final boolean isAccel = unionGame.isAccelRunning();
            if (isAccel) {
                // INVISIBLE keeps the button's space, so the row layout does not shift while the
                // animation shows.
                goButton.setVisibility(View.INVISIBLE);
                accelAnimation.setAnimation("accel_anim/accel.json");
                accelAnimation.setVisibility(View.VISIBLE);
                //播放动画
                accelAnimation.playAnimation();
            } else {
                accelAnimation.setVisibility(View.GONE);
                //停止动画
                accelAnimation.cancelAnimation();
                // The view is hidden, the animation cancelled and its progress reset, so the next
                // run starts the animation from the beginning.
                accelAnimation.setProgress(0.0f);
                goButton.setVisibility(View.VISIBLE);
            }
        }

        private void loadIcon(@NonNull GameIconInfo unionGame) {
            final String url = unionGame.getIconUrl();
            // The same loading drawable serves three roles: the image for a missing URL, the
            // placeholder while loading and the error image.
            Drawable errorStub = UiUtils.getDrawableById(hostActivity, R.drawable.game_list_loading_icon);
            if (TextUtils.isEmpty(url)) {
                gameIcon.setImageDrawable(errorStub);
            } else {
                final RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.game_list_loading_icon)
                        .error(errorStub);
                // Glide 加载时可能抛出运行时异常，忽略
                try {
                    // Glide.with(itemView) ties the request to the row's view.
                    Glide.with(itemView)
                            .load(url)
                            .apply(options)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Both callbacks return false, so Glide applies the loaded
                                    // image or the error drawable itself.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(gameIcon);
                } catch (RuntimeException ignore) {
                }
            }
        }

        public void bindGame(@Nullable GameIconInfo unionGame, boolean latest) {
            // A null entry returns early, leaving the views and click listeners from the holder's
            // previous binding in place.
            if (unionGame == null) {
                return;
            }
            //加载游戏图标
            loadIcon(unionGame);
            gameName.setText(unionGame.getGameName());
            updateAccelState(unionGame);

            // Listeners are set again on each bind so a recycled holder acts on the game it now
            // shows.
            goButton.setOnClickListener(v -> onGoClick(unionGame, v));
            accelAnimation.setOnClickListener(v -> onAccelClick(unionGame, v));
            itemContainer.setOnClickListener(v -> onItemClick(unionGame, v));
            lineView.setVisibility(latest ? View.GONE : View.VISIBLE);
        }
    }

    private class GameStateObserver implements AccelStateManager.AccelStateListener {

        /**
         * 游戏加速状态发生了变化
         */
        @Override
        public void onStateChanged() {
            // The observer removes itself first, so one state change triggers one reload; only a
            // later onRefresh registers it again.
            AccelStateManager.getInstance().unregisterObserver(gameObserver);
            requestGames();
            applyToolName();
        }
    }

    private void refreshBanners() {
        // Does nothing until initBanner has run, or while there is no tool entrance.
        if(banner != null) {
            ToolEntrance toolEntrance = this.toolEntrance;
            if (toolEntrance != null) {
                //刷新一下数据源
                List<BannerItem> bannerItemList = toBannerItems(toolEntrance.getSecondaryPageBanners());
                // An empty converted list hides the banner instead of handing XBanner no data;
                // banners whose URLs are all empty end up here too.
                if(bannerItemList.isEmpty()) {
                    banner.setVisibility(View.GONE);
                }else {
                    banner.setVisibility(View.VISIBLE);
                    banner.setBannerData(bannerItemList);
                }
            }
        }
    }


    /**
     * 根据游戏列表数据，显示游戏列表
     */
    private void showGames(@NonNull List<GameIconInfo> gameList) {
        // Closes the dialog shown by requestGames whether or not any games arrived.
        LoadingDialog.release();

        // 空游戏列表
        final boolean isEmpty = gameList.size() == 0 || adapter == null;
        // Banners are only refreshed when there are games; with 0 games the empty view shows, the
        // list goes GONE and the banner keeps its previous state.
        if (!isEmpty) {
            adapter.setData(gameList);
            //刷新一下数据源
            refreshBanners();
        }
        setEmptyVisible(isEmpty);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }


    /**
     * 请求游戏列表
     */
    private void requestGames() {
        // 页面不可用时不请求
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        // The dialog shown here is closed in showGames or in onStop.
        LoadingDialog.showLoading(hostActivity);
        // 请求游戏列表
        GameListRepository.requestGames(hostActivity, (gameList, needRetry) -> onGameListChanged(gameList, needRetry));
    }

    /**
     * 把Banner数据转换成XBanner所需的类型
     */
    @NonNull
    private List<BannerItem> toBannerItems(@Nullable List<ToolEntrance.SecondaryPageBanner> list) {
        // Never returns null: a null input gives an empty list.
        List<BannerItem> res = new ArrayList<>();
        if (list == null) {
            return res;
        }
        for (int i = 0; i < list.size(); i++) {
            ToolEntrance.SecondaryPageBanner secondaryPageBanner = list.get(i);
            // Null banners and banners with no image URL are dropped. With three inputs where the
            // second has an empty URL, the result has two items and the third input sits at index
            // 1.
            if (secondaryPageBanner == null || TextUtils.isEmpty(secondaryPageBanner.getBannerUrl())) {
                continue;
            }
            res.add(new BannerItem(
                    secondaryPageBanner.getBannerName(),
                    secondaryPageBanner.getBannerUrl(),
                    secondaryPageBanner.getBannerJumpUrl(),
                    secondaryPageBanner.getBannerJumpTarget(),
                    secondaryPageBanner.getClientParams()
            ));
        }
        return res;
    }

    /**
     * 打点，Banner点击
     */

    private void reportBannerClick(@NonNull BannerItem bannerItem, int bannerOrder) {
        // banner_order is the position XBanner reports, counted within the filtered list from
        // toBannerItems.
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "overseas_registration");
        ToolEntrance entrance = toolEntrance;
        map.put("enter_name", entrance == null ? "" : entrance.getName());
        map.put("button_name", "level_page_banner");
        map.put("banner_name", bannerItem.getBannerName());
        map.put("banner_order", String.valueOf(bannerOrder));
        UmengStatistic.sendEventWithMap(UiUtils.nonNullContext(getContext()), "tool_center_next_level_page_click", map);
    }

    /**
     * 打点，页面进入
     */
    private void reportPageIn() {
        // Sent from initDataAfterViews; enter_name is empty when no entrance was resolved.
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "overseas_registration");
        ToolEntrance entrance = toolEntrance;
        map.put("enter_name", entrance == null ? "" : entrance.getName());
        UmengStatistic.sendEventWithMap(UiUtils.nonNullContext(getContext()), "tool_center_next_level_page_page_in", map);
    }


}
