package com.pelnefen.game.cgc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnefen.game.base.bean.GameModel;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.main.BaseActivity;

/**
 * Matchmaking of a weekly-challenge game: the challenge is played against the scores on the
 * server, so the game starts at once (scene COMPETITIVE_GAME_CENTER) and this screen closes.
 */
public class MatchmakingActivity extends BaseActivity {

    public static void start(Context context, GameModel game) {
        Intent intent = new Intent(context, MatchmakingActivity.class);
        intent.putExtra("model", game);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameModel game = (GameModel) getIntent().getSerializableExtra("model");
        Leto.getInstance().jumpGameWithGameInfo(this, "", String.valueOf(game.getId()), game, LetoScene.COMPETITIVE_GAME_CENTER, null);
        finish();
    }
}
