package com.vallavan.lib.leto.listener;

/** The host's record of how long each game was played (ms). */
public interface ILetoPlayedDurationListener {

    void getPlayedDurations(String appId, long duration);
}
