/*
 * On click, takes the first adapter row's name as the top game, hides the achievement list, then
 * opens the share activity with that name in the top_game_name extra.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.view.View;

/**
 * Share: the list steps aside and the share page opens with the game accelerated longest.
 */
class ShareClickListener implements View.OnClickListener {

    private final ActivityGamePlayAchieve activity;

    ShareClickListener(ActivityGamePlayAchieve activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty name is sent when there is no adapter, no rows, or the first row is the unnamed
        // other-games row.
        String topGameName = "";
        if (activity.adapter != null && !activity.adapter.isEmpty() && activity.adapter.getItem(0).name != null) {
            topGameName = activity.adapter.getItem(0).name;
        }
        activity.hideAchieveList();
        activity.startActivity(new Intent(activity, ActivityUseAchieveShare.class).putExtra("top_game_name", topGameName));
    }
}
