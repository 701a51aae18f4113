/*
 * Builds a row of three equal-width RankTopGame views in code. bind fills them from the rank list
 * chosen by tabIndex, each view getting its place number, the holder's extendInfo and its game.
 * Through ORDER, the first-placed game sits in the middle with second on the left and third on the
 * right.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.view.RankTopGame;

import java.util.List;

/** The first three games of the chosen rank list, side by side (second, first, third). */
public class RankTopHolder extends BaseGameViewHolder<GameCenterSectionBean> {

    /**
     * Maps each slot to a list index. Slot 0 (left) shows index 1, slot 1 (middle) index 0, and
     * slot 2 (right) index 2.
     */
    private static final int[] ORDER = {1, 0, 2};
    /**
     * The views are created in the constructor and refilled on each bind.
     */
    private final RankTopGame[] tops = new RankTopGame[3];

    public static RankTopHolder create(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RankTopHolder(row, switchListener);
    }

    private RankTopHolder(LinearLayout row, IGameSwitchListener switchListener) {
        super(row, switchListener);
        for (int i = 0; i < tops.length; i++) {
            tops[i] = new RankTopGame(row.getContext());
            // Each top game gets the same switch listener the holder was built with.
            tops[i].setGameSwitchListener(switchListener);
            row.addView(tops[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void bind(GameCenterSectionBean data, int tabIndex) {
        // tabIndex must be a valid index into the section's rank list.
        List<GameInfo> games = data.getRankList().get(tabIndex).getGameList();
        for (int i = 0; i < tops.length; i++) {
            int rank = ORDER[i];
            // The view receives its list index (0 for the first-placed game), not its slot.
            tops[i].setPosition(rank);
            tops[i].setGameExtendInfo(extendInfo);
            // A list with fewer than three games gives null to the empty places. With two games,
            // the right slot (index 2) gets null.
            tops[i].setGame(rank < games.size() ? games.get(rank) : null);
        }
    }
}
