/*
 * Shows one tab as an inflated icon-and-label layout whose look depends on the GameInfoBean it
 * holds. setTop picks the size and padding dimensions and whether the icon is shown. setSelected
 * then applies the selected or unselected color and icon. Because setSelected checks the icon's
 * visibility, setTop must run first for icons to load.
 */
package com.vallavan.lib.leto.page.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.model.GameInfoBean;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

public class TabItemView extends LinearLayout {
    private GameInfoBean info;
    private ImageView icon;
    private TextView nameView;
    private String sourcePath;

    public TabItemView(Context context, AppConfig config) {
        super(context);

        initViews(context);
        sourcePath = config.getMiniAppSourcePath(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Resources are looked up by name at runtime, and the layout is inflated into this view
        // itself.
        inflate(context, MResource.getIdByName(context, "R.layout.leto_tab_item"), this);
        icon = (ImageView) findViewById(MResource.getIdByName(context, "R.id.item_icon"));
        nameView = (TextView) findViewById(MResource.getIdByName(context, "R.id.item_name"));
    }

    public void setInfo(GameInfoBean info) {
        this.info = info;
    }

    public GameInfoBean getInfo() {
        return info;
    }

    public String getPagePath() {
        // Returns an empty string when no info is set, so callers never get null.
        return null != info ? info.url : "";
    }

    public void setTop(boolean top) {
        int padding;
        int textSize;

        if (top) {
            padding = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(), "R.dimen.tab_bar_padding_l"));
            textSize = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(), "R.dimen.tab_bar_text_size_l"));
            icon.setVisibility(GONE);
        } else {
            padding = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(), "R.dimen.tab_bar_padding_s"));
            textSize = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(), "R.dimen.tab_bar_text_size_s"));
            icon.setVisibility(VISIBLE);
        }

        // Only vertical padding changes; the width comes from the parent tab bar.
        setPadding(0, padding, 0, padding);
        // The dimension is already in pixels, so the unit is set to px to avoid scaling it a
        // second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Without info, only the base selected state changes.
        if (null == info) return;

        String selectedColor;
        String iconPath;
        // The selected state reads its color from info.title and its icon from info.okText. The
        // unselected state reads info.name and info.content. The label always comes from
        // info.cancelText.
        if (selected) {
            selectedColor = info.title;
            iconPath = info.okText;

        } else {
            selectedColor = info.name;
            iconPath = info.content;
        }
        nameView.setTextColor(ColorUtil.parseColor(selectedColor));
        nameView.setText(info.cancelText);
        // Plain concatenation onto the source path read at construction. A source path of "a/" and
        // an icon of "img/x.png" give "a/img/x.png", so the separator must come from one of the
        // two.
        iconPath = sourcePath + iconPath;
        if (icon.getVisibility() == VISIBLE) {
            GlideUtil.load(getContext(), iconPath, icon);
        }
    }
}
