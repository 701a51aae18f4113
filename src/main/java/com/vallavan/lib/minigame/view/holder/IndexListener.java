package com.vallavan.lib.minigame.view.holder;

/** Told which row of a game list was long-pressed (to offer removing it from the favourites). */
public interface IndexListener {

    void onIndexChanged(int index);
}
