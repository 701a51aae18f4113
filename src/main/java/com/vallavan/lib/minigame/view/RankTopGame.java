/*
 * Shows one ranked game's icon and name and hands taps to a listener. Each constructor inflates
 * the layout and finds the views by resource name. setGame fills the views, or hides the whole
 * view when the game is null. A tap reports the current game, with a 1-based position, through the
 * shared extend-info object; position and listener are read only at tap time.
 */
package com.vallavan.lib.minigame.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

public class RankTopGame extends LinearLayout {
    Context context;
    ImageView gameIcon;
    TextView gameName;

    GameInfo game;
    GameExtendInfo extendInfo;
    int position;
    int compact;
    private IGameSwitchListener switchListener;

    public RankTopGame(Context context) {
        super(context);
        initView(context);
    }

    public RankTopGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RankTopGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // Layout and view ids are looked up by name at runtime, so these names must exist in the
        // app's resources.
        inflate(context, MResource.getIdByName(context, "R.layout.leto_mgc_rank_top_game"), this);
        gameIcon = (ImageView) findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
        gameName = (TextView) findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));

        this.context = context;
        // Each view keeps one extend-info object: setGameExtendInfo copies into it, and every tap
        // overwrites its position.
        extendInfo = new GameExtendInfo();

    }


    public void setGame(final GameInfo game) {
        this.game = game;
        // The game is stored before this check, but the views are left untouched while the hosting
        // Activity is destroyed, so Glide never loads into it.
        if (context instanceof Activity && BaseAppUtil.isDestroy((Activity) context)) {
            return;
        }
        if (game != null) {
            setVisibility(View.VISIBLE);
            gameName.setText(game.getName());
            GlideUtil.loadRoundedCorner(context, game.getIcon(), gameIcon, 13);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is taken as 0-based: after setPosition(0), a tap reports 1.
                    extendInfo.setPosition(position + 1);
                    if (switchListener != null) {
                        switchListener.onJump(RankTopGame.this.game, extendInfo);
                    }
                }
            });

        } else {
            // GONE rather than INVISIBLE, so an empty slot takes no space.
            setVisibility(View.GONE);
        }

    }


    public void setGameSwitchListener(IGameSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setGameExtendInfo(GameExtendInfo info) {
        extendInfo.setGameExtendInfo(info);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }
}
