/*
 * Hosts the task detail screen for one mini-game. It reads a serialized GameInfo from the "model"
 * extra, sets a white status bar, a back button and an empty title, and places a
 * GameTaskDetailFragment in the content container. Callers reach it in one of two ways. launch is
 * used when a GameInfo is already at hand. start fetches a GameModel by id, converts it with
 * GameDataUtil and then starts the activity, reporting problems to an optional IJumpListener
 * instead of throwing. On destroy it clears Glide memory and cancels RxVolley requests tagged with
 * this activity.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.main.BaseActivity;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.GameDataUtil;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

public class GameTaskDetailActivity extends BaseActivity {
    private ImageView backView;
    private TextView titleView;
    /**
     * Stays -1 when the extra holds no model; the value is handed to the fragment as its "type"
     * argument.
     */
    private int gameId = -1;
    private GameInfo gameInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is only changed on API 21 (Lollipop) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(GameTaskDetailActivity.this, ColorUtil.parseColor("#ffffff"));
        }
        // Layout and view ids are looked up by resource name at runtime through MResource, not
        // through generated R constants.
        setContentView(MResource.getIdByName(GameTaskDetailActivity.this, "R.layout.leto_recommend_activity"));
        gameInfo = (GameInfo) getIntent().getExtras().getSerializable("model");
        if (gameInfo != null) {
            gameId = gameInfo.getId();
        }

        titleView = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        backView = (ImageView) findViewById(MResource.getIdByName(GameTaskDetailActivity.this, "R.id.iv_back"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("");
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            Fragment mFragment = GameTaskDetailFragment.newInstance(gameId, gameInfo);
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(GameTaskDetailActivity.this, "R.id.content"), mFragment).commit();
        }
        // Empty hook that runs last, after the fragment transaction has been committed.
        afterSetup();
    }

    /**
     * A null context is ignored silently, because this path has no listener to report to.
     */
    public static void launch(Context context, GameInfo model) {
        if (context != null) {
            Intent intent = new Intent(context, GameTaskDetailActivity.class);
            intent.putExtra("model", model);
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlideUtil.clearMemory(this);
        try {
            // Any exception thrown while cancelling is swallowed, so onDestroy still finishes.
            RxVolley.getRequestQueue().cancelAll(this);
        } catch (Exception e) {
        }

    }

    @Keep
    public static void start(final Context context, String gameId, final IJumpListener jumpListener) {
        if (context == null) {
            LetoTrace.e(GameTaskDetailActivity.class.getSimpleName(), "context is null");
            if (jumpListener != null) {
                jumpListener.onError(JumpError.COMMON, "context is null");
            }
            return;
        }

        // A null or empty id is rejected with JumpError.COMMON before any network request is made.
        if (TextUtils.isEmpty(gameId)) {
            LetoTrace.e(GameTaskDetailActivity.class.getSimpleName(), "game id is null");
            if (jumpListener != null) {
                jumpListener.onError(JumpError.COMMON, "game id is null");
            }
            return;
        }

        GetGameInfoInteract.getGameInfo(context, gameId, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel gameInfo) {
                // A successful response with a null model is reported as NOT_EXIST. On a real
                // success the listener is not called; the activity is simply started with the
                // converted GameInfo.
                if (gameInfo != null) {
                    GameInfo minggeInfo = GameDataUtil.convertGameModel(gameInfo);
                    Intent intent = new Intent(context, GameTaskDetailActivity.class);
                    intent.putExtra("model", minggeInfo);
                    context.startActivity(intent);
                } else {
                    if (jumpListener != null) {
                        jumpListener.onError(JumpError.NOT_EXIST, "game is not exist");
                    }
                }
            }

            @Override
            public void onFail(String code, String message) {
                // Every failure is mapped to NOT_EXIST and carries the server message; the code
                // argument is dropped.
                if (jumpListener != null) {
                    jumpListener.onError(JumpError.NOT_EXIST, message);
                }
            }
        });
    }

    public void afterSetup() {

    }
}
