/*
 * Lists a game's tasks as text rows, each showing the progress kind, the progress value and a
 * state label; setTasks swaps the list and redraws. A tap on any row leads to the same game:
 * through the switch listener, with no extend info, when one was given, or else by a direct jump
 * that uses the game's id as the app id.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.mgc.bean.GameTask;
import com.vallavan.lib.minigame.bean.GameInfo;

import java.util.List;

/**
 * The reward tasks of a game: each task's goal, the user's progress and whether it is done (task
 * state 1) or rewarded (2). A tap plays the game, through the switch listener when one is given.
 */
public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final GameInfo gameInfo;
    private List<GameTask> tasks;
    private final IGameSwitchListener switchListener;

    /**
     * The type argument is not stored.
     */
    public TaskListAdapter(Context context, GameInfo gameInfo, List<GameTask> tasks, int type, IGameSwitchListener switchListener) {
        this.context = context;
        this.gameInfo = gameInfo;
        this.tasks = tasks;
        this.switchListener = switchListener;
    }

    public void setTasks(List<GameTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int padding = DensityUtil.dip2px(context, 14);
        row.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameTask task = tasks.get(position);
        // State 2 maps to the rewarded label, 1 to the done label and any other value to an empty
        // string; 2 is checked first.
        String state = task.getTaskState() == 2 ? "已领取" : task.getTaskState() == 1 ? "已完成" : "";
        ((TextView) holder.itemView).setText(task.getProgress_type() + " " + task.getProgress() + "  " + state);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; then the jump uses the game id as the mini-game app
                // id.
                if (switchListener != null) {
                    switchListener.onJump(gameInfo, null);
                } else {
                    Leto.getInstance().jumpMiniGameWithAppId(context, String.valueOf(gameInfo.getId()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }
}
