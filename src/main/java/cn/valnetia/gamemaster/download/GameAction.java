package cn.valnetia.gamemaster.download;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;

/**
 * The older form of {@link GameActionListener} (AddGameAction, DownloadCancelAction,
 * InstallCancelAction): a button's action on a DisplayGame. As a listener it runs through
 * DisplayGame.setGameState like the newer states; games that are not DisplayGame are ignored.
 */
public interface GameAction extends GameActionListener {

    void execute(@NonNull Context context, @NonNull DisplayGame game);

    void release();

    @Override
    default void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (gameInfo instanceof DisplayGame) {
            execute(context, (DisplayGame) gameInfo);
        }
    }

    @Override
    default void onGameDone(@NonNull GameInfo gameInfo) {
    }
}
