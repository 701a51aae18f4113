package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.view.holder.GameRowHolder;
import com.vallavan.lib.minigame.view.holder.IndexListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of games (search results, a rank's remaining games); a tap goes to the switch
 * listener, a long press to the index listener when one is set.
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final IGameSwitchListener switchListener;
    private List<GameInfo> games;
    private IndexListener indexListener;

    /** type: the list's kind (-7 search results), kept with the games it shows. */
    public GameListAdapter(Context context, List<GameInfo> games, int type, IGameSwitchListener switchListener) {
        this.context = context;
        this.games = games;
        this.switchListener = switchListener;
    }

    public void setGameList(List<GameInfo> games) {
        this.games = games;
    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void clearData() {
        games = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GameRowHolder.createGameRow(context, parent, switchListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((GameRowHolder<GameInfo>) holder).bind(games.get(position), position);
        holder.itemView.setOnLongClickListener(indexListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                indexListener.onIndexChanged(holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }
}
