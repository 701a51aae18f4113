/*
 * Shows the tool entrance strip on the accelerate home page. Tools come from
 * ToolEntranceRepository and are laid out once per holder into a RecyclerView: a four-column grid,
 * or above eight tools a two-row sideways-scrolling grid with a scroll indicator. Each cell is a
 * quarter of the screen width minus side padding, so about four columns fit across. Binding a cell
 * loads its icon, name and tag and reports a show event. Clicking it checks login, reports the
 * click to two statistics services, then opens an activity reminder page, a portal web page or the
 * tool's secondary page depending on its type.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.ToolItemLayout;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.gametools.xijiayi.XJYHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加速主页，工具轮播条
 */
public class AccelGameListToolsHolder extends AccelGameListBaseHolder {

    /**
     * 每页显示不允许超过的最大工具数量
     */
    public static final int MAX_SINGLE_ROW_COUNT = 8;

    /**
     * 每排显示的工具数量
     */
    private static final int GRID_COLUMN_COUNT = 4;
    /**
     * 工具条左右的距离 单位 dp
     */
    private static final int HORIZONTAL_PADDING_DP = 12;

    private RecyclerView recyclerView;
    /**
     * The indicator group is shown only when there are more than MAX_SINGLE_ROW_COUNT tools.
     */
    private Group indicatorGroup;
    private View scrollIndicatorLine;
    /**
     * Grey track the indicator line slides across; its width minus the line's width is the line's
     * largest shift.
     */
    private View scrollIndicatorBg;

    /**
     * Set once tools are laid out. Every later loadTools call returns early, so the adapter and
     * scroll listener are attached only once and later repository changes are not picked up by
     * this holder.
     */
    private boolean loaded;

    public AccelGameListToolsHolder(@NonNull Activity activity, @NonNull View itemView) {
        super(activity, itemView);
    }

    @NonNull
    @Override
    public String getHolderName() {
        return "ToolsHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo gameInfo, int position) {
        // Ignores the game and position and only retries loading, which matters when the first
        // attempt found no tools or a gone activity.
        loadTools();
    }

    @Override
    protected void initView(@NonNull View itemView) {
        recyclerView = itemView.findViewById(R.id.rv_game_tools);
        indicatorGroup = itemView.findViewById(R.id.group_indicator);
        scrollIndicatorLine = itemView.findViewById(R.id.tool_scroll_indicator_line);
        scrollIndicatorBg = itemView.findViewById(R.id.tool_scroll_indicator_bg);
        // Loads as soon as the views are found, so bind only has work to do if this attempt
        // returned early.
        loadTools();
    }

    private void loadTools() {
        // The list is read before the guards, so an empty repository or a gone activity leaves
        // loaded false and a later bind tries again.
        List<ToolEntrance> toolEntryIcons = ToolEntranceRepository.getEntrances();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (toolEntryIcons.isEmpty()) {
            return;
        }
        if (loaded) {
            return;
        }
        loaded = true;
        final int toolSize = toolEntryIcons.size();
        // With more than eight tools, span count 2 with HORIZONTAL orientation gives two rows that
        // scroll sideways, so ten tools become two rows of five columns. Otherwise there are four
        // columns stacked vertically, so eight tools fill two rows of four.
        if (toolSize > MAX_SINGLE_ROW_COUNT) {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, GRID_COLUMN_COUNT, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
        RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> mAdapter = new ToolsAdapter(toolEntryIcons);
        recyclerView.setAdapter(mAdapter);
        // Up to eight tools never scroll sideways, so the indicator is hidden and no scroll
        // listener is added.
        if (toolSize <= MAX_SINGLE_ROW_COUNT) {
            indicatorGroup.setVisibility(View.GONE);
            return;
        }
        indicatorGroup.setVisibility(View.VISIBLE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int scrollRange = Math.max(0, recyclerView.computeHorizontalScrollRange());
                final int scrollOffset = recyclerView.computeHorizontalScrollOffset();
                updateScrollIndicator(scrollOffset, recyclerView.computeHorizontalScrollExtent(), scrollRange);
            }
        });
    }

    private void updateScrollIndicator(int offset, int extent, int range) {
        moveScrollIndicator(offset, extent, range);
    }

    /**
     * Maps the scrolled fraction offset / (range - extent) onto the track. With a 100 px track and
     * a 40 px line, maxOffset is 60; range 1500, extent 1000 and offset 250 give 0.5, so the line
     * moves 30 px.
     */
    private void moveScrollIndicator(int offset, int extent, int range) {
        // 横向的最大偏移量应该是 整个灰色区域的宽度-线的宽度
        int maxOffset = scrollIndicatorBg.getWidth() - scrollIndicatorLine.getWidth();
        // 通过实际位移的 offset 按照最大的比例来移动
        double shift = offset * 1d / (range - extent);
        scrollIndicatorLine.setTranslationX((float) maxOffset * (float) shift);
    }

    /**
     * Adapter over its own copy of the tool list; each cell is forced to a fixed width computed
     * once at construction.
     */
    private class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

        private final List<ToolEntrance> items = new ArrayList<>();
        private final int itemWidth;

        public ToolsAdapter(List<ToolEntrance> items) {
            this.items.clear();
            // Copies the entries into this adapter's list, so later changes to the caller's list
            // do not change the item count.
            this.items.addAll(items);
            Context context = AppMain.getContext();
            // Uses the app context's screen width minus 12 dp on each side. A 1080 px screen at
            // density 3 leaves 1080 - 72 = 1008 px, so each cell is 252 px; integer division drops
            // any remainder.
            int screenWidth = DisplayUtil.getScreenWidth(context, false) - DisplayUtil.dpToPx(context, (float) HORIZONTAL_PADDING_DP) * 2;
            itemWidth = screenWidth / GRID_COLUMN_COUNT;
        }

        @Override
        public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
            ToolEntrance item = items.get(position);
            holder.bindEntry(item);
        }

        @NonNull
        @Override
        public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but not attaching gives the view layout params, whose
            // width is then overridden with itemWidth.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_entry_in_main_page, parent, false);
            // 主页宫格的大小：首页宫格的大小：屏幕宽度减去左右边距（12*2），再除以4的宫格数，
            itemView.getLayoutParams().width = itemWidth;
            return new ToolViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ToolViewHolder extends RecyclerView.ViewHolder {

            private final ToolItemLayout toolItemLayout;

            public ToolViewHolder(View itemView) {
                super(itemView);
                toolItemLayout = itemView.findViewById(R.id.tool_item);

            }

            void bindEntry(ToolEntrance toolEntrance) {
                updateEntryData(toolEntrance);
            }

            private void updateEntryData(ToolEntrance item) {
                if (item == null) {
                    return;
                }
                bindLayout(activity, toolItemLayout, item);
            }

            private void openToolSecondary(@NonNull Activity activity, @Nullable String toolType, @Nullable String generalId) {
                ActivityToolSecondary.startWithExtra(activity, toolType, generalId, "tool_center");
            }

            /**
             * Sets icon, tag and name, replaces the click listener and sends a show event on every
             * bind, so show events repeat whenever the cell is rebound while scrolling.
             */
            private void bindLayout(@Nullable Activity activity, @NonNull ToolItemLayout toolLayout, @Nullable ToolEntrance icon) {
                if (icon == null) {
                    return;
                }
                // type
                String type = icon.getType();
                String title = icon.getName();
                String generalId = icon.getGeneralId();
                // icon
                toolLayout.loadIcon(AppContextProvider.getContext(), icon.getIconUrl());
                toolLayout.setTagVisible(XJYHelper.isAccelAvailable(icon));
                toolLayout.setToolName(title);
                toolLayout.setOnClickListener(view -> onToolClick(activity, type, icon, title, generalId, view));
                // trackToolEvent switches on the type, so a null type is passed as an empty
                // string; a switch on a null String would throw.
                trackToolEvent("tool_center_enter_show", type == null ? "" : type, title);
            }

            /**
             * Opens the entry's h5Url in the immersive web page. With an empty URL it only logs,
             * and by then the click has already been reported.
             */
            private void openActivityReminder(@NonNull ToolEntrance item) {
                // h5Url
                String h5Url = item.getH5Url();
                if (TextUtils.isEmpty(h5Url)) {
                    DalvolinLog.debug("DalvolinData", "portal config: activity reminder h5Url is empty");
                    return;
                }
                ActivityWebImmerse.open(activity, h5Url, true, 0);
            }

            private void handleGeneralEntry(@NonNull ToolEntrance item) {
                // Display type 3 opens the entry's url as a web page; any other value opens the
                // secondary tool page for the general id.
                if (item.getDisplayType() == 3) {
                    openPortalPage(activity, item);
                } else {
                    openToolSecondary(activity, item.getType(), item.getGeneralId());
                }
            }

            /**
             * An empty url only logs, returning before the trial time is recorded. Otherwise jump
             * type "6" goes to UiUtils.openUrl, a full-screen entry goes to the full-screen web
             * page, and anything else goes to ActivityWeb with the entry name.
             */
            private void openPortalPage(@NonNull Activity activity, @NonNull ToolEntrance portalConfig) {
                String url = portalConfig.getUrl();
                if (StringUtils2.isEmpty(url)) {
                    DalvolinLog.debug("DalvolinData", "portal config: activity reminder h5Url is empty");
                    return;
                }
                recordXijiayiTrial(portalConfig);
                if (StringUtils2.isEqual(portalConfig.getJumpType(), "6")) {
                    UiUtils.openUrl(activity, url);
                } else if (portalConfig.isFullScreen()) {
                    ActivityWebFullScreen.startFullScreenWebPage(activity, url, 0);
                } else {
                    ActivityWeb.startWebPageForResult(activity, url, ActivityWeb.class, portalConfig.getName(), 0, true, false);
                }
            }

            /**
             * Guards run in order: gone activity, null type, then login. A login-required entry
             * with no logged-in account goes to LoginNavigator.cancelLogin and returns before any
             * click is reported.
             */
            private void onToolClick(Activity activity, String type, ToolEntrance item, String title, String generalId, View view) {
                if (UiUtils.isActivityGone(activity)) {
                    return;
                }
                if (type == null) {
                    return;
                }
                if (item.isNeedLogin() && !AccountManager.isLoggedIn()) {
                    LoginNavigator.cancelLogin(activity);
                    return;
                }
                //加速tab列表页工具卡点击上报
                trackToolEvent("tool_center_enter_click", type, title);
                // The same click goes to both statistics services before navigating, so it counts
                // even when the target page then does not open.
                reportToolClick(title);
                switch (type) {
                    case "activity_notify":
                        openActivityReminder(item);
                        break;
                    case "general":
                        handleGeneralEntry(item);
                        break;
                    // Every other type, including unknown ones, opens the secondary tool page with
                    // this type and general id.
                    default:
                        openToolSecondary(activity, type, generalId);
                        break;
                }
            }

            /**
             * Acts only when isXijiayiEntry is true: it hides this cell's tag and saves the
             * current time in milliseconds through XJYHelper.
             */
            private void recordXijiayiTrial(@NonNull ToolEntrance portalConfig) {
                if (portalConfig.isXijiayiEntry()) {
                    XJYHelper.logInfo("open xjy page");
                    // 隐藏标签
                    if (toolItemLayout != null) {
                        toolItemLayout.setTagVisible(false);
                    }
                    XJYHelper.saveCreateTime(portalConfig, System.currentTimeMillis());
                }
            }

            private void reportToolClick(@Nullable String title) {
                SensorsStatistic.trackEventWhenReady("app_tool_center_enter_click",
                        "enter_name", title);
            }

            /**
             * Maps the tool type to the reported enter_type, so "switch_accel" becomes "switch"
             * and "game_charging" becomes "recharge". A type not listed, or the empty string, is
             * reported with an empty enter_type. type must not be null, since a switch on a null
             * String throws.
             */
            private void trackToolEvent(@StatEvents String id, @NonNull String type, String title) {
                Map<String, String> params = new HashMap<>();
                String entryType = "";
                switch (type) {
                    case "xm_box":
                        entryType = "xm_box";
                        break;
                    case "general":
                        entryType = "general";
                        break;
                    case "subscribe_game":
                        entryType = "game_reservation";
                        break;
                    case "team_competition":
                        entryType = "team";
                        break;
                    case "little_game_center":
                        entryType = "little_game_center";
                        break;
                    case "abroad_account_register":
                        entryType = "overseas_registration";
                        break;
                    case "translate":
                        entryType = "translate";
                        break;
                    case "switch_accel":
                        entryType = "switch";
                        break;
                    case "game_charging":
                        entryType = "recharge";
                        break;
                    case "activity_notify":
                        entryType = "activity_reminder";
                        break;
                }
                params.put("enter_type",entryType);
                params.put("enter_name",title);
                UmengStatistic.sendEventWithMap(AppMain.getContext(), id, params);
            }
        }
    }

}
