package com.vallavan.lib.leto.interfaces;

/** Told how long the game was played (ms) once its pending coins are claimed. */
public interface DurationCallback {

    void onDuration(long duration);
}
