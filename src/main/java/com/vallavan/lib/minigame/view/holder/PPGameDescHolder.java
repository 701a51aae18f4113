/*
 * Shows a try-play game's intro text as a single row. Its click handling comes only from
 * setRefreshListener.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameAwards;

/** The intro of a try-play game; a tap on it goes to the refresh listener. */
public class PPGameDescHolder extends GameRowHolder<GameAwards> {

    public static PPGameDescHolder create(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        return new PPGameDescHolder(inflate(context, parent), switchListener);
    }

    private PPGameDescHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
        // This row shows text only, so the icon is removed from the layout.
        iconView.setVisibility(View.GONE);
    }

    /**
     * This replaces any earlier click listener on the whole row. bind never sets one, so the
     * listener stays across rebinds.
     */
    public void setRefreshListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    @Override
    public void bind(GameAwards game, int position) {
        descView.setText(game.getDesc());
    }
}
