/*
 * Builds one AccelAppInfo for each registered catalog game, using the map key as package key and
 * numbering each from DataLoader.appIdCounter. That counter is also used by AddLinkAccelStrategy,
 * so ids keep rising across both strategies. An empty map gives an empty list.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddRegisterGameStrategy extends AccelStrategy {

    public static final String STRATEGY_NAME = "AddRegisterGameStrategy";

    @Override
    public List<AccelAppInfo> createGames(@NonNull GameCatalog gameCatalog) {
        List<AccelAppInfo> games = new ArrayList<>();
        for (Map.Entry<String, AccelGame> entry : gameCatalog.getRegisteredGames().entrySet()) {
            AccelAppInfo game = createAppInfo(entry.getValue(), entry.getKey(), DataLoader.appIdCounter.incrementAndGet());
            DalvolinLog.debug("DalvolinGame", String.format("[%s] - game:%s", STRATEGY_NAME, game));
            games.add(game);
        }
        return games;
    }

}
