package cn.valnetia.gamemaster.ui;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.data.GameToolDataLoader;

import java.util.List;

/**
 * Callback for a game list lookup tied to one game uid. When the loaded list holds that game, the
 * main screen accelerates it from the home tab.
 */
class GameListCallback implements GameToolDataLoader.Callback {
    ActivityMain activity;
    String gameUid;

    GameListCallback(ActivityMain activity, String gameUid) {
        this.activity = activity;
        this.gameUid = gameUid;
    }

    @Override
    public void onSuccess(@NonNull List<String> list) {
        if (gameUid == null || !list.contains(gameUid)) {
            return;
        }
        activity.accelerateGame(gameUid, "game_tool");
    }

    /**
     * Errors are dropped, so a failed load leaves the activity as it was.
     */
    @Override
    public void onError(int i) {
    }

}
