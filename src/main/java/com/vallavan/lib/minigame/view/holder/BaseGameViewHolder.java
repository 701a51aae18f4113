package com.vallavan.lib.minigame.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.vallavan.lib.minigame.IGameSwitchListener;

/**
 * A row of the game centre's lists, bound to its data and position; a tap on a game goes to the
 * switch listener with where the row's list sits in the centre (extend info).
 */
public abstract class BaseGameViewHolder<T> extends RecyclerView.ViewHolder {

    protected IGameSwitchListener switchListener;
    protected GameExtendInfo extendInfo = new GameExtendInfo();

    public BaseGameViewHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView);
        this.switchListener = switchListener;
    }

    public abstract void bind(T data, int position);

    public void setExtendInfo(GameExtendInfo extendInfo) {
        this.extendInfo.setGameExtendInfo(extendInfo);
    }
}
