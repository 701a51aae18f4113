/*
 * Shows one try-play reward task: its title as the name and its award as the description.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameAwardTask;

/** A try-play reward task: what to do and the reward. */
public class PPGameTaskHolder extends GameRowHolder<GameAwardTask> {

    public static PPGameTaskHolder create(Context context, ViewGroup parent, IGameSwitchListener switchListener) {
        return new PPGameTaskHolder(inflate(context, parent), switchListener);
    }

    private PPGameTaskHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
        // Task rows have no picture, so the icon is removed from the layout.
        iconView.setVisibility(View.GONE);
    }

    @Override
    public void bind(GameAwardTask task, int position) {
        nameView.setText(task.getTitle());
        descView.setText(task.getAward());
    }
}
