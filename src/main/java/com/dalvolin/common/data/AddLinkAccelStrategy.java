/*
 * Turns the games queued in the LinkAccelManager singleton into AccelAppInfo entries. Each
 * non-null game gets a package key from its first package name plus "linkaccel", its uid with
 * "_ffff" appended, and an id from the DataLoader.appIdCounter it shares with other strategies.
 * The 0x8000 flag is cleared on the stored game once its entry is built, and the finished list
 * replaces the manager's saved results.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;

public class AddLinkAccelStrategy extends AccelStrategy {
    public static final String STRATEGY_NAME = "AddLinkAccelStrategy";

    @Override
    @Nullable
    public List<AccelAppInfo> createGames(@NonNull GameCatalog gameCatalog) {
        LinkAccelManager manager = LinkAccelManager.getInstance();
        List<AccelGame> accelGameList = manager.getGames();
        if (accelGameList.isEmpty()) {
            // Null, not an empty list, when nothing is queued; replaceResults is then skipped, so
            // earlier results stay in the manager.
            return null;
        }
        // Loops over a copy, because getGames hands back the manager's own list.
        accelGameList = new ArrayList<>(accelGameList);
        List<AccelAppInfo> returnGames = new ArrayList<>();
        for (AccelGame game : accelGameList) {
            if (game == null) {
                continue;
            }
            AccelAppInfo gameInfo = createGameInfo(
                    game, manager.buildPackageKey(game), manager.appendFlagSuffix(game.gameUid), DataLoader.appIdCounter.incrementAndGet());
            // Runs after createGameInfo has read game.flags by value, so the returned entry keeps
            // the 0x8000 bit while the queued game loses it.
            manager.clearFlag(game);
            returnGames.add(gameInfo);
            DalvolinLog.debug("DalvolinGame", String.format("[%s] - supportGame:%s", STRATEGY_NAME, gameInfo));
        }
        manager.replaceResults(returnGames);
        return returnGames;
    }

    @NonNull
    protected AccelAppInfo createGameInfo(@NonNull AccelGame game, String packageKey, String gameUid, int acceleratorAppId) {
        boolean mobileGame = game.isMobileGame();
        return new AccelAppInfo(acceleratorAppId, mobileGame, packageKey, gameUid, game.appLabel, game.flags, game.getAttributes(),
                game.getExtras());
    }
}
