/*
 * Fills the head row of a try-play page with the game's name and icon. The description view is
 * left untouched.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.util.GlideUtil;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameAwards;

/** The head of a try-play page: the game's icon and name. */
public class PPGameInfoHolder extends GameRowHolder<GameAwards> {

    public static PPGameInfoHolder create(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        return new PPGameInfoHolder(inflate(context, parent), switchListener);
    }

    private PPGameInfoHolder(View itemView, IGameSwitchListener switchListener) {
        // The switch listener is handed to the base holder unchanged.
        super(itemView, switchListener);
    }

    @Override
    public void bind(GameAwards game, int position) {
        nameView.setText(game.getName());
        GlideUtil.load(itemView.getContext(), game.getIcon(), iconView);
    }
}
