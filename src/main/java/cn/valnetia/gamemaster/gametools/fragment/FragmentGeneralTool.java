/*
 * Secondary tool page for one "general" tool entrance. It reads generalId from the arguments,
 * finds the matching ToolEntrance in ToolEntranceRepository, downloads that entrance's tool list,
 * and shows it in a vertical RecyclerView under an XBanner built from the entrance's secondary
 * page banners. The download listener posts to the main thread, where updateToolsFromRequest
 * passes the request's parsed items to showTools; showTools fills the adapter, updates the banner
 * and toggles the empty view. onRefresh registers a one-shot accel listener and restarts the
 * repository, and that listener downloads the list again. Row and banner taps open web pages or go
 * through AdJumper, and page-in and click events go to Umeng and Sensors statistics.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.app.Activity;
import android.content.Context;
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
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brisario.viewcommon.banner.XBanner;
import com.brisario.viewcommon.banner.BannerInfo;
import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import helper.AppContextHelper;

/**
 * 二级页面
 */
public class FragmentGeneralTool extends FragmentToolBase {

    /**
     * Bundle key that newInstance writes and initData reads back into generalId.
     */
    private static final String ARG_GENERAL_ID = "generalId";
    /**
     * Entrance id used twice: to pick the ToolEntrance in resolveToolEntrance and as the
     * entrance_id query value of the download.
     */
    private String generalId;

    private XBanner banner;
    private RecyclerView recyclerView;

    private ToolItemAdapter adapter;

    /**
     * Latest download; each requestTools call replaces it, and updateToolsFromRequest reads the
     * items of whichever request is current when the posted task runs.
     */
    private GeneralToolRequest request;

    /**
     * Kept in a field so the same instance can be registered in onRefresh and removed in
     * onDestroy.
     */
    @NonNull
    private final AccelListener accelListener = new AccelListener();

    /**
     * Acts once per registration: the first state change removes it, then downloads the tools
     * again and reapplies the title.
     */
    private class AccelListener implements AccelStateManager.AccelStateListener {

        @Override
        public void onStateChanged() {
            // Unregistering first stops later state changes from starting more downloads until
            // onRefresh registers it again.
            AccelStateManager.getObservable().unregisterObserver(accelListener);
            requestTools();
            applyToolName();
        }

    }

    /**
     * XBanner draws each page through onBannerBind and reports taps through onBannerClick.
     */
    private void bindBanner() {
        banner = rootView.findViewById(R.id.banner_general);
        banner.setImageLoader(this::onBannerBind);
        banner.setOnItemClickListener(this::onBannerClick);
    }
    private void bindRecyclerView(){
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // The adapter captures toolEntrance as it is at this point and passes it to every view
        // holder for click statistics. A later change of the field does not reach the adapter.
        adapter = new ToolItemAdapter(toolEntrance);
        recyclerView.setAdapter(adapter);
    }

    /**
     * One list row with icon, title, action button and divider. The entrance is kept only to fill
     * in the statistics events.
     */
    private static class ToolItemViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView icon;
        private final TextView nameView;
        private final TextView goView;
        private final View line ;
        private final ToolEntrance entrance;

        ToolItemViewHolder(@NonNull final View itemView, @Nullable final ToolEntrance entrance) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_icon);
            nameView = itemView.findViewById(R.id.general_item_name);
            goView = itemView.findViewById(R.id.general_item_go);
            line = itemView.findViewById(R.id.line);
            this.entrance = entrance;
        }

        /**
         * Uses the current foreground activity rather than the fragment's host. It returns early
         * if that activity is gone or the item has no jump URL. Jump target "6" opens the URL
         * through UiUtils.openUrl; any other target opens a full-screen web page when clientParams
         * asks for it, otherwise ActivityWeb with the item title.
         */
        private void onGoClick(final ToolItem item, final View v) {
            Activity activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            String jumpUrl = ToolItem.jumpUrlOf(item);
            if (StringUtils2.isEmpty(jumpUrl)) {
                return;
            }
            if (StringUtils2.isEqual(item.getJumpTarget(), ToolItem.JUMP_TARGET_SIX)) {
                UiUtils.openUrl(activity, jumpUrl);
            } else {
                if(item.isOpenH5FullScreen()){
                    ActivityWebFullScreen.startFullScreenWebPage(activity, jumpUrl, 0);
                }else {
                    ActivityWeb.startWebPageForResult(activity, jumpUrl, ActivityWeb.class, item.getTitle(), 0, true, false);
                }
            }
            // Both events are sent only after a page was opened; the early returns above skip
            // them.
            reportClick(ToolItem.titleOf(item));
            reportItemClick(ToolItem.titleOf(item));
        }
        private void reportClick(String itemName) {
            Map<String, String> params = new HashMap<>();
            params.put("next_level_page_type", "general");
            // An empty name is used when there is no entrance, so the map always has an enter_name
            // value.
            params.put("enter_name", entrance == null ? "" : entrance.getName());
            params.put("button_name", "general_item");
            params.put("item_name", itemName);
            UmengStatistic.sendEventWithMap(AppMain.getContext(), "tool_center_next_level_page_click", params);
        }
        private void reportItemClick(String itemName) {
            // Unlike the Umeng event, the Sensors event is dropped entirely when there is no
            // entrance.
            if (entrance == null) {
                return;
            }
            SensorsStatistic.trackEventWhenReady(
                    "app_tool_center_next_level_page_item_click",
                    "enter_name", entrance.getName(),
                    "item_name", itemName);
        }
        /**
         * A null item returns without touching the row's views.
         */
        public void bind(final ToolItem item, boolean isLast) {
            if (item == null) {
                return;
            }
            // The loading icon serves as both the placeholder and the error image, so a failed
            // icon load still shows something.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.game_list_loading_icon)
                    .error(R.drawable.game_list_loading_icon);
            // A RuntimeException from the Glide call is swallowed, so the title, button and
            // divider below still bind even when the icon request cannot be made.
            try {
                Glide.with(itemView).load(ToolItem.picUrlOf(item)).apply(options).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(icon);
            } catch (RuntimeException ex) {
                // nop
            }
            nameView.setText(ToolItem.titleOf(item));
            nameView.setSelected(true);//用于让TextView滚动起来
            goView.setText(item.getBtnName());
            goView.setOnClickListener(v -> onGoClick(item, v));
            // The divider is hidden only on the last row. With 3 items, rows 0 and 1 show it and
            // row 2 does not.
            line.setVisibility((isLast)?View.GONE:View.VISIBLE);
        }
    }


    /**
     * Adapter over the downloaded tool list. items stays null until setData, and getItemCount
     * reports 0 while it is null.
     */
    private static class ToolItemAdapter extends RecyclerView.Adapter<ToolItemViewHolder> {

        @Nullable
        private List<ToolItem> items;

        private final ToolEntrance entrance;

        public ToolItemAdapter(@Nullable ToolEntrance entrance) {
            this.entrance = entrance;
        }

        @Override
        public void onBindViewHolder(@NonNull final ToolItemViewHolder holder, final int position) {
            List<ToolItem> items = this.items;
            // isLast compares the position with getItemCount() - 1. For a list of size 4, only
            // position 3 is last.
            holder.bind((items == null) ? null : items.get(position), position == getItemCount() - 1);

        }

        @NonNull
        @Override
        public ToolItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_tool_list_item, parent, false);
            return new ToolItemViewHolder(itemView, entrance);
        }

        @Override
        public int getItemCount() {
            List<ToolItem> items = this.items;
            return (items == null) ? 0 : items.size();
        }

        /**
         * Replaces the list reference and redraws every row with notifyDataSetChanged.
         */
        public void setData(@NonNull List<ToolItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

    }

    /**
     * ConfigDownloader for the tool list of one entrance, identified as "ToolGeneral". The
     * downloaded response is parsed into items, which the fragment reads through itemsOf after its
     * listener fires.
     */
    private static class GeneralToolRequest extends ConfigDownloader {

        @Nullable
        private List<ToolItem> items;

        private final String entranceId;

        protected GeneralToolRequest(@NonNull final DownloadRequest request,
                                     final String entranceId,
                                     final DownloadListener listener) {
            super(request, listener);
            this.entranceId = entranceId;
        }

        /**
         * Returns null when no response has been parsed successfully for this request.
         */
        static List<ToolItem> itemsOf(GeneralToolRequest request) {
            return request.items;
        }

        /**
         * Decodes the response bytes with the platform default charset and parses them as a
         * ToolListResponse. A null response, null data or a failed parse returns early and leaves
         * items as it was, which is null on a fresh request.
         */
        private void processPortalData(@Nullable final ConfigResponse response) {
            if (response == null || response.getData() == null) {
                return;
            }
            String data = new String(response.getData());
            ToolListResponse allData = GsonUtils.parseJson(data, ToolListResponse.class);
            if (allData == null) {
                return;
            }
            items = allData.getTools();
        }

        @NonNull
        @Override
        protected String getId() {
            return "ToolGeneral";
        }

        @NonNull
        @Override
        protected String getUrlPart() {
            // entranceId is inserted unescaped. For example, generalId "12" ends the path with
            // "&entrance_id=12".
            return String.format("tools/general?client_version=%s&entrance_id=%s", "5.6.27", entranceId);
        }

        public void start() {
            execute(null);
        }

        @Override
        protected void onDataDownloaded(@Nullable final ConfigResponse response) {
            processPortalData(response);
        }

        @Override
        protected boolean useCacheTagOnly() {
            return true;
        }

    }

    /**
     * Draws one banner page. Models other than BannerItem are ignored. An empty image URL, or a
     * host activity that is gone, shows the placeholder instead of starting a load.
     */
    private void onBannerBind(final XBanner banner, final Object model, final View v, final int position) {
        if (!(model instanceof BannerItem)) {
            return;
        }
        ImageView imageView = (ImageView) v;
        imageView.setTag(null);
        String imageUrl = ((BannerItem) model).getBannerUrl();
        if (TextUtils.isEmpty(imageUrl) || UiUtils.isActivityGone(hostActivity)) {
            imageView.setImageResource(R.drawable.tool_banner_placeholder);
            return;
        }

        // Glide.with(hostActivity) ties the request to the activity's lifecycle;
        // BannerLoadListener supplies the placeholder when the load fails.
        Glide.with(hostActivity).asBitmap().load(imageUrl).listener(new BannerLoadListener(this, imageView)).into(imageView);
    }

    /**
     * Does nothing if the host activity is gone. For a BannerItem, the jump target string becomes
     * an int id through parseEntranceId, and the full-screen flag becomes 1 or 0 for AdJumper.
     */
    private void onBannerClick(final XBanner banner, final Object model, final View v, final int position) {
        if (UiUtils.isActivityGone(hostActivity)) {
            return;
        }
        if (model instanceof BannerItem) {
            BannerItem item = (BannerItem) model;
            AdJumper.jump(
                    hostActivity,
                    parseEntranceId(item.getBannerJumpTarget()),
                    item.getBannerJumpUrl(),
                    "",
                    false,
                    item.getOpenH5FullScreen() ? 1 : 0);
        }
    }

    /**
     * Runs on the main thread and shows whatever the current request parsed, including null, which
     * showTools treats as empty.
     */
    private void updateToolsFromRequest() {
        showTools(GeneralToolRequest.itemsOf(request));
    }

    private void postDataUpdate() {
        // Posting to the main thread handler makes showTools, which touches views, run on the main
        // thread whatever thread calls the download listener.
        MainThreadHandler.getInstance().post(this::updateToolsFromRequest);
    }

    public static FragmentGeneralTool newInstance(
            String generalId) {
        FragmentGeneralTool fragment = new FragmentGeneralTool();
        Bundle args = new Bundle();
        args.putString(ARG_GENERAL_ID, generalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Never returns null. Null banners and banners with an empty image URL are skipped; for
     * example, 3 banners with one empty URL give 2 items.
     */
    @NonNull
    private static List<BannerItem> toBannerItems(@Nullable List<ToolEntrance.SecondaryPageBanner> srcItems) {
        List<BannerItem> result = new ArrayList<>();
        if (srcItems == null) {
            return result;
        }

        for (int i = 0; i < srcItems.size(); i++){
            ToolEntrance.SecondaryPageBanner srcItem = srcItems.get(i);
            if (srcItem == null || TextUtils.isEmpty(srcItem.getBannerUrl())) {
                continue;
            }
            BannerItem dstItem = new BannerItem(
                    srcItem.getBannerName(), srcItem.getBannerUrl(),
                    srcItem.getBannerJumpUrl(), srcItem.getBannerJumpTarget(), srcItem.getClientParams());
            result.add(dstItem);
        }
        return result;
    }

    /**
     * Hides the banner when there is no entrance or no usable banner, and shows it otherwise.
     * Returns early if bindBanner has not run yet.
     */
    private void updateBanner() {
        if (banner == null) {
            return;
        }
        if (toolEntrance== null) {
            banner.setVisibility(View.GONE);
        } else {
            List<BannerItem> bannerItems = toBannerItems(toolEntrance.getSecondaryPageBanners());
            if(bannerItems.isEmpty()){
                banner.setVisibility(View.GONE);
            }else {
                banner.setVisibility(View.VISIBLE);
                banner.setBannerData(bannerItems);
            }
        }
    }

    /**
     * Always dismisses the loading dialog first. The result counts as empty when items is null or
     * empty or the adapter does not exist yet, and then neither the list nor the banner is
     * updated. recyclerView is used without a check, so initViews must have run before this.
     */
    private void showTools(List<ToolItem> items) {
        LoadingDialog.release();
        boolean empty = (items == null || items.isEmpty()) || adapter == null;
        if (!empty) {
            adapter.setData(items);
            updateBanner();
        }
        setEmptyVisible(empty);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
    private void reportPageIn() {
        Map<String, String> params = new HashMap<>();
        params.put("next_level_page_type", "general");
        // An empty name is used when no entrance was resolved.
        params.put("enter_name", (toolEntrance == null) ? "" : toolEntrance.getName());
        UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(getContext()), "tool_center_next_level_page_page_in", params);
    }

    /**
     * Returns without any feedback if the activity is invalid or the network is unavailable.
     * Otherwise it starts a new request that replaces the previous one and shows the loading
     * dialog, which showTools or onStop closes.
     */
    private void requestTools() {
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        Context context = hostActivity;
        this.request = new GeneralToolRequest(AppContextHelper.createDownloadRequest(context), generalId, this::postDataUpdate);
        this.request.start();
        LoadingDialog.showLoading(hostActivity);
    }

    /**
     * Without arguments, generalId stays null and resolveToolEntrance is not called.
     */
    private void initData(){
        if (getArguments() != null) {
            generalId = getArguments().getString(ARG_GENERAL_ID);
            resolveToolEntrance();
        }
    }
    /**
     * Gson model of the download body, an object whose "tools" array holds the rows.
     */
    public static class ToolListResponse {

        @SerializedName("tools")
        private final ArrayList<ToolItem> tools;

        public ToolListResponse(@NonNull final ArrayList<ToolItem> tools) {
            this.tools = tools;
        }

        public ArrayList<ToolItem> getTools() {
            return tools;
        }

    }
    /**
     * Turns a banner jump target into an int. For example, "5" gives 5, while "" or "abc" gives
     * -1.
     */
    public int parseEntranceId(final String s){
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Gson model of one tool row: texts, image and jump URLs, the jump target code, and a
     * clientParams JSON string.
     */
    private static class ToolItem {
        public static final String JUMP_TARGET_SIX = "6";
        public static final String JUMP_TARGET_SEVEN = "7";
        private static final String OPEN_H5_FULL_SCREEN_KEY = "openH5FullScreen";

        @SerializedName("title")
        private final String title;

        @SerializedName("picUrl")
        private final String picUrl;

        @SerializedName("jumpUrl")
        private final String jumpUrl;

        @SerializedName("clientParams")
        private final String clientParams;

        @SerializedName("jumpTarget")
        private final String jumpTarget;

        @SerializedName("startTime")
        private final long startTime;

        @SerializedName("endTime")
        private final long endTime;

        @SerializedName("toolEntranceName")
        private final String toolEntranceName;

        @SerializedName("btnName")
        private final String btnName;

        public ToolItem(final String title,
                        final String picUrl,
                        final String jumpUrl,
                        final String clientParams,
                        final int startTime,
                        final int endTime,
                        final String toolEntranceName,
                        final String jumpTarget,
                        final String btnName) {
            this.title = title;
            this.picUrl = picUrl;
            this.jumpUrl = jumpUrl;
            this.clientParams = clientParams;
            this.startTime = startTime;
            this.endTime= endTime;
            this.toolEntranceName = toolEntranceName;
            this.jumpTarget = jumpTarget;
            this.btnName = btnName;
        }

        static String jumpUrlOf(ToolItem item) {
            return item.jumpUrl;
        }

        static String picUrlOf(ToolItem item) {
            return item.picUrl;
        }

        static String titleOf(ToolItem item) {
            return item.title;
        }

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getClientParams() {
            return clientParams;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getToolEntranceName() {
            return toolEntranceName;
        }

        public String getJumpTarget() {
            return jumpTarget;
        }

        public String getBtnName() {
            return btnName;
        }
        /**
         * Parses clientParams as a JSON object and checks the "openH5FullScreen" key:
         * {"openH5FullScreen":"true"} gives true, "false" gives false. Empty params, a missing key
         * or JSON that does not parse give false.
         */
        public boolean isOpenH5FullScreen() {
            if (StringUtils2.isEmpty(clientParams)) {
                return false;
            }
            boolean flag = false;
            try {
                JSONObject object = new JSONObject(clientParams);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = object.getString(key);
                    if (OPEN_H5_FULL_SCREEN_KEY.equals(key)) {
                        flag = "true".equals(value);
                    }
                }
            } catch (JSONException ignored) {
            }
            return flag;
        }
    }

    /**
     * Adapts a secondary page banner to XBanner's BannerInfo. The XBanner URL and title are null
     * because onBannerBind loads the image itself from getBannerUrl.
     */
    public static class BannerItem extends ToolEntrance.SecondaryPageBanner implements BannerInfo {

        public BannerItem(String bannerName, String bannerUrl, String bannerJumpUrl, String bannerJumpTarget, String clientParams) {
            super(bannerName, bannerUrl, bannerJumpUrl, bannerJumpTarget, clientParams);
            decodeClientParams();
        }

        @Override
        @Nullable
        public Object getXBannerUrl() {
            return null;
        }

        @Override
        @Nullable
        public String getXBannerTitle() {
            return null;
        }
    }

    @Override
    protected void onPreInit() {
        // Reads generalId and resolves the entrance before the views exist, so bindRecyclerView
        // can hand the resolved entrance to the adapter.
        initData();
    }
    @Override
    protected void initDataAfterViews(){
        // Starts the tool download, shows the entrance name in the title bar and sends the page-in
        // event.
        requestTools();
        applyToolName();
        reportPageIn();
    }

    /**
     * Takes the first entrance whose type is "general" and whose id equals generalId. If none
     * matches, toolEntrance keeps its previous value.
     */
    @Override
    protected void resolveToolEntrance(){
        List<ToolEntrance> list = ToolEntranceRepository.getEntrances();
        for (ToolEntrance entrance: list){
            if (entrance != null && StringUtils2.isEqual(entrance.getType(), getToolKey()) && StringUtils2.isEqual(entrance.getId(), generalId)){
                toolEntrance = entrance;
                break;
            }

        }
    }

    @Override
    protected void initViews() {
        // Binds the title bar, banner, list and empty view; the list adapter is created here with
        // the entrance resolved at this point.
        bindTitleBar();
        bindBanner();
        bindRecyclerView();
        bindEmptyView();
    }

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
        return "general";
    }

    @Override
    protected View createView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_general, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onRefresh() {
        // The empty view is hidden before the checks, so it stays hidden even when the refresh
        // stops for an invalid activity or a missing network.
        setEmptyVisible(false);
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        // The listener is registered before the repository starts, so it is in place by the time
        // the repository starts.
        AccelStateManager.getObservable().registerObserver(accelListener);
        ToolEntranceRepository.start(hostActivity);
    }

    @Override
    public void onDestroy() {
        // Removes the listener so a later state change does not start a download for a destroyed
        // fragment.
        AccelStateManager.getObservable().unregisterObserver(accelListener);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog still open once the page is no longer visible.
        LoadingDialog.release();
    }


}
