/*
 * Base class for the game-button actions. It shares logUpdateResult, which reports a result only
 * for games whose status is UPDATE or UPDATING and sends nothing for any other status.
 */
package cn.valnetia.gamemaster.download;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.statistic.Statistic;

import java.util.HashMap;
import java.util.Map;

/**
 * 对应于应用页面用于维护游戏下载安装的按钮的事件的处理动作抽象类
 */
abstract class GameActionBase implements GameAction {

    /**
     * Builds a map holding the game label and the result, such as "failed(cancel)", under the
     * update keys.
     */
    void logUpdateResult(@NonNull String result, @NonNull Context context, @NonNull DisplayGame game) {
        Map<String, String> map = new HashMap<>();
        String gameLabel = game.getAppLabel();
        DisplayGame.GameStatus status = game.getGameStatus();
        if (DisplayGame.GameStatus.UPDATING.equals(status) || DisplayGame.GameStatus.UPDATE.equals(status)) {
            map.put("update_game", gameLabel);
            map.put("update_result", result);

            Statistic.reportEvent(context, Statistic.Event.GAME_EDITGAME_UPDATE, map);
        }
    }
}
