package com.pelnefen.game.cgc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The server's wallet pools of the weekly challenge and how a pool is cut between the ranks (in
 * percent). shared holds the last loaded result for the pages that open later.
 */
public class YikeWalletPoolResultBean implements Serializable {

    public static YikeWalletPoolResultBean shared;

    private List<YikeWalletPool> pools;
    private List<Float> poolCuts;

    public List<YikeWalletPool> getPools() {
        return pools;
    }

    public List<Float> getPoolCuts() {
        return poolCuts;
    }

    /**
     * The pool of the game with this id, or null.
     */
    public YikeWalletPool getPoolById(String gameId) {
        if (pools != null) {
            for (YikeWalletPool pool : pools) {
                if (gameId.equals(pool.getGameId())) {
                    return pool;
                }
            }
        }
        return null;
    }
}
