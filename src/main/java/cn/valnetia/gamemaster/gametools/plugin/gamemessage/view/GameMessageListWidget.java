/*
 * A draggable floating window that lists messages by tab, with buttons to toggle the send
 * language, relocate and close. Construction inflates the left or right layout by side and wires
 * the buttons and the drag handle. It then builds one pager page and one tab per map key in
 * insertion order, selecting the tab that matches the manager's current type or else the first
 * key. tabSelectedListener and TabLayoutOnPageChangeListener keep tabs and pager in step. Dragging
 * the action bar moves the window through the WindowManager, clamped so the whole widget stays on
 * screen, and getParams copies the final position into floatViewParams.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.GameMessageManager;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.adapter.GameMessagePagerAdapter;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.adapter.GameMessageTabLayout;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfig;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.google.android.material.tabs.TabLayout;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 消息助手浮层逻辑
 */
@SuppressLint("ViewConstructor")
public class GameMessageListWidget extends AbstractFloatView {

    /**
     * In dp; the initial x and y when no saved position is given.
     */
    static final int DEFAULT_MARGIN = 100;
    /**
     * In dp; used both for the window size and for the maxX and maxY drag bounds.
     */
    private static final int WIDGET_WIDTH_DP = 236;
    private static final int WIDGET_HEIGHT_DP = 270;
    public static final int MIN_WIDTH_DP = 190;
    public static final int MIN_HEIGHT_DP = 40;
    /**
     * SIDE_LEFT chooses the left layout and subtracts EDGE_OFFSET while dragging; any other value
     * is treated as the right side.
     */
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    public static final int DOCK_LEFT = 0;
    public static final int DOCK_RIGHT = 1;
    /**
     * 66 dp in pixels, computed once at class load from the app context.
     */
    public static final int EDGE_OFFSET = DisplayUtil.dpToPx(AppMain.getContext(), 66);

    private final int sideState;
    private final ClickHandler clickHandler;
    private final WindowManager windowManager;
    /**
     * Insertion order gives the tab and page order; the map needs at least one key when the
     * manager has no current type.
     */
    private final LinkedHashMap<String, List<GameMessageConfig.MsgDetail>> messagesByTab;

    /**
     * Largest window origin that keeps the whole widget on screen; a 2400 px wide screen at
     * density 3 gives 2400 - 708 = 1692.
     */
    private int maxX;
    private int maxY;
    /**
     * Action bar position inside the widget, captured after the first layout pass and zero until
     * then.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Touch point inside the action bar at pointer-down; rawX and rawY hold the latest screen
     * position.
     */
    private float touchX;
    private float touchY;
    private float rawX;
    private float rawY;
    /**
     * Set when pointer 0 goes down and cleared only on ACTION_POINTER_UP for pointer 0.
     */
    private boolean dragging;
    private ImageView languageButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public GameMessageListWidget(@NonNull Context context, int sideState, LinkedHashMap<String, List<GameMessageConfig.MsgDetail>> messagesByTab) {
        super(context);
        this.sideState = sideState;
        this.clickHandler = new ClickHandler();
        this.windowManager = DisplayUtil.getWindowManager(context);
        // Assigned before initLayout, which builds tabs from it; the touch and tab listener fields
        // are already set, since field initialisers run right after super.
        this.messagesByTab = messagesByTab;
        this.initLayout(context, sideState);
    }

    private void initLayout(@NonNull Context context, final int sideState) {
        inflateView(context, sideState);

        int w = DisplayUtil.getScreenWidth(context, true);
        int h = DisplayUtil.getScreenHeight(context, true);

        // Converts dp with the app context, while the screen size comes from the given context.
        this.maxX = w - DisplayUtil.dpToPx(AppMain.getContext(), WIDGET_WIDTH_DP);
        this.maxY = h - DisplayUtil.dpToPx(AppMain.getContext(), WIDGET_HEIGHT_DP);
    }

    private void populateTabs(final Context context) {
        // One key list indexes pages and tabs alike, so m is valid for both.
        ArrayList<String> keys = new ArrayList<>(this.messagesByTab.keySet());
        ArrayList<GameMessagePagerAdapter.PageItem> pages = new ArrayList<>();
        String type = GameMessageManager.getInstance().getCurrentType();
        // With no stored type the first key is used; an empty map would throw here.
        if (type == null) {
            type = keys.get(0);
        }
        int m = 0, n = 0;
        while (n < keys.size()) {
            String title = keys.get(n);
            List<GameMessageConfig.MsgDetail> dataList = this.messagesByTab.get(title);
            pages.add(new GameMessagePagerAdapter.PageItem(context, title, dataList));

            GameMessageTabLayout tabLayout = new GameMessageTabLayout(context);
            tabLayout.setType(title);
            TabLayout.Tab tab = this.tabLayout
                    .newTab()
                    .setCustomView(tabLayout);

            this.tabLayout.addTab(tab);
            // If the stored type matches no key, nothing is marked here and m stays 0.
            if (StringUtils2.isEqual(type, title)) {
                // Listeners are only added later in bindListeners, so the tab's look is set
                // directly; this also writes the type back to the manager.
                tabLayout.setSelect(true);
                tab.select();
                m = n;
            }
            n += 1;
        }

        this.viewPager.setAdapter(new GameMessagePagerAdapter(pages));
        this.viewPager.setCurrentItem(m);
    }

    private void bindListeners() {
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        this.tabLayout.setInlineLabel(false);
        this.tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
        // A swipe selects the tab, whose listener then sets the same pager item again, so the two
        // do not loop.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void inflateView(Context context, int sideState) {
        // Any value other than SIDE_LEFT loads the right-side layout.
        final int layoutResId = sideState == SIDE_LEFT
                ? R.layout.game_message_list_widget_left
                : R.layout.game_message_list_widget;

        final View v = LayoutInflater.from(context).inflate(layoutResId, this);

        View actionBar = v.findViewById(R.id.iv_action_bar);
        actionBar.setOnTouchListener(this.touchListener);
        this.viewPager = v.findViewById(R.id.rv_message_view_pager);
        this.tabLayout = v.findViewById(R.id.layout_tab);
        v.findViewById(R.id.iv_close).setOnClickListener(this.clickHandler);
        this.languageButton = v.findViewById(R.id.iv_message_language);
        int lang = AppSettings.getInstance().getGameMessageListLanguage();
        // Value 1 shows the Chinese icon and any other value the English one, matching
        // switchLanguage.
        this.languageButton.setImageResource(lang == 1 ? R.drawable.game_message_send_in_zh : R.drawable.game_message_send_in_en);
        this.languageButton.setOnClickListener(this.clickHandler);
        v.findViewById(R.id.iv_relocation).setOnClickListener(this.clickHandler);

        this.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first callback, so offsets are sampled once and later
                        // layout changes do not update them.
                        GameMessageListWidget.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        offsetX = actionBar.getX();
                        offsetY = actionBar.getY();
                    }
                });

        // Tabs are filled before listeners are bound, so the initial selection does not run
        // tabSelectedListener.
        populateTabs(context);
        bindListeners();
    }

    private void switchLanguage() {
        // Toggles 1 to 0 and any other value to 1, updating the icon to match the new value.
        if (AppSettings.getInstance().getGameMessageListLanguage() == 1) {
            languageButton.setImageResource(R.drawable.game_message_send_in_en);
            AppSettings.getInstance().setGameMessageListLanguage(0); // Language: English
        } else {
            languageButton.setImageResource(R.drawable.game_message_send_in_zh);
            AppSettings.getInstance().setGameMessageListLanguage(1); // Language: Simplified Chinese
        }
    }

    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A tab without a custom view is ignored.
            GameMessageTabLayout layout = (GameMessageTabLayout) tab.getCustomView();
            if (layout == null) {
                return;
            }
            layout.setSelect(true);
            if (tabLayout != null && viewPager != null) {
                // Uses the selected tab's position, which equals its index in the pages list.
                int position = tabLayout.getSelectedTabPosition();
                viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            GameMessageTabLayout layout = (GameMessageTabLayout) tab.getCustomView();
            if (layout == null) {
                return;
            }
            layout.setSelect(false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Consumes every event on the action bar, so touches there drag the window and go nowhere
     * else.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only pointer id 0 starts a drag; other fingers do not reset the anchor.
                    if (event.getPointerId(event.getActionIndex()) == 0) {
                        dragging = true;
                        touchX = event.getX();
                        touchY = event.getY();
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves are still consumed when no drag is active.
                    if (!dragging) {
                        return true;
                    }
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    GameMessageListWidget.this.updateViewPosition();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getPointerId(event.getActionIndex()) == 0) {
                        dragging = false;
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    private void updateViewPosition() {
        // With rawX 500, touchX 20 and offsetX 30, x is 450 on the right side; on the left side at
        // density 3 EDGE_OFFSET is 198, giving 252. The cast truncates the float result.
        final int sideOffset = this.sideState == SIDE_RIGHT ? 0 : EDGE_OFFSET;
        int dx = (int) (this.rawX - this.touchX - this.offsetX - sideOffset);
        int dy = (int) (this.rawY - this.touchY - this.offsetY);
        this.updateWindowXYPosition(dx, dy);
    }

    /**
     * One instance serves the close, language and relocation buttons, dispatching on the view id.
     */
    private class ClickHandler implements OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            Context context = AppMain.getContext();
            GameMessageManager manager = GameMessageManager.getInstance();
            switch (view.getId()) {
                case R.id.iv_message_language:
                    SensorsStatistic.trackEventWithProperty("app_message_tool_float_view_click",
                            "button",
                            "change_language");
                    switchLanguage();
                    break;
                case R.id.iv_relocation:
                    SensorsStatistic.trackEventWithProperty("app_message_tool_float_view_click",
                            "button",
                            "adjust_target");
                    // Both branches call the manager first and commit settings last.
                    manager.clearState();
                    manager.refresh();
                    manager.relocate(context);
                    AppSettings.getInstance().commit();
                    break;
                case R.id.iv_close:
                    SensorsStatistic.trackEventWithProperty("app_message_tool_float_view_click",
                            "button",
                            "close");
                    manager.clearState();
                    manager.close(context);
                    manager.refresh();
                    AppSettings.getInstance().commit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clamps each coordinate into 0..max: x -10 becomes 0, and x 2000 with maxX 1692 becomes 1692.
     * windowParams comes from the base class and is updated in place.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        if (this.windowManager == null) {
            return;
        }
        if (x < 0) {
            x = 0;
        } else if (x > this.maxX) {
            x = this.maxX;
        }
        if (y < 0) {
            y = 0;
        } else if (y > this.maxY) {
            y = this.maxY;
        }

        this.windowParams.x = x;
        this.windowParams.y = y;

        this.windowManager.updateViewLayout(this, this.windowParams);
    }

    @Override
    public FloatViewParams getParams() {
        // Copies the dragged window position into the saved params; while windowParams is null the
        // last params are returned unchanged.
        if (this.windowParams != null) {
            this.floatViewParams.setX(this.windowParams.x);
            this.floatViewParams.setY(this.windowParams.y);
        }
        return this.floatViewParams;
    }

    public int getSideState() { return this.sideState; }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        // Size is fixed from dp; position comes from the saved FloatPosition or defaults to 100 dp
        // on each axis. Max and min sizes take the longer and shorter screen side, for example
        // 2400 and 1080.
        FloatViewParams params = new FloatViewParams();

        int w = DisplayUtil.getScreenWidth(context, true);
        int h = DisplayUtil.getScreenHeight(context, true);

        final int max = Math.max(w, h);
        final int min = Math.min(w, h);
        params.height = DisplayUtil.dpToPx(context, WIDGET_HEIGHT_DP);
        params.width = DisplayUtil.dpToPx(context, WIDGET_WIDTH_DP);

        if (position != null) {
            params.setX(position.getX());
            params.setY(position.getY());
        } else {
            params.setX(DisplayUtil.dpToPx(context, DEFAULT_MARGIN));
            params.setY(DisplayUtil.dpToPx(context, DEFAULT_MARGIN));
        }
        params.setMaxSize(max);
        params.setMinSize(min);
        // Kept so getParams can later write drag positions into this same object.
        this.floatViewParams = params;
        return params;
    }
}
