package cn.valnetia.gamemaster.ui;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.data.GameToolDataLoader;

import com.fort.andjni.JniLib;

import java.util.List;

/**
 * Callback for a game list lookup tied to one game uid. Success forwards the list to JniLib.cV.
 */
class GameListCallback implements GameToolDataLoader.Callback {
    ActivityMain activity;
    String gameUid;

    GameListCallback(ActivityMain activity, String s) {
        JniLib.cV(GameListCallback.class, this, activity, s, 32);
    }

    @Override
    public void onSuccess(@NonNull List<String> list) {
        JniLib.cV(GameListCallback.class, this, list, 31);
    }

    /**
     * Errors are dropped, so a failed load leaves the activity as it was.
     */
    @Override
    public void onError(int i) {
    }

}
