/*
 * Builds its row in code as a centred TextView with 12dp padding on every side, converted to
 * pixels by DensityUtil, and uses no layout file. bind sets only the category name and ignores
 * position. Highlighting is separate, so the adapter must call setHighlighted on each bind or
 * recycled rows keep an old colour.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.minigame.bean.GameCategory;

/** A category tab of the all-categories page; the shown one is highlighted. */
public class CategoryTabHolder extends RecyclerView.ViewHolder {

    public static CategoryTabHolder create(Context context, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 12);
        text.setPadding(padding, padding, padding, padding);
        return new CategoryTabHolder(text);
    }

    private CategoryTabHolder(TextView itemView) {
        super(itemView);
    }

    public void bind(GameCategory category, int position) {
        ((TextView) itemView).setText(category.getName());
    }

    public void setHighlighted(boolean highlighted) {
        ((TextView) itemView).setTextColor(highlighted ? 0xff3d9af0 : 0xff666666);
    }
}
