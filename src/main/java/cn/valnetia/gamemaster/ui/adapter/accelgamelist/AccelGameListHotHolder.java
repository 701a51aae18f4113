/*
 * Shows a horizontal strip of hot games with a close icon. initView sets up the RecyclerView, its
 * spacing decoration and an empty HotGameListAdapter. Each bind ignores its arguments and refills
 * the adapter from GameIconInfoManager's hot-game list. The close icon reports action code 2 to
 * the callback the owner supplied.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.hotgame.HotGameListAdapter;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门游戏列表
 */
public class AccelGameListHotHolder extends AccelGameListBaseHolder {

    /**
     * Stored here because the base constructor takes only the activity and view; only the close
     * icon uses it.
     */
    @NonNull private final HolderCallback holderCallback;
    /**
     * Created in initView, and it must exist before bind refills it.
     */
    private HotGameListAdapter adapter;

    private static final int VISIBLE_ITEM_COUNT = 4;

    public AccelGameListHotHolder(@NonNull Activity activity, @NonNull View view,
                                  @NonNull HolderCallback holderCallback) {
        super(activity, view);
        this.holderCallback = holderCallback;
    }

    private void onCloseClick(View view) {
        holderCallback.onHolderAction(2, null);
    }

    private void loadHotGames() {
        List<GameIconInfo> games = GameIconInfoManager.getInstance().getHotGames();
        adapter.refreshData(games);
    }

    @Override
    public String getHolderName() {
        return "HotGameHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        // The list is fetched again on every bind, so the strip shows the manager's current hot
        // games.
        loadHotGames();
    }

    @Override
    protected void initView(@NonNull View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_hot_game_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        int offset = activity.getResources().getDimensionPixelSize(R.dimen.space_size_8);
        // The edge space is the space_size_8 dimension plus 4 dp; for example, if the dimension is
        // 16 px and 4 dp is 8 px, the edge is 24 px while the gap between items stays 16 px.
        int edgeOffset = offset + DisplayUtil.dpToPx(activity, 4f);

        recyclerView.addItemDecoration(new ItemSpacingDecoration(edgeOffset, offset));
        adapter = new HotGameListAdapter(activity, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        ImageView closeIcon = view.findViewById(R.id.iv_close_icon);
        closeIcon.setOnClickListener(v -> onCloseClick(v));
    }

    /**
     * Adds the edge space outside the first and last items and the gap space between items, all on
     * the horizontal axis.
     */
    private static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        int edgeOffset;

        int gapOffset;

        /**
         * 构造器
         * @param edgeOffset 头尾的间隔大小
         * @param gapOffset item之间的间隔大小
         * */
        public ItemSpacingDecoration(int edgeOffset, int gapOffset) {
            this.edgeOffset = edgeOffset;
            this.gapOffset = gapOffset;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int index  = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            int count = 0;
            if (adapter != null) {
                count = adapter.getItemCount();
            }

            // Example with 3 items: position 0 gets the edge on its left, position 1 the gap on
            // its left, and position 2 the gap on its left plus the edge on its right. A single
            // item matches only the first branch, so it gets no right edge.
            if (index == 0) {
                outRect.left = this.edgeOffset;
            } else if (index < count - 1){
                outRect.left = this.gapOffset;
            } else {
                outRect.left = this.gapOffset;
                outRect.right = this.edgeOffset;
            }
        }
    }
}
