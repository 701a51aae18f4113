/*
 * Moves a game into the install state when its space-game status is INSTALL. The state is built
 * from the activity, which also stores it in that state's static weak reference.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.app.Activity;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;

public class SpaceGameInstallHelper {

    /**
     * 安装空间游戏
     *
     * @param context activity
     * @param game    游戏
     */
    public static void installIfNeeded(@Nullable Activity context, @Nullable DisplayGame game) {
        // A null activity or game is silently ignored.
        if (context == null || game == null) {
            return;
        }
        if (SpaceGameInfo.SpaceGameStatus.INSTALL.equals(game.getSpaceGameStatus())) {
            game.setSpaceGameState(new SpaceGameInstallState(context), context.getApplicationContext());
        }
    }
}
