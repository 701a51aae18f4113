/*
 * Extends the paged wrapper with a tail row that sits after the games, spans four grid columns and
 * is never bound with data. Its button opens a feedback dialog with the current search text when
 * the host is the search screen. It also records a statistics event with that text and whether the
 * search has results. Whenever games are shown, the item count is one more than the inner
 * adapter's.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.dialog.GameSearchFeedbackDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HasTailAdapterWrapper extends LoadMoreAdapterWrapper {

    private static final int VIEW_TYPE_TAIL = -2;

    public HasTailAdapterWrapper(GameAdapter adapter, int page) {
        super(adapter, page);
    }

    @Override
    public int getItemViewType(int i) {
        // Position allGames.size() maps to the tail. With 10 of 25 games shown the count is 11, so
        // position 10 falls through to the paging rules and becomes the load-more footer. Once all
        // 25 are shown, position 25 is the tail.
        List<DisplayGame> allGames = getAllGames();
        if (allGames == null || allGames.size() == 0) {
            return super.getItemViewType(i);
        }
        if (i == allGames.size()) {
            return VIEW_TYPE_TAIL;
        }
        return super.getItemViewType(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_TAIL) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_tail_view, viewGroup, false);
            return new TellUsViewHolder(view);
        }
        return super.onCreateViewHolder(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        // Unlike the paging count, which adds a slot only while pages remain, this always adds
        // one. The last slot is therefore the load-more footer until every game is shown and the
        // tail after that.
        List<DisplayGame> currentGames = getCurrentGames();
        List<DisplayGame> allGames = getAllGames();
        return allGames == null || currentGames == null || currentGames.size() == 0 ?
                0 : adapter.getItemCount() + 1;
    }


    class TellUsViewHolder extends RecyclerView.ViewHolder {

        private final Button tellUsButton;

        TellUsViewHolder(View itemView) {
            super(itemView);
            tellUsButton = itemView.findViewById(R.id.tell_us_button);
            tellUsButton.setOnClickListener(this::onTellUsClick);
        }

        private void onTellUsClick(View v) {
            // Hosts other than the search screen send an empty name.
            String name;
            Activity activity = adapter.activity;
            if (activity instanceof ActivitySearchGame) {
                name = ((ActivitySearchGame) activity).getInputText();
            } else {
                name = "";
            }
            GameSearchFeedbackDialog.showDialog(adapter.activity, name);
            reportTellUs(name);
        }

        public void reportTellUs(String name) {
            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            // Records yes or no according to the search screen's static result flag.
            map.put("result", ActivitySearchGame.hasResults() ? "yes" : "no");
            UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_TELLUS_CLICK, map);
        }
    }

    @Override
    protected int getSpanSizeForPosition(int position) {
        // The tail fills four spans, like the load-more footer.
        if (getItemViewType(position) == VIEW_TYPE_TAIL) {
            return 4;
        }
        return super.getSpanSizeForPosition(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The tail has nothing to bind, and every other row goes to the paging wrapper.
        if (viewHolder instanceof TellUsViewHolder) {
            return;
        }
        super.onBindViewHolder(viewHolder, i);
    }
}
