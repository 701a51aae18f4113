/*
 * Ends the pretreat chain by starting downloads: pending ids are resolved to games, and for each
 * one an auto-download statistic event is sent with its label and the user id. The download is
 * then started and the game marked handled. A snackbar is shown for the first game only.
 */
package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoDownloadAction extends PretreatAction {
    @Override
    public void doAction(@NonNull Activity activity) {
        String useId = AccountManager.getInstance().getUserId();
        List<String> games = WifiPretreatAction.getPendingGames();
        List<DisplayGame> downloadGames = new ArrayList<>();
        for (String gameId : games) {
            DisplayGame game = DisplayGameListManager.getInstance().findGameByUniqueId(gameId);
            if (game != null) {
                downloadGames.add(game);
            }
        }

        // With no resolvable games, no event, download or snackbar happens.
        if (downloadGames.isEmpty()) {
            return;
        }
        for (DisplayGame displayGame : downloadGames) {
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("download_game", displayGame.getAppLabel());
            // The user id is read once before the loop and shared by every event.
            eventParams.put("useid", useId);
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.AUTO_DOWNLOAD, eventParams);
            // 下载
            DownloadHelper.setDownloadEvent(activity, displayGame, true, false);
            GameToolsDataSource.markGameHandled(displayGame.getUniqueId());
        }
        // The snackbar names only the first resolved game; for example, with pending games A, B
        // and C all started, it shows A.
        DisplayGame game = downloadGames.get(0);
        MainPresenter.getInstance().showAutoDownloadSnack(game);
    }

    @Override
    public int getType() {
        return PretreatType.TYPE_AUTO_DOWNLOAD;
    }

    @Nullable
    @Override
    public PretreatAction getNextAction() {
        return null;
    }
}
