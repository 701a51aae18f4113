/*
 * Base for game action listeners that reports update outcomes through UmengStatistic, sending the
 * game's label and the given result string.
 */
package cn.valnetia.gamemaster.download;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import java.util.HashMap;
import java.util.Map;

public abstract class GameStatusReporter implements GameActionListener {

    protected void reportUpdateResult(@NonNull String result, @NonNull Context context, @NonNull DisplayGame game) {
        Map<String, String> extraValues = new HashMap<>();
        String gameLabel = game.getAppLabel();
        GameInfo.GameStatus status = game.getGameStatus();
        // Only games in UPDATING or UPDATE status are reported; any other status sends nothing, so
        // callers can pass every result through here.
        if (GameInfo.GameStatus.UPDATING.equals(status) || GameInfo.GameStatus.UPDATE.equals(status)) {
            extraValues.put("update_game", gameLabel);
            extraValues.put("update_result", result);
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_UPDATE, extraValues);
        }
    }
}
