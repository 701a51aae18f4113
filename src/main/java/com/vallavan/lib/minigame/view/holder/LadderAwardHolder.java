/*
 * Shows one ladder game of a season's award list. The constructor makes the rank column visible
 * once. bind passes each game to bindItem, which fills the rank, name, award text and icon.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.util.GlideUtil;
import com.vallavan.lib.minigame.bean.SeasonGameBean;

/** A ladder game of a season's award list: the game, the user's rank in it and the award won. */
public class LadderAwardHolder extends GameRowHolder<SeasonGameBean> {

    public static LadderAwardHolder create(Context context, ViewGroup parent) {
        return new LadderAwardHolder(inflate(context, parent));
    }

    private LadderAwardHolder(View itemView) {
        super(itemView, null);
        // The shared row layout is reused here, and this holder turns its rank column on.
        rankView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(SeasonGameBean game, int position) {
        bindItem(game, position, false);
    }

    public void bindItem(SeasonGameBean game, int position, boolean lastSeason) {
        // A rank of 0 or below shows "-", so an unranked game (rank 0) gets "-", while rank 4 gets
        // "4".
        rankView.setText(game.getRank() > 0 ? String.valueOf(game.getRank()) : "-");
        nameView.setText(game.getGame_name());
        descView.setText(game.getAward());
        GlideUtil.load(itemView.getContext(), game.getGame_icon(), iconView);
    }
}
