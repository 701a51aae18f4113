/*
 * Builds a tab bar from the app configuration: a thin border line, a horizontal row with one
 * TabItemView per configured tab item, and for top bars a second border line below. Tapping a tab
 * reports that tab's page path to the OnSwitchTabListener. selectTab marks the tab whose path
 * matches as selected and all others as unselected. With no tab items the bar stays empty and
 * selectTab does nothing.
 */
package com.vallavan.lib.leto.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.model.GameInfoBean;
import com.pelnefen.game.base.util.ColorUtil;

import java.util.List;

public class TabBar extends LinearLayout {
    private LinearLayout tabContainer;
    private OnSwitchTabListener switchTabListener;

    public TabBar(Context context, AppConfig config) {
        super(context);

        initView(context, config);
    }

    private void initView(Context context, AppConfig config) {
        setOrientation(VERTICAL);
        boolean top = config.isTopTabBar();
        String borderColor = config.getTabBarBorderColor();
        String backgroundColor = config.getTabBarBackgroundColor();

        List<GameInfoBean> list = config.getTabItemList();
        // Returning here leaves tabContainer null, which selectTab checks for.
        if (null == list || list.isEmpty()) return;


        setBackgroundColor(ColorUtil.parseColor(backgroundColor));

        View topLine = new View(context);
        topLine.setBackgroundColor(ColorUtil.parseColor(borderColor));
        // A 1px line in the border color. For a bottom bar it is the only separator, sitting above
        // the tabs.
        addView(topLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Screen width is split evenly and the leftover pixels become side padding. For example,
        // 1080px over 7 tabs gives 154px per tab with a remainder of 2, so 1px of padding on each
        // side.
        int itemWidth = dm.widthPixels / list.size();

        int padding = dm.widthPixels % list.size() / 2;
        tabContainer.setPadding(padding, 0, padding, 0);

        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < list.size(); i++) {
            GameInfoBean item = list.get(i);
            TabItemView tabItemView = new TabItemView(context, config);
            tabItemView.setInfo(item);
            // Top bars hide icons and use the larger padding and text size.
            tabItemView.setTop(top);
            tabItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's own path is read at click time, so the listener needs no
                    // captured index.
                    String pagePath = ((TabItemView) v).getPagePath();
                    if (null != switchTabListener) {
                        switchTabListener.onSwitchTab(pagePath);
                    }
                }
            });
            // Each tab gets a fixed pixel width, so the row fills the screen regardless of label
            // lengths.
            tabContainer.addView(tabItemView, new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
        }

        if (top) {
            View bottomLine = new View(context);
            bottomLine.setBackgroundColor(ColorUtil.parseColor(borderColor));
            addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void selectTab(String pagePath) {
        if (null == tabContainer) return;
        int childCount = tabContainer.getChildCount();


        for (int i = 0; i < childCount; i++) {
            TabItemView tabItemView = (TabItemView) tabContainer.getChildAt(i);
            // TextUtils.equals treats two nulls as equal; tabs with no info report an empty path.
            if (TextUtils.equals(pagePath, tabItemView.getPagePath())) {
                tabItemView.setSelected(true);
            } else {
                tabItemView.setSelected(false);
            }
        }
    }

    public void setOnSwitchTabListener(OnSwitchTabListener switchTabListener) {
        this.switchTabListener = switchTabListener;
    }

    public interface OnSwitchTabListener {
        void onSwitchTab(String pagePath);
    }
}
