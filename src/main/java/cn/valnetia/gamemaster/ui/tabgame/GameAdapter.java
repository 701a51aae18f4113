/*
 * RecyclerView adapter for DisplayGame rows. allGames holds the full list and currentGames the
 * prefix that applyPage leaves visible, and binding reads from currentGames. The list type picks
 * the view holder and is passed to each bind together with the source name and activity.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.bean.DisplayGame;

import java.util.List;

/**
 * 游戏列表的适配器
 */
public class GameAdapter extends RecyclerViewBaseAdapter<DisplayGame> {

    private final int itemLayoutId;

    private ListType listType;

    private final String sourceName;

    protected Activity activity;

    /**
     * Overrides the inherited pageSize only when itemsPerPage is positive; otherwise the base
     * default stays.
     */
    public GameAdapter(Activity activity, @NonNull String sourceName, int itemsPerPage, @Nullable List<DisplayGame> gameList, @LayoutRes int itemLayoutId, @NonNull ListType listType) {
        this(activity, sourceName, gameList, itemLayoutId);
        this.listType = listType;
        if (itemsPerPage > 0) {
            pageSize = itemsPerPage;
        }
    }

    /**
     * Keeps the caller's list reference as allGames, without copying it.
     */
    public GameAdapter(Activity activity, @NonNull String sourceName, @Nullable List<DisplayGame> gameList, int itemLayoutId) {
        allGames = gameList;
        this.itemLayoutId = itemLayoutId;
        this.activity = activity;
        this.sourceName = sourceName;
    }

    private RecyclerView.ViewHolder createViewHolder(View view) {
        GameViewHolder viewHolder = null;
        switch (listType) {
            case MY_GAME_LIST:
                break;
            case SEARCH_GAME_LIST:
            case DOMESTIC_GAME_LIST:
            case OVERSEA_GAME_LIST:
                // Search, domestic and overseas lists share DownloadAnimGameViewHolder.
                viewHolder = new DownloadAnimGameViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Shows the first count games as a subList view backed by allGames; a count at or above the
     * size shows the whole list.
     */
    private void limitVisibleItems(int count) {
        if (allGames != null && count < allGames.size()) {
            currentGames = allGames.subList(0, count);
        } else {
            currentGames = allGames;
        }
    }

    /**
     * The id is the position, which the wrapper's stable-id setting relies on.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports the current page as its view type, so RecyclerView pools holders per page.
     */
    @Override
    public int getItemViewType(int position) {
        return currentPage;
    }

    /**
     * A null or empty list is used as is; otherwise pageIndex * pageSize games are visible: page 2
     * with 24 per page shows 48, while a list of 30 shows all 30.
     */
    void applyPage(int pageIndex) {
        if (allGames == null || allGames.size() == 0) {
            currentGames = allGames;
            return;
        }
        limitVisibleItems(pageIndex * pageSize);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the visible games are left unbound.
        if (currentGames != null && position < currentGames.size()) {
            GameViewHolder gameViewHolder = (GameViewHolder) holder;
            gameViewHolder.setPosition(position);
            DisplayGame displayGame = currentGames.get(position);
            //noinspection unchecked
            gameViewHolder.bind(sourceName, activity, displayGame, listType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with a null parent, so the item root's XML layout params are not applied.
        return createViewHolder(layoutInflater.inflate(itemLayoutId, null));
    }

    /**
     * Each type carries a numeric code from 1 to 4.
     */
    public enum ListType {
        MY_GAME_LIST(1),

        SEARCH_GAME_LIST(2),

        DOMESTIC_GAME_LIST(3),

        OVERSEA_GAME_LIST(4);

        public final int type;

        ListType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
