/*
 * Shows a game of the weekly challenge list with its publicity text. A tap opens that game's
 * challenge page.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.ChallengeTaskDetailActivity;
import com.vallavan.lib.minigame.bean.GameInfo;

/** A game of the weekly challenge list; a tap opens its challenge page. */
public class LadderGameViewHolder extends GameRowHolder<GameInfo> {

    public static LadderGameViewHolder create(Context context, ViewGroup parent) {
        return new LadderGameViewHolder(inflate(context, parent));
    }

    private LadderGameViewHolder(View itemView) {
        super(itemView, null);
    }

    @Override
    public void bind(final GameInfo game, int position) {
        bindGame(game, position, game.getPublicity());
        // The listener is set again on each bind and holds the bound game, so a recycled row never
        // opens a stale game.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeTaskDetailActivity.start(v.getContext(), game);
            }
        });
    }
}
