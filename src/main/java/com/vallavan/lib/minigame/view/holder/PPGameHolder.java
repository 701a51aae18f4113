/*
 * Shows a game of the try-play list by name, award text and icon. bind also wires a tap that opens
 * the try-play page for that game's id.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.util.GlideUtil;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.PPGameDetailActivity;
import com.vallavan.lib.minigame.bean.GameRoundBean;

/** A game of the try-play list: its name and what trying it pays; a tap opens its try-play page. */
public class PPGameHolder extends GameRowHolder<GameRoundBean> {

    public static PPGameHolder create(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        return new PPGameHolder(inflate(context, parent), switchListener);
    }

    private PPGameHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
    }

    @Override
    public void bind(final GameRoundBean game, int position) {
        nameView.setText(game.getName());
        descView.setText(game.getAward());
        GlideUtil.load(itemView.getContext(), game.getIcon(), iconView);
        // The listener is set again on each bind and holds the bound game, so a recycled row opens
        // the right page.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the game id is passed on, not the whole bean.
                PPGameDetailActivity.start(v.getContext(), game.getGame_id());
            }
        });
    }
}
