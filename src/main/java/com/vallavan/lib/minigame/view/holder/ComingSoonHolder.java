/*
 * Builds a centred TextView in code with 16dp padding, and sets the coming-soon string once at
 * creation. It passes a null switch listener to the base holder and sets no click listener.
 * Because bind does nothing, the row never changes with data or position, and a tap on it reaches
 * no game.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.minigame.bean.GameInfo;

/** The last row of the challenge, ladder and training lists: more games are coming. */
public class ComingSoonHolder extends BaseGameViewHolder<GameInfo> {

    public static ComingSoonHolder create(Context context, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(MResource.getIdByName(context, "R.string.leto_mgc_coming_soon"));
        return new ComingSoonHolder(text);
    }

    private ComingSoonHolder(TextView itemView) {
        super(itemView, null);
    }

    @Override
    public void bind(GameInfo data, int position) {
    }
}
