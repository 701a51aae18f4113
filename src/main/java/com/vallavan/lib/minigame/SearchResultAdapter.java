/*
 * Shows three fixed rows, one per section type, each drawn by a holder built for its type and
 * bound to the same section bean.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.bean.GameSectionBean;
import com.vallavan.lib.minigame.view.holder.SearchSectionViewHolder;

/** The search page before a search: hot games (-8), hot search words (-9) and the search history (-10). */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchSectionViewHolder> {

    /**
     * The position indexes this array: row 0 is -8, row 1 is -9 and row 2 is -10, and that value
     * is both the view type and the holder's kind.
     */
    private static final int[] TYPES = {-8, -9, -10};
    private final Context context;
    private final IGameSwitchListener switchListener;
    private GameSectionBean section;

    public SearchResultAdapter(Context context, GameSectionBean section, IGameSwitchListener switchListener) {
        this.context = context;
        this.section = section;
        this.switchListener = switchListener;
    }

    /**
     * Only the reference changes; the rows redraw when the adapter is next notified.
     */
    public void setSectionBean(GameSectionBean section) {
        this.section = section;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPES[position];
    }

    @Override
    public SearchSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SearchSectionViewHolder.create(context, parent, viewType, switchListener);
    }

    @Override
    public void onBindViewHolder(SearchSectionViewHolder holder, int position) {
        holder.bind(section, position);
    }

    @Override
    public int getItemCount() {
        // With no section there are no rows at all; otherwise there are always three.
        return section == null ? 0 : TYPES.length;
    }
}
