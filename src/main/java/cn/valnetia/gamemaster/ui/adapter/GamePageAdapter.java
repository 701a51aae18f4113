/*
 * A PagerAdapter that splits a game list into pages of nine and shows each page as a three-column
 * GridView created by GameGridFactory. The page count is fixed when the adapter is built. Each
 * page's grid gets its own adapter over a copied slice of the list and the shared item click
 * listener, so click positions are relative to that page.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.valnetia.gamemaster.data.GameInfo;
import cn.valnetia.gamemaster.ui.adapter.game.grid.GameGridFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏网格分页适配器
 */
public class GamePageAdapter extends PagerAdapter {

    private final int pageCount;
    private final int columns;
    private final int pageSize;
    private GameGridFactory pageFactory;
    @NonNull
    private final List<GameInfo> games;
    private AdapterView.OnItemClickListener itemClickListener;

    public GamePageAdapter(@NonNull List<GameInfo> games,
                           @NonNull GameGridFactory pageFactory) {
        // Three columns and nine games per page, which makes a 3 x 3 grid.
        this(pageCountFor(games.size()), 3, 9, games, pageFactory);
    }

    private GamePageAdapter(int pageCount, int columns, int pageSize,
                            @NonNull List<GameInfo> games,
                            @NonNull GameGridFactory pageFactory) {
        this.pageCount = pageCount;
        this.columns = columns;
        this.pageSize = pageSize;
        this.games = games;
        this.pageFactory = pageFactory;
    }

    private static int pageCountFor(int itemCount) {
        // Rounds up: 10 games give 18 / 9 = 2 pages, 9 give 1 and 0 give 0.
        return (itemCount + 9 - 1) / 9;
    }

    /**
     * 设置每页网格单元的点击监听
     *
     * @param itemClickListener 网格单元点击的interface
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // Only grids created after this call get the listener, because instantiateItem reads it.
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the GridView itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object view) {
        container.removeViewInLayout((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        Context context = container.getContext();
        GridView result = pageFactory.createGridView(context);
        result.setNumColumns(columns);
        result.setGravity(Gravity.CENTER);
        result.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        result.setOnItemClickListener(itemClickListener);
        result.setAdapter(createPageAdapter(index));
        container.addView(result);
        return result;
    }

    private BaseAdapter createPageAdapter(int index) {
        int start = index * pageSize;
        // For example, with 20 games page 2 covers indices 18 to 20, which is two games.
        int end = Math.min((index + 1) * pageSize, games.size());
        // The slice is copied, so later changes to the games list do not reach pages that already
        // exist.
        List<GameInfo> subGameList = new ArrayList<>(end - start);
        for (int i = start; i < end; ++i) {
            subGameList.add(games.get(i));
        }
        return pageFactory.createAdapter(subGameList);
    }

    /**
     * 获得页面个数
     *
     * @return 页面个数
     */
    public int getPageCount() {
        return pageCount;
    }
}
