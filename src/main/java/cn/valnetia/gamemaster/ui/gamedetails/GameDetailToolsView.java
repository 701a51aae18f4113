/*
 * Builds a paged grid of tool entrances for the game details screen. bindTools filters the game's
 * tool list through the compliance manager and hides the view when nothing remains. Otherwise it
 * slices the list into pages of up to eight ToolPageLayout slots, serves them to the ViewPager
 * through ToolPageAdapter, and draws one dot per page, highlighting the dot of the selected page
 * as pages change. Each ToolItemLayout shows an icon loaded with Glide and a name. Its click is
 * routed by onItemClick according to the tool's entrance type and jump settings, after the
 * listener has been notified.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.settings.ActivityOneKeyGuide;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件管理
 */
public class GameDetailToolsView extends ConstraintLayout {

    private final ViewPager pager;
    /**
     * Can be null when the layout has no view with this id; both indicator methods then do
     * nothing.
     */
    private final LinearLayout indicatorContainer;
    /**
     * Taken from the view's context when that context is an Activity, otherwise from
     * ActivityBase's current activity. It is used to create pages, load icons and navigate on
     * clicks.
     */
    private final Activity activity;

    public GameDetailToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_game_details_tools, this);

        activity = getContext() instanceof Activity ? (Activity) getContext() : ActivityBase.getCurrentActivity();
        pager = findViewById(R.id.game_detail_tools_viewpager);
        indicatorContainer = findViewById(R.id.indicator_container);
    }

    /**
     * Rebuilds the dots from scratch on each call, and with zero or one page the row is hidden.
     * One LayoutParams instance with 2 dp side margins is shared by every dot. The first dot is
     * then highlighted to match the pager's first page.
     */
    private void buildIndicators(@NonNull List<View> pages) {
        if (indicatorContainer == null) {
            return;
        }
        indicatorContainer.removeAllViews();
        final int pageCount = pages.size();
        if (pageCount <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            return;
        }
        indicatorContainer.setVisibility(View.VISIBLE);
        int margin = DisplayUtil.dpToPx(activity, 2.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(margin, 0, margin, 0);
        for (int i = 0; i < pageCount; i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setLayoutParams(layoutParams);
            pointView.setImageResource(R.drawable.shape_point_game_details);
            indicatorContainer.addView(pointView);
        }
        highlightIndicator(0);
    }

    /**
     * The number of dots is read from the container, so a position past the last dot highlights
     * nothing and every dot gets the plain drawable.
     */
    private void highlightIndicator(int position) {
        if (indicatorContainer == null) {
            return;
        }
        final int indicatorCount = indicatorContainer.getChildCount();
        for (int i = 0; i < indicatorCount; i++) {
            if (i == position) {
                ((ImageView) indicatorContainer.getChildAt(i)).setImageResource(R.drawable.shape_indicator_white_width_8);
            } else {
                ((ImageView) indicatorContainer.getChildAt(i)).setImageResource(R.drawable.shape_point_game_details);
            }
            indicatorContainer.getChildAt(i).requestLayout();
        }
    }

    /**
     * Pages are views created up front. instantiateItem attaches and returns the same view object,
     * and isViewFromObject relies on that identity.
     */
    public static class ToolPageAdapter extends PagerAdapter {
        private final List<View> pages;

        public ToolPageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // The page stays in the list, so the same view is added again when the pager
            // instantiates that position later.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            }
            return pages.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }


    /**
     * Eight fixed item slots that bindNextItem fills in order; boundCount counts how many tools
     * have been offered to this page.
     */
    public static class ToolPageLayout extends LinearLayout {

        public ToolPageLayout(Context context) {
            this(context, null);
        }

        public ToolPageLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

            LayoutInflater.from(context).inflate(R.layout.game_detail_tool_page_layout, this);

            findItemViews();
        }

        private void bindNextItem(@NonNull Activity activity, GameDetails.ToolDetails toolDetails, ActivityGameDetails.ToolDetailListener toolDetailListener) {
            // The slot is chosen by boundCount, which grows on every call, even past the eighth
            // slot or for a null tool that bindItem skips. A null entry therefore leaves its slot
            // unfilled, and the next tool goes to the following slot.
            switch (boundCount) {
                case 0:
                    bindItem(activity, toolItem0, toolDetails, toolDetailListener);
                    break;
                case 1:
                    bindItem(activity, toolItem1, toolDetails, toolDetailListener);
                    break;
                case 2:
                    bindItem(activity, toolItem2, toolDetails, toolDetailListener);
                    break;
                case 3:
                    bindItem(activity, toolItem3, toolDetails, toolDetailListener);
                    break;
                case 4:
                    bindItem(activity, toolItem4, toolDetails, toolDetailListener);
                    break;
                case 5:
                    bindItem(activity, toolItem5, toolDetails, toolDetailListener);
                    break;
                case 6:
                    bindItem(activity, toolItem6, toolDetails, toolDetailListener);
                    break;
                case 7:
                    bindItem(activity, toolItem7, toolDetails, toolDetailListener);
                    break;
                default:
                    break;
            }
            boundCount++;
        }


        /**
         * Static, so it works only with its arguments. The listener is told of every click first,
         * even when the tool has no entrance type and nothing else follows.
         */
        private static void onItemClick(GameDetails.ToolDetails toolDetail, ActivityGameDetails.ToolDetailListener toolDetailListener, Activity activity, View v) {
            DalvolinLog.debug("DalvolinGame", String.format("GameDetailToolsView click:%s", toolDetail));
            if (toolDetailListener != null) {
                toolDetailListener.onToolClicked(toolDetail);
            }
            if (toolDetail.getEntranceType() == null) {
                return;
            }
            // Tools that require a logged-in user stop here for signed-out users after
            // LoginNavigator.cancelLogin, and nothing else opens.
            if (toolDetail.isLoginUserValid() && !AccountManager.isLoggedIn()) {
                LoginNavigator.cancelLogin(activity);
                return;
            }
            // Prefers the click jump URL and falls back to the H5 URL; when both are empty the
            // click only notifies the listener.
            if ("activity_notify".equals(toolDetail.getEntranceType())) {
                String jumpUrl = toolDetail.getClickEntranceJumpUrl();
                if (TextUtils.isEmpty(jumpUrl)) {
                    jumpUrl = toolDetail.getH5Url();
                }
                if (!TextUtils.isEmpty(jumpUrl)) {
                    ActivityWebImmerse.open(activity, jumpUrl, true, 0);
                }
                return;
            }
            if ("one_click_change_ui".equals(toolDetail.getEntranceType())) { //一键美化button
                if (UiUtils.isActivityGone(activity)) {
                    return;
                }
                ActivityOneKeyGuide.startGuide(activity, "");
                return;
            }

            // For any other entrance type a non-empty jump URL wins. Target "2" opens an outside
            // browser, and "1" opens the in-app web page, full screen when getOpenH5FullScreen is
            // true. Any other target does nothing and still returns. Only when there is no URL
            // does the code fall back to the secondary tools screen for this entrance type.
            String clickEntranceJumpUrl = toolDetail.getClickEntranceJumpUrl();
            String clickEntranceJumpTarget = toolDetail.getClickEntranceJumpTarget();
            if (!TextUtils.isEmpty(clickEntranceJumpUrl)) {
                if ("2".equals(clickEntranceJumpTarget)) { //外部浏览器
                    UiUtils.openUrl(activity, clickEntranceJumpUrl);
                } else if ("1".equals(clickEntranceJumpTarget)) { //内部浏览器
                    AdJumper.openWebPage(activity, WebUrls.buildUrl(clickEntranceJumpUrl), ActivityWeb.class, "", 100, false, false, toolDetail.getOpenH5FullScreen() ? 1 : 0);
                }
                return;
            }
            ActivityToolSecondary.startWithExtra(activity, toolDetail.getEntranceType(), null, "gamedetail_transformers_entrance");
        }

        /**
         * Null tools leave the slot's default content and are not reported as shown. onToolShown
         * fires when the item is bound, because bindTools binds every page up front, not when the
         * page scrolls into view.
         */
        private void bindItem(@NonNull Activity activity, @NonNull ToolItemLayout item, @Nullable GameDetails.ToolDetails toolDetail, @Nullable ActivityGameDetails.ToolDetailListener toolDetailListener) {
            if (toolDetail == null) {
                return;
            }
            item.loadIcon(activity, toolDetail.getIconUrl());
            item.setToolName(toolDetail.getName());
            if (toolDetailListener != null) {
                toolDetailListener.onToolShown(toolDetail);
            }

            item.setOnClickListener(v -> onItemClick(toolDetail, toolDetailListener, activity, v));
        }

        private ToolItemLayout toolItem0;
        private ToolItemLayout toolItem1;
        private ToolItemLayout toolItem2;
        private ToolItemLayout toolItem3;
        private ToolItemLayout toolItem4;
        private ToolItemLayout toolItem5;
        private ToolItemLayout toolItem6;
        private ToolItemLayout toolItem7;
        private View divider;

        /**
         * Not reset by bindItems, so a second call on the same page continues from the next free
         * slot.
         */
        private int boundCount = 0;
        /**
         * Page size that bindTools uses to step through the list.
         */
        public static final int itemsPerPage = 8;

        /**
         * toIdx is inclusive and clamped to the last index, and a start outside the list or after
         * toIdx binds nothing. Example with 10 tools: the first page gets 0..8, so tools 0–7 fill
         * the slots and tool 8 reaches the default case. The second page gets 8..16, clamped to
         * 8..9.
         */
        public void bindItems(@NonNull Activity activity, List<GameDetails.ToolDetails> toolDetailsList, ActivityGameDetails.ToolDetailListener toolDetailListener, int fromIdx, int toIdx) {
            if (toolDetailsList == null || toolDetailsList.size() == 0) {
                return;
            }
            if (fromIdx < 0 || fromIdx >= toolDetailsList.size() || fromIdx > toIdx) {
                return;
            }
            if (toIdx >= toolDetailsList.size()) {
                toIdx = toolDetailsList.size() - 1;
            }

            for (int idx = fromIdx; idx <= toIdx; idx++) {
                GameDetails.ToolDetails toolDetail = toolDetailsList.get(idx);
                bindNextItem(activity, toolDetail, toolDetailListener);
            }
            // The divider shows once more than four tools have been offered. In the example above
            // boundCount is 9 on the first page, so it is shown, and 2 on the second, so it is
            // hidden.
            divider.setVisibility(boundCount > 4 ? VISIBLE : GONE);
        }


        public void findItemViews() {
            toolItem0 = findViewById(R.id.tool_item_0);
            toolItem1 = findViewById(R.id.tool_item_1);
            toolItem2 = findViewById(R.id.tool_item_2);
            toolItem3 = findViewById(R.id.tool_item_3);
            toolItem4 = findViewById(R.id.tool_item_4);
            toolItem5 = findViewById(R.id.tool_item_5);
            toolItem6 = findViewById(R.id.tool_item_6);
            toolItem7 = findViewById(R.id.tool_item_7);
            divider = findViewById(R.id.raw_2);
        }
    }

    /**
     * One tool cell that inflates its own layout and exposes icon loading and name setting.
     */
    public static class ToolItemLayout extends LinearLayout {


        public ToolItemLayout(Context context) {
            this(context, null);
        }

        public ToolItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

            LayoutInflater.from(context).inflate(R.layout.game_detail_tools_item, this);
            findViews();
        }

        public void findViews() {
            icon = findViewById(R.id.tool_icon);
            nameText = findViewById(R.id.tool_name);
        }

        /**
         * The Glide request is skipped when the activity is reported gone, which leaves the
         * previous icon in place. Glide.with(activity) ties the load to that activity's lifecycle.
         */
        public void loadIcon(@NonNull Activity activity, String url) {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            Glide.with(activity)
                    .load(url)
                    .into(icon);
        }

        public void setToolName(String name) {
            nameText.setText(name);
        }

        private ImageView icon;
        private TextView nameText;
    }

    /**
     * Compliance filtering comes first, so the view hides when every tool is filtered out. Each
     * call builds new pages and a new adapter, moves to page 0 and rebuilds the dots. Example: 17
     * tools give fromIdx 0, 8 and 16, so three pages and three dots.
     */
    public void bindTools(@NonNull GameDetails gd, @Nullable ActivityGameDetails.ToolDetailListener toolDetailListener) {
        List<GameDetails.ToolDetails> toolDetails = ComplianceStrategyManager.filterToolDetailsByShieldEntrances(AppMain.getContext(), gd.getToolDetails());
        if (toolDetails == null || toolDetails.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        List<View> pages = new ArrayList<>();
        for (int fromIdx = 0; fromIdx < toolDetails.size(); fromIdx += ToolPageLayout.itemsPerPage) {
            ToolPageLayout pageLayout = new ToolPageLayout(activity);
            pageLayout.bindItems(activity, toolDetails, toolDetailListener, fromIdx, fromIdx + ToolPageLayout.itemsPerPage);
            pages.add(pageLayout);
        }
        ToolPageAdapter adapter = new ToolPageAdapter(pages);
        pager.setAdapter(adapter);
        // Only page selection updates the indicator.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(0);
        // The dots are built after the pager is set to page 0, and buildIndicators highlights dot
        // 0 itself, so the two match without any selection event.
        buildIndicators(pages);
    }

}
