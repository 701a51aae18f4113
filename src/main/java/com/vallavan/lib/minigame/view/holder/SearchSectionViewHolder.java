/*
 * Section row for the game search screen whose layout depends on the type code given at
 * construction: a four-column grid, a two-column grid, or a single column with a clear action. The
 * constructor fixes the grid, padding and title once, and bind later reuses one
 * SearchSectionAdapter across rebinds, creating it on the first bind and afterwards swapping its
 * section and type. The clear action deletes the stored history file on a background thread and
 * posts a DataRefreshEvent so subscribers can reload.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.SearchSectionAdapter;
import com.vallavan.lib.minigame.bean.GameSectionBean;
import com.vallavan.lib.minigame.view.NoScrollGridLayoutManager;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.LetoFileUtil;
import com.pelnefen.game.base.util.MResource;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class SearchSectionViewHolder extends BaseGameViewHolder<GameSectionBean> {
    private TextView titleView;
    private TextView rightTitleView;
    RecyclerView recyclerView;
    private SearchSectionAdapter adapter;
    int type;
    private View splitView;

    /**
     * Inflates a layout whose id is resolved by name at runtime through MResource, with
     * attachToRoot false so the RecyclerView adds the view itself.
     */
    public static SearchSectionViewHolder create(Context context, final ViewGroup parent, int type, IGameSwitchListener switchListener) {
        View itemView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_search_layout_hot_game"), parent, false);
        return new SearchSectionViewHolder(itemView, type, switchListener);
    }

    /**
     * type is kept because bind passes it to the adapter; the same code picks the column count,
     * the title text and whether the right-hand action is shown.
     */
    public SearchSectionViewHolder(View itemView, int type, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
        this.type = type;
        final Context context = itemView.getContext();
        splitView = itemView.findViewById(MResource.getIdByName(context, "R.id.view_split"));
        titleView = (TextView) itemView.findViewById(MResource.getIdByName(context, "R.id.title"));
        rightTitleView = (TextView) itemView.findViewById(MResource.getIdByName(context, "R.id.title_rigth"));
        recyclerView = (RecyclerView) itemView.findViewById(MResource.getIdByName(context, "R.id.recyclerView"));
        // Clears any earlier listener first; only the history branch installs one, so in the other
        // branches the right title is hidden and has no click action.
        rightTitleView.setOnClickListener(null);
        // -8: hot games, -9: hot searches, anything else: search history
        if (type == -8) {
            NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(context, 4);
            gridLayoutManager.setReverseLayout(false);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            gridLayoutManager.setScrollEnabled(false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setVerticalScrollBarEnabled(false);
            // Horizontal padding becomes 14dp on both sides, while the layout's own top and bottom
            // padding are kept.
            int left = DensityUtil.dip2px(context, 14);
            int right = DensityUtil.dip2px(context, 14);
            int top = recyclerView.getPaddingTop();
            int bottom = recyclerView.getPaddingBottom();
            recyclerView.setPadding(left, top, right, bottom);
            titleView.setText(context.getResources().getString(MResource.getIdByName(context, "R.string.leto_mgc_search_hot_game")));
            rightTitleView.setVisibility(View.GONE);
        } else if (type == -9) {
            // Same setup as the hot-game branch, but with two columns.
            NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(context, 2);
            gridLayoutManager.setReverseLayout(false);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            gridLayoutManager.setScrollEnabled(false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setVerticalScrollBarEnabled(false);
            int left = DensityUtil.dip2px(context, 14);
            int right = DensityUtil.dip2px(context, 14);
            int top = recyclerView.getPaddingTop();
            int bottom = recyclerView.getPaddingBottom();
            recyclerView.setPadding(left, top, right, bottom);
            titleView.setText(context.getResources().getString(MResource.getIdByName(context, "R.string.leto_mgc_search_hot_search")));
            rightTitleView.setVisibility(View.GONE);
        } else {
            NoScrollGridLayoutManager layoutManager = new NoScrollGridLayoutManager(context, 1);
            layoutManager.setReverseLayout(false);
            layoutManager.setSmoothScrollbarEnabled(false);
            layoutManager.setScrollEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            // Only the left padding is replaced here; the layout's right padding is kept, unlike
            // in the two grid branches.
            int left = DensityUtil.dip2px(context, 14);
            int right = recyclerView.getPaddingRight();
            int top = recyclerView.getPaddingTop();
            int bottom = recyclerView.getPaddingBottom();
            recyclerView.setPadding(left, top, right, bottom);
            recyclerView.setVerticalScrollBarEnabled(false);
            titleView.setText(context.getResources().getString(MResource.getIdByName(context, "R.string.leto_mgc_search_history")));
            rightTitleView.setVisibility(View.VISIBLE);
            rightTitleView.setText(context.getResources().getString(MResource.getIdByName(context, "R.string.leto_mgc_search_history_clear")));
            rightTitleView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    // Uses the final local context taken from itemView, captured when the holder
                    // was constructed.
                    clearHistory(context);
                    return true;
                }
            });
        }
    }

    @Override
    public void bind(GameSectionBean section, int index) {
        // The divider is hidden only for the section at index 0, so no line is drawn above the
        // first section.
        if (index == 0) {
            splitView.setVisibility(View.GONE);
        } else {
            splitView.setVisibility(View.VISIBLE);
        }
        // The first bind creates and attaches the adapter; later binds of a recycled holder reuse
        // it and call notifyDataSetChanged, so the nested list redraws completely on every rebind.
        if (adapter == null) {
            adapter = new SearchSectionAdapter(itemView.getContext(), section, type, switchListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSection(section);
            adapter.setType(type);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The file work runs on a new thread so the delete does not block the caller; the event is
     * therefore posted from that worker thread.
     */
    public void clearHistory(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File root = LetoFileUtil.getLetoCacheDir(context);
                    File historyDataFile = new File(root, "SEARCH_HISTORY");
                    // A missing file is skipped, but the refresh event is still posted, so
                    // subscribers reload even when there was no history to clear.
                    if (historyDataFile.exists()) {
                        historyDataFile.delete();
                    }
                    EventBus.getDefault().post(new DataRefreshEvent());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
