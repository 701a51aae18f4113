/*
 * An immutable record of one mint, handed to IMintage.requestMintage. The caller subclasses it, so
 * the host's later answer reaches notifyMintageResult.
 */
package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** Coins a game earned, to be minted by the host (scene: 1 played, 2 video, 3 high-coin video). */
public abstract class MintageRequest {

    private final Context context;
    private final int scene;
    private final String gameId;
    private final int coin;

    public MintageRequest(Context context, int scene, String gameId, int coin) {
        this.context = context;
        this.scene = scene;
        this.gameId = gameId;
        this.coin = coin;
    }

    public Context getContext() {
        return context;
    }

    public int getScene() {
        return scene;
    }

    public String getGameId() {
        return gameId;
    }

    public int getCoin() {
        return coin;
    }

    /**
     * The host calls this with its MintageResult, and the subclass carries that answer back to the
     * game.
     */
    public abstract void notifyMintageResult(MintageResult result);
}
