/*
 * Inflates the tab layout into itself and finds the icon and title views by resource name through
 * MResource. bindTab stores the tab and its index and selects the view only when the index is 0,
 * so the first tab starts highlighted. setSelected then recolours the title and loads the selected
 * or plain icon with Glide. A click reports the stored index to the listener, so bindTab must run
 * before a tap points at the right tab.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.minigame.bean.TabBean;

/**
 * A bottom tab of the game centre: its icon and title (the selected icon and a highlighted title
 * when selected). A tap asks the listener to select it.
 */
public class TabButton extends LinearLayout {

    public interface OnTabClickListener {
        void selectTab(int index);
    }

    private final ImageView iconView;
    private final TextView nameView;
    private TabBean tab;
    private int index;
    private OnTabClickListener tabClickListener;

    public TabButton(Context context, ViewGroup parent) {
        super(context);
        inflate(context, MResource.getIdByName(context, "R.layout.leto_tab_item"), this);
        iconView = findViewById(MResource.getIdByName(context, "R.id.item_icon"));
        nameView = findViewById(MResource.getIdByName(context, "R.id.item_name"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.selectTab(index);
                }
            }
        });
    }

    public void bindTab(TabBean tab, int index) {
        this.tab = tab;
        this.index = index;
        nameView.setText(tab.getName());
        setSelected(index == 0);
    }

    public void setTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Before bindTab there is no tab to draw from, so only the base selected state changes.
        if (tab != null) {
            nameView.setTextColor(selected ? 0xff3d9af0 : 0xff666666);
            GlideUtil.load(getContext(), selected ? tab.getSelectedIcon() : tab.getIcon(), iconView);
        }
    }
}
