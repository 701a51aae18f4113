package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameInfo;

/**
 * A game row of the game centre's lists (rank, training, challenge and ladder lists): its icon,
 * name and a line under it; a tap goes to the switch listener with the row's position.
 */
public abstract class GameRowHolder<T> extends BaseGameViewHolder<T> {

    protected final TextView rankView;
    protected final ImageView iconView;
    protected final TextView nameView;
    protected final TextView descView;

    protected GameRowHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
        Context context = itemView.getContext();
        rankView = itemView.findViewById(MResource.getIdByName(context, "R.id.tv_rank"));
        iconView = itemView.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
        nameView = itemView.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));
        descView = itemView.findViewById(MResource.getIdByName(context, "R.id.tv_game_desc"));
    }

    static View inflate(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_game_row"), parent, false);
    }

    /** A row showing a game and its intro; a tap goes to the switch listener. */
    public static GameRowHolder<GameInfo> createGameRow(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        return new GameRowHolder<GameInfo>(inflate(context, parent), switchListener) {
            @Override
            public void bind(GameInfo game, int position) {
                bindGame(game, position, game.getPublicity());
            }
        };
    }

    protected void bindGame(final GameInfo game, final int position, String desc) {
        nameView.setText(game.getName());
        descView.setText(desc);
        GlideUtil.load(itemView.getContext(), game.getIcon(), iconView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extendInfo.setPosition(position + 1);
                if (switchListener != null) {
                    switchListener.onJump(game, extendInfo);
                }
            }
        });
    }
}
