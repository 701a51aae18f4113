/*
 * Ends the pretreat chain when downloads are not started: each pending id found in the display
 * game list is added to the home icons, its package is recorded, and the game is marked handled.
 * The home list is then refreshed once.
 */
package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;

import java.util.List;

public class AddGameDownloadAction extends PretreatAction {
    @Override
    public void doAction(@NonNull Activity activity) {
        List<String> games = WifiPretreatAction.getPendingGames();
        for (String gameId : games) {
            DisplayGame displayGame = DisplayGameListManager.getInstance().findGameByUniqueId(gameId);
            // Ids with no matching game are skipped and are not marked handled.
            if (displayGame == null) {
                continue;
            }
            GameIconInfoManager.getInstance().addDisplayGame(displayGame, false);
            DownloadRecorder.append(displayGame.getPackageName());
            GameToolsDataSource.markGameHandled(displayGame.getUniqueId());
        }
        // Runs even when no pending id matched a game.
        MainPresenter.getInstance().refreshHomeList("WiFiAutoDownloadAddGameMode doAction");
    }

    @Override
    public int getType() {
        return PretreatType.TYPE_ADD_GAME;
    }

    @Nullable
    @Override
    public PretreatAction getNextAction() {
        return null;
    }
}
