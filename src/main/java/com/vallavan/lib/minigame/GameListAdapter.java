package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.view.holder.GameRowHolder;

import java.util.ArrayList;
import java.util.List;

/** A plain list of games (search results, a rank's remaining games); a tap goes to the switch listener. */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final IGameSwitchListener switchListener;
    private List<GameInfo> games;

    /** type: the list's kind (-7 search results), kept with the games it shows. */
    public GameListAdapter(Context context, List<GameInfo> games, int type, IGameSwitchListener switchListener) {
        this.context = context;
        this.games = games;
        this.switchListener = switchListener;
    }

    public void setGameList(List<GameInfo> games) {
        this.games = games;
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GameRowHolder<GameInfo>) holder).bind(games.get(position), position);
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }
}
