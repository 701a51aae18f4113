package com.vallavan.lib.minigame.view;

/** Told when a ranking page has laid out its games. */
public interface RankListReadyListener {

    void onRankListReady();
}
