/*
 * Shows one player's row of a ladder season's ranking. The constructor turns on the rank column,
 * and bind fills rank, nickname, score and avatar from the player.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.util.GlideUtil;
import com.vallavan.lib.minigame.bean.LadderRankPlayer;

/** A row of a ladder season's ranking: the rank, the player's avatar and name, and the score. */
public class LadderRankHolder extends GameRowHolder<LadderRankPlayer> {

    public static LadderRankHolder create(Context context, ViewGroup parent) {
        return new LadderRankHolder(inflate(context, parent));
    }

    private LadderRankHolder(View itemView) {
        super(itemView, null);
        // The shared row layout is reused here, and this holder turns its rank column on.
        rankView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(LadderRankPlayer player, int position) {
        // String.valueOf gives the rank as its digits, so 12 shows as "12".
        rankView.setText(String.valueOf(player.getRank()));
        nameView.setText(player.getNickname());
        descView.setText(player.getScore());
        GlideUtil.load(itemView.getContext(), player.getAvatarUrl(), iconView);
    }
}
