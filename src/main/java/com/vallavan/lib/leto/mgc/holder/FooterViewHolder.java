/*
 * The last row of a paged list: a centred, padded TextView whose text the adapter supplies on each
 * bind.
 */
package com.vallavan.lib.leto.mgc.holder;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;

/** The last row of a paged list: "loading" or "no more". */
public class FooterViewHolder extends CommonViewHolder<String> {

    public static FooterViewHolder create(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 12);
        text.setPadding(padding, padding, padding, padding);
        return new FooterViewHolder(text);
    }

    private FooterViewHolder(TextView itemView) {
        super(itemView);
    }

    /**
     * The position is ignored, and the given string becomes the whole row text.
     */
    @Override
    public void onBind(String text, int position) {
        ((TextView) itemView).setText(text);
    }
}
