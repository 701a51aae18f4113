package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;

import java.util.List;

/** A rank row below the top three: the rank number and the game at that place of the chosen rank list. */
public class RankOtherHolder extends GameRowHolder<GameCenterSectionBean> {

    public static RankOtherHolder create(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        return new RankOtherHolder(inflate(context, parent), switchListener);
    }

    private RankOtherHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
        rankView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(GameCenterSectionBean data, int tabIndex) {
        bindItem(data, tabIndex, getAdapterPosition() + 1);
    }

    /** index: the game's place in the rank list from 0 (row 2, below the header and the top three, shows index 3). */
    public void bindItem(GameCenterSectionBean data, int tabIndex, int index) {
        List<GameInfo> games = data.getRankList().get(tabIndex).getGameList();
        if (index >= games.size()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        GameInfo game = games.get(index);
        rankView.setText(String.valueOf(index + 1));
        bindGame(game, index, game.getPublicity());
    }
}
