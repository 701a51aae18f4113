/*
 * A text button that fetches the recommended games for the configured app id, takes the first one,
 * shows its name and starts that game on a tap. It is created INVISIBLE, and loadData's listener
 * learns when a game has been set, so the caller can reveal the button then.
 */
package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.interact.GuessYouLikeInteract;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.config.AppConfig;

import java.util.List;

/**
 * A button a game page puts over itself (createTopGame) that recommends another game: loadData
 * picks the first game the server recommends for this one; a tap starts it.
 */
public class TopGame extends TextView {

    public interface LoadListener {
        void onLoaded();
    }

    private final AppConfig appConfig;

    public TopGame(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        setGravity(Gravity.CENTER);
        setVisibility(INVISIBLE);
    }

    /**
     * The listener is called only when the fetch succeeds with at least one game; on a null or
     * empty list or on failure nothing happens, and the button keeps no text and no click action.
     */
    public void loadData(final LoadListener listener) {
        GuessYouLikeInteract.getGuessYouLikeGames(getContext(), appConfig.getAppId(), new GuessYouLikeInteract.GuessYouLikeListener() {
            @Override
            public void onSuccess(List<GameModel> games) {
                if (games != null && !games.isEmpty()) {
                    show(games.get(0));
                    listener.onLoaded();
                }
            }

            @Override
            public void onFail(String code, String msg) {
            }
        });
    }

    /**
     * Only the text and the click action change here; visibility stays as the constructor set it.
     */
    private void show(final GameModel game) {
        setText(game.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Leto.getInstance().jumpGameWithGameInfo(getContext(), appConfig.getAppId(), String.valueOf(game.getId()), game,
                        LetoScene.GAME, null);
            }
        });
    }
}
