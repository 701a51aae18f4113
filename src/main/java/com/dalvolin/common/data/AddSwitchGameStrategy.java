/*
 * Gives two preset Switch entries, for the eShop and for online play, with fixed ids 33333 and
 * 33334 rather than counter values. createPresetAppInfo may return null, and each preset is added
 * only when it does not, so the list holds zero, one or two entries.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * 基于AccelGame的Switch游戏 加速处理逻辑
 *
 */
public class AddSwitchGameStrategy extends AccelStrategy {

    public static final String STRATEGY_NAME = "AddSwitchGameStrategy";

    @Override
    public List<AccelAppInfo> createGames(@NonNull GameCatalog gameCatalog) {
        List<AccelAppInfo> switchGames = new ArrayList<>();

        AccelAppInfo appInfoEshop = createPresetAppInfo(gameCatalog,
                "net.nintendo.eshop", "Switch商店（限免）", 33333);
        if (appInfoEshop != null) {
            switchGames.add(appInfoEshop);
        }

        AccelAppInfo appInfoOnline = createPresetAppInfo(gameCatalog,
                "net.nintendo.online", "Switch游戏联机（限免）", 33334);
        if (appInfoOnline != null) {
            switchGames.add(appInfoOnline);
        }

        SdkLog.logDebug("[%s][%s] - support size: %s", "DalvolinGame", STRATEGY_NAME, switchGames.size());

        return switchGames;
    }

}
