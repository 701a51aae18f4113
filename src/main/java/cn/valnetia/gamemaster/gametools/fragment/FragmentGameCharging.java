/*
 * Shows a game top-up tab: a banner built from the tool entrance's secondary page banners above a
 * vertical list of items downloaded from a config endpoint. initDataAfterViews starts a
 * ChargingRequest and shows a loading dialog. When the download finishes, the callback is posted
 * to the main thread and checked against the latest request. refreshChargingList then reads the
 * parsed items and either fills the adapter and banner or shows the empty view. onRefresh instead
 * registers ChargingObserver and starts ToolEntranceRepository; the observer's first state change
 * unregisters it and restarts the request. The loading dialog is released when the list is shown,
 * or in onStop.
 */
package cn.valnetia.gamemaster.gametools.fragment;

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

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brisario.viewcommon.banner.BannerInfo;
import com.brisario.viewcommon.banner.XBanner;
import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.AppContextHelper;

/**
 * Tab页，游戏充值
 */
public class FragmentGameCharging extends FragmentToolBase {

    private XBanner banner;
    private RecyclerView recyclerView;
    private ChargingAdapter adapter;
    @NonNull
    private final ChargingObserver observer = new ChargingObserver();

    /**
     * Holds the most recently started request; the download callback compares against this field,
     * so results from an older request are dropped.
     */
    private ChargingRequest request;

    /**
     * banner区接口实现类。把Banner中的项目信息映射到Banner中去
     */
    public static class BannerItem extends ToolEntrance.SecondaryPageBanner implements BannerInfo {
        public BannerItem(String bannerName, String bannerUrl, String bannerJumpUrl, String bannerJumpTarget, String clientParams) {
            super(bannerName, bannerUrl, bannerJumpUrl, bannerJumpTarget, clientParams);
            // Client params are decoded once here, after the parent constructor has set the
            // fields.
            decodeClientParams();
        }

        @Override
        @Nullable
        public Object getXBannerUrl() {
            // Returns null rather than a URL; slide images are loaded by onBannerBind from
            // getBannerUrl instead.
            return null;
        }

        @Override
        @Nullable
        public String getXBannerTitle() {
            // No title is shown on banner slides.
            return null;
        }
    }


    /**
     * One list row as Gson parses it from the tools array; the view holder reads its private
     * fields directly.
     */
    private static class ChargingItem {
        @SerializedName("title")
        private final String title;
        @SerializedName("picUrl")
        private final String picUrl;
        @SerializedName("jumpUrl")
        private final String jumpUrl;
        @SerializedName("clientParams")
        private final String clientParams;
        @SerializedName("startTime")
        private final long startTime;
        @SerializedName("endTime")
        private final long endTime;

        /**
         * The int times are widened into the long fields.
         */
        public ChargingItem(String title, String picUrl, String jumpUrl, String clientParams, int startTime, int endTime) {
            this.title = title;
            this.picUrl = picUrl;
            this.jumpUrl = jumpUrl;
            this.clientParams = clientParams;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getClientParams() {
            return clientParams;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Top-level JSON shape: an object whose tools array maps to the item list.
     */
    public static class ChargingResponse {
        @SerializedName("tools")
        private final ArrayList<ChargingItem> tools;

        public ChargingResponse(ArrayList<ChargingItem> tools) {
            this.tools = tools;
        }

        public ArrayList<ChargingItem> getTools() {
            return tools;
        }
    }

    /**
     * 该类用于向服务器查询 Charging 页所需的数据。
     */
    private static class ChargingRequest extends ConfigDownloader {
        @Nullable
        private List<ChargingItem> items;

        protected ChargingRequest(@NonNull DownloadRequest data, DownloadListener listener) {
            super(data, listener);
        }

        public void requestData() {
            // The parent downloader runs the fetch, and the result comes back through
            // onDataDownloaded.
            execute(null);
        }

        private void processPortalData(@Nullable ConfigResponse data) {
            if (data == null || data.getData() == null) {
                return;
            }
            // The body bytes are decoded with the platform default charset.
            String js = new String(data.getData());

            ChargingResponse res = GsonUtils.parseJson(js, ChargingResponse.class);
            // A parse failure is treated the same as no data.
            if (res == null) {
                return;
            }
            // tools itself is null when the key is absent from the JSON.
            items = res.getTools();
        }

        @Override
        @NonNull
        protected String getId() {
            return "ToolGameCharging";
        }

        @Override
        protected void onDataDownloaded(@Nullable ConfigResponse data) {
            processPortalData(data);
        }

        @Override
        @NonNull
        protected String getUrlPart() {
            // The client version is fixed in the query string; the format call only fills its one
            // placeholder.
            return String.format("tools/game_charging?client_version=%s", "5.6.27");
        }

        @Override
        protected boolean useCacheTagOnly() {
            return true;
        }
    }

    /**
     * Keeps a reference to the list passed to setData and hands the tool entrance to every holder
     * it creates for statistics.
     */
    private static class ChargingAdapter extends RecyclerView.Adapter<ChargingViewHolder> {
        @Nullable
        private List<ChargingItem> items;
        private final ToolEntrance toolEntrance;

        public ChargingAdapter(@Nullable ToolEntrance host) {
            this.toolEntrance = host;
        }

        @Override
        @NonNull
        public ChargingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.charging_game_item_view, parent, false);
            return new ChargingViewHolder(view, toolEntrance);
        }

        @Override
        public void onBindViewHolder(@NonNull ChargingViewHolder holder, int position) {
            // The null check covers a list that was never set, though getItemCount is then 0, so
            // no row is bound.
            ChargingItem item = (items == null ? null : items.get(position));
            // The last row is flagged so its divider is hidden: with 3 items, only position 2 gets
            // true.
            holder.bind(item, position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setData(@NonNull List<ChargingItem> items) {
            this.items = items;
            // A new list replaces the old one completely, so every row is redrawn.
            notifyDataSetChanged();
        }
    }

    private static class ChargingViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView gameIcon;
        private final TextView nameView;
        private final TextView goButton;
        private final View line;
        private final ToolEntrance toolEntrance;

        ChargingViewHolder(@NonNull View itemView, @Nullable ToolEntrance host) {
            super(itemView);
            gameIcon = itemView.findViewById(R.id.game_icon);
            nameView = itemView.findViewById(R.id.charging_name);
            goButton = itemView.findViewById(R.id.charging_go);
            line = itemView.findViewById(R.id.line);
            toolEntrance = host;
        }

        public void bind(ChargingItem item, boolean isLastOne) {
            // A null item leaves the row's views as they were.
            if (item == null) {
                return;
            }
            // 加载游戏图标
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.game_list_loading_icon)
                    .error(R.drawable.game_list_loading_icon);
            // Any runtime exception from starting the icon load is swallowed, so the name, button
            // and divider are still bound.
            try {
                Glide.with(itemView).load(item.picUrl)
                        .apply(requestOptions)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException glideException,
                                                        Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(gameIcon);
            } catch (RuntimeException e) {
                // 忽略图片加载异常
            }
            // 游戏名称
            nameView.setText(item.title);
            // 启动跑马灯
            nameView.setSelected(true);
            // 直冲按钮
            goButton.setOnClickListener(view -> onGoClick(item, view));

            //最后一个Item，隐藏分割线
            line.setVisibility(isLastOne ? View.GONE : View.VISIBLE);
        }

        /**
         * Opens the item's jump URL with the application context, then sends one Umeng event and
         * one Sensors event, both named after the item title.
         */
        private void onGoClick(ChargingItem data, View view) {
            UiUtils.openUrl(cn.valnetia.gamemaster.AppMain.getContext(), data.jumpUrl);
            trackRechargeClick(data.title);
            reportItemClick(data.title);
        }

        /**
         * 神策统计功能
         */
        private void reportItemClick(String name) {
            // Without a tool entrance there is no entrance name, so the Sensors event is skipped,
            // while the Umeng event still goes out with an empty name.
            if (toolEntrance == null) {
                return;
            }
            SensorsStatistic.trackEventWhenReady("app_tool_center_next_level_page_item_click",
                    "enter_name", toolEntrance.getName(),
                    "item_name", name);
        }

        private void trackRechargeClick(String name) {
            Map<String, String> map = new HashMap<>();
            map.put("next_level_page_type", "recharge");
            map.put("button_name", "recharge_link");
            map.put("recharge_name", name);
            // A missing entrance is sent as an empty name.
            map.put("enter_name", toolEntrance == null? "" : toolEntrance.getName());
            UmengStatistic.sendEventWithMap(AppMain.getContext(), "tool_center_next_level_page_click", map);
        }
    }


    /**
     * 加速信息发生变化时，该类处理相应的逻辑。
     */
    private class ChargingObserver implements AccelStateManager.AccelStateListener {
        @Override
        public void onStateChanged() {
            // Unregistering first makes the observer fire once per refresh, so later state changes
            // do not reload the list again.
            AccelStateManager.getInstance().unregisterObserver(observer);
            // After a refresh, this reloads the list and reapplies the tool name.
            startRequest();

            applyToolName();
        }
    }

    @NonNull
    private static List<BannerItem> toBannerItems(@Nullable List<ToolEntrance.SecondaryPageBanner> data) {
        List<BannerItem> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        for (int i  = 0; i < data.size(); i++) {
            ToolEntrance.SecondaryPageBanner src = data.get(i);
            if (src != null && !TextUtils.isEmpty(src.getBannerUrl())) {
                BannerItem item = new BannerItem(src.getBannerName(), src.getBannerUrl(), src.getBannerJumpUrl(),
                        src.getBannerJumpTarget(), src.getClientParams());
                result.add(item);
            }
        }
        return result;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected void onPreInit() {
        // Delegates to the base class to resolve the tool entrance that the adapter, banner and
        // page statistics read.
        resolveToolEntrance();
    }

    @NonNull
    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_game_charging, container, false);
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
        // Starts the list download, applies the tool name and reports the page visit.
        startRequest();
        applyToolName();
        reportPageIn();
    }

    private void initBanner() {
        this.banner = rootView.findViewById(R.id.banner_game_charging);
        // Drawing and click handling for slides go to the two methods below through method
        // references.
        banner.setImageLoader(this::onBannerBind);
        banner.setOnItemClickListener(this::onBannerClick);
    }

    private void initRecyclerView() {
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The adapter captures toolEntrance as it is now; a later change to the field does not
        // reach existing holders.
        adapter = new ChargingAdapter(toolEntrance);
        recyclerView.setAdapter(adapter);
    }

    private void onBannerBind(XBanner banner, Object model, View view, int position) {
        // Models that are not BannerItem are left untouched.
        if (!(model instanceof BannerItem)) {
            return;
        }
        ImageView imageViewItem = (ImageView)view;
        imageViewItem.setTag(null);
        String url = ((BannerItem) model).getBannerUrl();
        // An empty URL or a gone host activity shows the placeholder instead of starting a load,
        // since the load is tied to that activity.
        if (TextUtils.isEmpty(url) || UiUtils.isActivityGone(hostActivity)) {
            imageViewItem.setImageResource(R.drawable.tool_banner_placeholder);
            return;
        }
        // Loads as a bitmap so that BannerImageListener, typed for bitmaps, can put the
        // placeholder in on failure.
        Glide.with(hostActivity).asBitmap()
                .load(url)
                .listener(new BannerImageListener(this, imageViewItem))
                .into(imageViewItem);
    }

    private void onBannerClick(XBanner banner, Object model, View view, int position) {
        // Clicks are ignored once the host activity is gone or when the model is not a BannerItem.
        if (UiUtils.isActivityGone(hostActivity) || !(model instanceof FragmentGameCharging.BannerItem)) {
            return;
        }
        FragmentGameCharging.BannerItem item = (FragmentGameCharging.BannerItem) model;
        // The jump target string becomes an id through parseTargetId, and the full-screen H5 flag
        // is passed as 1 or 0.
        AdJumper.jump(hostActivity, parseTargetId(item.getBannerJumpTarget()), item.getBannerJumpUrl(), "", false, item.getOpenH5FullScreen() ? 1 : 0);
    }

    /**
     * Parses the jump target as a decimal int: "12" gives 12, while an empty or null value and any
     * non-number such as "abc" give -1.
     */
    public int parseTargetId(String jumpTarget) {
        int result = -1;
        if (TextUtils.isEmpty(jumpTarget)) {
            return result;
        }
        try {
            result = Integer.parseInt(jumpTarget);
        } catch (NumberFormatException ignored) {}

        return result;
    }

    @Override
    protected String getToolKey() {
        return "game_charging";
    }

    @Override
    protected void onRefresh() {
        // The empty view is hidden first, so it stays hidden if the refresh stops at one of the
        // checks below.
        setEmptyVisible(false);
        if (isActivityInvalid()) {
            return;
        }
        if (isNetworkUnavailable()) {
            return;
        }
        // The list is not reloaded here; the observer reloads it on the next AccelStateManager
        // state change.
        AccelStateManager.getInstance().registerObserver(observer);
        ToolEntranceRepository.start(hostActivity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any loading dialog when the page stops, so it does not stay up after the page.
        LoadingDialog.release();
    }

    @Override
    public void onDestroy() {
        // Removes the observer in case a refresh registered it and no state change arrived.
        AccelStateManager.getInstance().unregisterObserver(observer);
        super.onDestroy();
    }

    private void startRequest() {
        if (isActivityInvalid()) {
            return;
        }
        if (isNetworkUnavailable()) {
            return;
        }
        // A one-element array lets the callback refer to the request it belongs to, which is not
        // yet assigned when the lambda is created.
        final ChargingRequest[] current = new ChargingRequest[1];
        current[0] = new ChargingRequest(AppContextHelper.createDownloadRequest(hostActivity),
                () -> MainThreadHandler.getInstance().post(() -> {
                    // The result is posted to the main thread and used only if this is still the
                    // latest request, so an older download that finishes late is ignored.
                    if (request == current[0]) {
                        refreshChargingList();
                    }
                }));
        // The field is set before the download begins, so the callback's identity check can see
        // it.
        request = current[0];
        request.requestData();
        // The dialog is released in showChargingList, or in onStop if the page stops first.
        LoadingDialog.showLoading(hostActivity);
    }

    private void postRefreshList() {
        MainThreadHandler.getInstance().post(this::refreshChargingList);
    }

    private void refreshChargingList() {
        // Reads the items the latest request parsed; they are null when nothing could be parsed.
        List<ChargingItem> data = request.items;
        showChargingList(data);
    }

    private void showChargingList(@Nullable List<ChargingItem> data) {
        LoadingDialog.release();
        // A missing adapter also counts as empty, so the empty view shows instead of binding.
        boolean isEmpty = data == null || data.size() == 0 || adapter == null;
        if (!isEmpty) {
            adapter.setData(data);
            // The banner is updated only when there are items; an empty result leaves it as it
            // was.
            updateBannerView();
        }
        setEmptyVisible(isEmpty);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void updateBannerView() {
        if (banner == null) {
            return;
        }
        // Without an entrance there is no banner source, so the banner is hidden.
        if (toolEntrance == null) {
            banner.setVisibility(View.GONE);
            return;
        }
        // Only banners with an image URL survive toBannerItems; if none do, the banner is hidden.
        List<BannerItem> banners = toBannerItems(toolEntrance.getSecondaryPageBanners());
        if (banners.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setBannerData(banners);
        }
    }

    /**
     * 上报页面进入事件
     */
    private void reportPageIn() {
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "recharge");
        // A missing entrance is reported with an empty name, matching the click event.
        map.put("enter_name", toolEntrance == null ? "" : toolEntrance.getName());
        UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(getContext()), "tool_center_next_level_page_page_in", map);
    }
}
