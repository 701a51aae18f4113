/*
 * RecyclerView adapter for a game list that binds a growing prefix of its data. displayList holds
 * all games and originalList holds the slice the rows bind to. applyPageLimit(page) cuts
 * displayList down to pageSize * page items, and onBindViewHolder reads only from originalList.
 * Each row is bound with the search keyword, the activity and listType. The list type also decides
 * which holder class createHolder builds.
 */
package cn.valnetia.gamemaster.ui.adapter.gamelist;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.bean.DisplayGame;

import java.util.List;

/**
 * 列表游戏
 */

public class GameAdapter extends BaseGameListAdapter<DisplayGame> {

    /**
     * Kinds of game list; each carries a fixed int code that callers read through type or getType.
     */
    public enum GameListType {

        MY_GAME_LIST(1),

        SEARCH_GAME_LIST(2),

        DOMESTIC_GAME_LIST(3),

        OVERSEA_GAME_LIST(4);

        public final int type;

        GameListType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    protected Activity activity;
    /* 游戏布局资源 */
    private int layoutRes;
    private GameListType listType;
    /* 关键词 */
    private String keyword;

    /**
     * A pageSize of 0 or less leaves the inherited pageSize unchanged.
     */
    public GameAdapter(Activity activity, @NonNull String keyword,int pageSize, @Nullable List<DisplayGame> data, @StringRes int layoutRes, @NonNull GameListType listType) {
        this(activity,keyword,data,layoutRes);
        this.listType = listType;
        if (pageSize>0){
            this.pageSize = pageSize;
        }
    }

    public GameAdapter(Activity activity, @NonNull String keyword, @Nullable List<DisplayGame> data, int layoutRes) {
        this.displayList = data;
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.keyword = keyword;
    }

    /**
     * With pageSize 20, page 2 binds the first 40 games and page 0 binds none. Null or empty data
     * is passed through as is.
     */
    void applyPageLimit(int page) {
        if (null == this.displayList || 0 == this.displayList.size())
            this.originalList = this.displayList;
        else
            sliceItems(pageSize * page);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the root's XML layout params are not resolved
        // against the RecyclerView.
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the current slice are skipped rather than throwing, which leaves that
        // holder as it was last bound.
        if (null != originalList && position < originalList.size()) {
            GameListViewHolder viewHolder = (GameListViewHolder) holder;
            viewHolder.setPosition(position);
            DisplayGame displayGame = originalList.get(position);
            viewHolder.bind(keyword,activity, displayGame,listType);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports spanCount as its type, so RecyclerView treats all rows as one
        // view type.
        return spanCount;
    }

    private RecyclerView.ViewHolder createHolder(View view) {
        RecyclerView.ViewHolder holder = null;
        // Only the search, domestic and oversea lists, and lists with no type, get an AnimatedGameViewHolder.
        if (null == listType) {
            return new AnimatedGameViewHolder(view);
        }
        switch (listType) {
            case MY_GAME_LIST:
                break;
            case DOMESTIC_GAME_LIST:
            case OVERSEA_GAME_LIST:
            case SEARCH_GAME_LIST:
                holder = new AnimatedGameViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * If endPos reaches or passes the size, the full list is used. Otherwise subList returns a
     * view backed by displayList; for example, 50 games with endPos 40 binds items 0 to 39.
     */
    private void sliceItems(int endPos) {
        if (null == this.displayList || endPos >= this.displayList.size()) {
            this.originalList = this.displayList;
        } else {
            this.originalList = this.displayList.subList(0, endPos);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow rows rather than particular games.
        return position;
    }

}
