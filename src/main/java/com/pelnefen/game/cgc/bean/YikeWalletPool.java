package com.pelnefen.game.cgc.bean;

import java.io.Serializable;

/**
 * The weekly-challenge prize pool of one game; the total arrives as a string.
 */
public class YikeWalletPool implements Serializable {

    private String gameId;
    private String allWalletPool;

    public String getGameId() {
        return gameId;
    }

    public String getAllWalletPool() {
        return allWalletPool;
    }
}
