/*
 * Wraps a GameAdapter to show its full game list page by page, adding a loading-more footer row
 * while some games are still hidden. The wrapper keeps only the page number; the lists and page
 * size live in the wrapped adapter, and showPage writes the visible prefix back into it as
 * currentGames. Counts, view types, creation and binding are delegated to the inner adapter except
 * for the footer, which spans four columns in a grid. setData and setDataWithPage replace the
 * list, reapply a page and redraw everything.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;

import java.util.List;

public class LoadMoreAdapterWrapper extends RecyclerViewBaseAdapter<DisplayGame> {

    protected GameAdapter adapter;

    private int page;

    /**
     * The page size is read from the adapter, and applyPage on the adapter decides the initial
     * visible games.
     */
    public LoadMoreAdapterWrapper(GameAdapter adapter, int page) {
        this.adapter = adapter;
        this.page = page;
        pageSize = getPageSize();
        adapter.applyPage(page);
    }

    /**
     * Shows the first pageSize*page games. If that is fewer than the total, the list is cut to
     * that length; if it reaches the total within one extra page, the full list is shown; beyond
     * that it returns false and nothing changes. For example, with pageSize 10 and 25 games, page
     * 2 shows 20, page 3 shows all 25, and page 4 returns false.
     */
    private boolean showPage(int page) {
        int visibleCount = pageSize * page;
        List<DisplayGame> all = getAllGames();
        if (all == null || all.isEmpty()) return false;
        int totalCount = all.size();
        if (visibleCount < totalCount) {
            List<DisplayGame> gamesToShow = all.subList(0, visibleCount);
            adapter.setCurrentGames(gamesToShow);
            return true;
        } else if (visibleCount < totalCount + pageSize) {
            adapter.setCurrentGames(all);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public List<DisplayGame> getCurrentGames() {
        return adapter.currentGames;
    }

    @Nullable
    @Override
    public List<DisplayGame> getAllGames() {
        return adapter.allGames;
    }

    @Override
    public int getPageSize() {
        return adapter.pageSize;
    }

    private static final int VIEW_TYPE_LOAD_MORE = -1;

    /**
     * Adds the footer slot only when fewer games are shown than exist. For example, 20 of 25 gives
     * 21 rows, and 25 of 25 gives 25.
     */
    public int getItemCount() {
        List<DisplayGame> currentGames = getCurrentGames();
        List<DisplayGame> allGames = getAllGames();
        if (allGames == null || currentGames == null || currentGames.size() == 0) return 0;
        return currentGames.size() == allGames.size() ? adapter.getItemCount() : adapter.getItemCount() + 1;
    }

    /**
     * The position doubles as the id, so ids follow positions rather than games when the list
     * changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public int getItemViewType(int i) {
        int size = getItemCount();
        List<DisplayGame> allGames = getAllGames();
        // A missing or empty full list returns type 0 without consulting the adapter.
        if (allGames == null || allGames.size() == 0) return 0;
        // Only the last position can be the footer, and only when the footer slot was added to the
        // count.
        return i == size - 1 && size > adapter.getItemCount() ? VIEW_TYPE_LOAD_MORE : adapter.getItemViewType(i);
    }

    /**
     * Advances the page first, then redraws the whole list only when showPage applied a new
     * visible list.
     */
    public void loadNextPage() {
        if (showPage(++page)) {
            notifyDataSetChanged();
        }
    }

    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only when a GridLayoutManager is set before the adapter
        // attaches.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getSpanSizeForPosition(position);
                }
            });
        }
    }

    /**
     * The footer fills four spans and every other row one; subclasses add their own full-width
     * types.
     */
    protected int getSpanSizeForPosition(int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            return 4;
        } else {
            return 1;
        }
    }

    static class LoadMoreFootViewHolder extends RecyclerView.ViewHolder {

        private final TextView tipsText;

        LoadMoreFootViewHolder(View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.tips);
        }

        static TextView getTipsText(LoadMoreFootViewHolder holder) {
            return holder.tipsText;
        }
    }

    /**
     * Resets to page 1 through the adapter's applyPage and keeps the wrapper's page in step, so
     * the next loadNextPage shows page 2.
     */
    public void setData(List<DisplayGame> games) {
        adapter.setAllGames(games);
        adapter.applyPage(1);
        page = 1;
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof LoadMoreFootViewHolder) {
            LoadMoreFootViewHolder holder = (LoadMoreFootViewHolder) viewHolder;
            LoadMoreFootViewHolder.getTipsText(holder).setVisibility(View.VISIBLE);
            LoadMoreFootViewHolder.getTipsText(holder).setText(R.string.text_loading_more);
        } else {
            adapter.onBindViewHolder(viewHolder, i);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.game_foot, viewGroup, false);
            return new LoadMoreFootViewHolder(view);
        } else {
            return adapter.onCreateViewHolder(viewGroup, i);
        }
    }

    /**
     * Same as setData but starts at pageNum, so loadNextPage continues from there.
     */
    public void setDataWithPage(List<DisplayGame> allGames, int pageNum) {
        adapter.setAllGames(allGames);
        adapter.applyPage(pageNum);
        page = pageNum;
        notifyDataSetChanged();
    }

    /**
     * The wrapper's own stable-id flag is left unchanged.
     */
    public void setHasStableIds(boolean hasStableIds) {
        // 调用 adapter 的 setHasStableIds 方法
        adapter.setHasStableIds(hasStableIds);
    }

}
