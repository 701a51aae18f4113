/*
 * A vertical list of recommended lineups. It wraps one RecyclerView and passes the data, the
 * start-game flag and the click callback to JccRecommendLineupListAdapter. refreshData replaces
 * the content. notifyDataSetChanged redraws the current content without new data.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccLineup;

import com.dalvolin.common.utils.AppContextProvider;

import java.util.List;

/**
 * 联盟之弈推荐阵容列表
 */
public class JccRecommendLineUpListView extends LinearLayout {

    private RecyclerView recommendLineUpRv;
    private JccRecommendLineupListAdapter jccRecommendLineupListAdapter;

    public JccRecommendLineUpListView(Context context) {
        this(context, null);
    }

    public JccRecommendLineUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view before initView looks up the list.
        LayoutInflater.from(context).inflate(R.layout.jcc_remmend_lineup_list, this);
        initView();
    }

    private void initView() {
        recommendLineUpRv = findViewById(R.id.rv_tft_recommend_lineup_list);
        // One lineup per row, scrolling top to bottom.
        recommendLineUpRv.setLayoutManager(new LinearLayoutManager(AppContextProvider.getContext(), RecyclerView.VERTICAL, false));
        jccRecommendLineupListAdapter = new JccRecommendLineupListAdapter();
        recommendLineUpRv.setAdapter(jccRecommendLineupListAdapter);
    }

    /**
     * Redraws from the adapter's existing data, for example after the state of the lineups has
     * changed outside the adapter.
     */
    public void notifyDataSetChanged() {
        if (jccRecommendLineupListAdapter == null) return;
        jccRecommendLineupListAdapter.notifyDataSetChanged();
    }

    public void refreshData(@Nullable List<JccLineup> lineups, boolean startGame, JccRecommendLineupListAdapter.RecommendLineupClickCallback callback) {
        // A null list is ignored and the earlier lineups stay on screen; the hero grid's adapter
        // instead clears on null.
        if (lineups == null || jccRecommendLineupListAdapter == null) return;
        jccRecommendLineupListAdapter.refreshData(lineups, startGame, callback);
    }

}
