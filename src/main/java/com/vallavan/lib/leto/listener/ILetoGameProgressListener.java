package com.vallavan.lib.leto.listener;

/** Takes a game's progress (its game info JSON) where the host keeps the progress of games itself. */
public interface ILetoGameProgressListener {

    void getGameProgress(String appId, String progress);
}
