/*
 * Grid variant of the game list with four columns, the item_all_game row layout and 24 games per
 * page; subclasses still supply the adapter, data and list type.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;

import com.dalvolin.common.DalvolinLog;

public abstract class FragmentGridGameList extends FragmentGameList {

    public static final int SPAN_COUNT = 4;

    @Override
    void setupLayoutManager() {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setLayoutManager(new GameListGridLayoutManager(getActivity(), SPAN_COUNT));
    }

    @Override
    int getItemLayoutRes() {
        return R.layout.item_all_game;
    }

    @Override
    int getItemsPerPage() {
        // 24 items fill six rows of SPAN_COUNT columns.
        return 24;
    }

    /**
     * GridLayoutManager whose layout pass catches IndexOutOfBoundsException and logs it instead of
     * letting it propagate.
     */
    public static class GameListGridLayoutManager extends GridLayoutManager {

        public GameListGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ex) {
                DalvolinLog.error("", "", ex);
            }
        }
    }
}
