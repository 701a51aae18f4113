/*
 * Builds entries for the catalog's space-accel games, numbered from DataLoader.spaceAppIdCounter,
 * which is kept apart from the main app id counter. Each built entry is marked pending before it
 * is returned. The static helpers add or remove the ".spaceaccel" suffix on a uid and write debug
 * lines under a shared space tag.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**空间加速分组游戏处理*/
public class AddSpaceAccelStrategy extends AccelStrategy{

    public static final String STRATEGY_NAME = "AddSpaceAccelStrategy";

    public static final String SPACE_SUFFIX=".spaceaccel";


    /**
     * 处理空加游戏后缀
    * */
    @NonNull
    public static String stripSpaceSuffix(@NonNull String value) {
        // Because the suffix begins with a dot, the last dot is the suffix's own one, so
        // "123.spaceaccel" becomes "123"; a value without the suffix is returned unchanged.
        if (value.endsWith(SPACE_SUFFIX)) {
            int subIndex = value.lastIndexOf(".");
            return value.substring(0, subIndex);
        }
        return value;
    }

    /**
     * 处理空加游戏后缀
     * */
    @NonNull
    public static String appendSpaceSuffix(@NonNull String owUid) {
        // Inverse of stripSpaceSuffix: "123" becomes "123.spaceaccel".
        return owUid + SPACE_SUFFIX;
    }

    /**空间加速日志*/
    public static void logSpace(String msg){
        DalvolinLog.debug("DalvolinGame", String.format("[DalvolinSpace] - %s", msg));
    }

    /**
     * Null-tolerant version that copies gameUid unchanged, with no suffix added or removed.
     */
    @Override
    @Nullable
    protected AccelAppInfo createAppInfo(@Nullable AccelGame valueObject, String packageKey, int acceleratorAppId) {
        if (valueObject == null) {
            return null;
        }
        boolean mobileGame = valueObject.isMobileGame();
        return new AccelAppInfo(acceleratorAppId, mobileGame, packageKey, valueObject.gameUid, valueObject.appLabel, valueObject.flags,
                valueObject.getAttributes(), valueObject.getExtras());
    }


    /**
     * @param gameCatalog 游戏数据
     * @return 空间游戏数据
     * */
    @Nullable
    @Override
    public List<AccelAppInfo> createGames(@NonNull GameCatalog gameCatalog) {
        Map<String, AccelGame> spaceCatalog = gameCatalog.getSpaceGames();
        List<AccelAppInfo> games = new ArrayList<>();
        for (Map.Entry<String, AccelGame> entry : spaceCatalog.entrySet()) {
            // The id is taken before the null check, so a skipped entry still uses up a number:
            // with values null then game, the game gets the second id.
            AccelAppInfo game = createAppInfo(entry.getValue(), entry.getKey(), DataLoader.spaceAppIdCounter.incrementAndGet());
            if (game == null) {
                continue;
            }
            // Every space entry returned starts out pending.
            game.setPending(true);
            games.add(game);
            logSpace(String.format("[%s] - support game:%s", STRATEGY_NAME, game));
        }
        logSpace(String.format("[%s] - support games size:%s", STRATEGY_NAME,games.size()));
        return games;
    }

}
