/*
 * Shows the hot games in a RecyclerView from a private copy of the given list, replaced by
 * refreshData. Each bind sets the game's name and loads its icon URL through Glide with a loading
 * placeholder. It also sets a click listener that opens the details page of that game's uid from
 * the hosting activity.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist.hotgame;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot games row of the home list: icon and name of each game; a tap opens its details.
 */
public class HotGameListAdapter extends RecyclerView.Adapter<HotGameListAdapter.HotGameHolder> {

    private final Activity activity;
    @NonNull
    private final List<GameIconInfo> games;

    public HotGameListAdapter(Activity activity, @NonNull List<GameIconInfo> games) {
        this.activity = activity;
        // Copied, so later changes to the caller's list do not reach the adapter until
        // refreshData.
        this.games = new ArrayList<>(games);
    }

    public void refreshData(List<GameIconInfo> hotGames) {
        games.clear();
        // A null list leaves the adapter empty instead of failing.
        if (hotGames != null) {
            games.addAll(hotGames);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HotGameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HotGameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_game, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HotGameHolder holder, int position) {
        GameIconInfo game = games.get(position);
        // Prefers getAppLabelCn and falls back to getAppLabel when it is null or empty.
        holder.nameText.setText(TextUtils.isEmpty(game.getAppLabelCn()) ? game.getAppLabel() : game.getAppLabelCn());
        // The Glide load is skipped when UiUtils reports the activity gone, so such a row keeps
        // whatever image it had.
        if (!UiUtils.isActivityGone(activity)) {
            Glide.with(activity).load(game.getIconUrl()).placeholder(R.drawable.game_list_loading_icon).into(holder.iconView);
        }
        holder.itemView.setOnClickListener(v -> {
            // The homepage game list page constant is set before the details activity is started.
            ActivityGameDetails.openGameDetailsPage(ActivityGameDetails.PAGE_HOMEPAGE_GAMELIST);
            ActivityGameDetails.startGameDetails(activity, game.getGameUid(), "");
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class HotGameHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;

        HotGameHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.hot_game_icon);
            nameText = itemView.findViewById(R.id.hot_game_name);
        }
    }
}
