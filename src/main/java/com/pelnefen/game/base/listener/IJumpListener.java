package com.pelnefen.game.base.listener;

/** Progress of opening a game: its package downloaded, the game started, or the error. */
public interface IJumpListener {

    void onDownloaded(String url);

    void onLaunched();

    void onError(JumpError error, String msg);
}
