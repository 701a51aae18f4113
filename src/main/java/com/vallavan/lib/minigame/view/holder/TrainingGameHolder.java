package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.minigame.bean.GameInfo;

/** A game of the training list: its icon, name and how many have played it; a tap starts it. */
public class TrainingGameHolder extends GameRowHolder<GameInfo> {

    public static TrainingGameHolder create(Context context, ViewGroup parent) {
        return new TrainingGameHolder(inflate(context, parent));
    }

    private TrainingGameHolder(View itemView) {
        super(itemView, null);
    }

    /** A tap starts the game. */
    @Override
    public void bind(final GameInfo game, int position) {
        bindGame(game, position, String.valueOf(game.getPlay_num()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Leto.getInstance().jumpMiniGameWithAppId(v.getContext(), String.valueOf(game.getId()));
            }
        });
    }
}
