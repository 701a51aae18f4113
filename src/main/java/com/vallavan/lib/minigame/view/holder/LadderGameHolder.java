/*
 * Shows a game of the ladder list. bind passes the game with no rank to bindGameRank, which fills
 * the row and wires a tap that opens the game's ladder page with the same game and rank.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.LadderGameDetailActivity;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.LadderRankPlayer;

/** A game of the ladder list with the user's rank in it (if any); a tap opens its ladder page. */
public class LadderGameHolder extends GameRowHolder<GameInfo> {

    public static LadderGameHolder create(Context context, ViewGroup parent) {
        return new LadderGameHolder(inflate(context, parent));
    }

    private LadderGameHolder(View itemView) {
        super(itemView, null);
    }

    @Override
    public void bind(GameInfo game, int position) {
        bindGameRank(game, null, position);
    }

    public void bindGameRank(final GameInfo game, final LadderRankPlayer rank, int position) {
        // Without a rank the description line shows the game's publicity text. With one it shows
        // the rank number, so rank 7 shows "7".
        bindGame(game, position, rank == null ? game.getPublicity() : String.valueOf(rank.getRank()));
        // The click listener is replaced on every bind, so a recycled row opens the game and rank
        // it was last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rank is null when the row was bound through bind.
                LadderGameDetailActivity.start(v.getContext(), game, rank);
            }
        });
    }
}
