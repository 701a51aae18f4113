package cn.valnetia.gamemaster.gametools.data;

import androidx.annotation.NonNull;

/**
 * Loads game lists for the tool pages.
 */
public class GameToolDataLoader {

    /**
     * Answers a game list lookup with the games' uids, or an error code.
     */
    public interface Callback {
        void onSuccess(@NonNull java.util.List<String> list);

        void onError(int code);
    }
}
