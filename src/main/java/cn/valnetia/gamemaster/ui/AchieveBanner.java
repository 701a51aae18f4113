package cn.valnetia.gamemaster.ui;

import android.view.View;

import accel.AccelManager;

/**
 * The banner over the achievement list: shown once the user has accelerated a game.
 */
class AchieveBanner {

    private final View view;

    AchieveBanner(View view) {
        this.view = view;
    }

    void update() {
        view.setVisibility(AccelManager.getInstance().getAchieveCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
