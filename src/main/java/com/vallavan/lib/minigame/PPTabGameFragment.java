/*
 * Tab page that lists GameRoundBean rows, one PPGameHolder per row, separated by light grey
 * dividers inset 13dp on each side. onCreateView loads the list from
 * GameRoundBean.debugFakeList(), sets up the RecyclerView and attaches an adapter that reads that
 * list by position.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.bean.GameRoundBean;
import com.vallavan.lib.minigame.view.holder.PPGameHolder;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.HorizontalDividerItemDecoration;

import java.util.List;

public class PPTabGameFragment extends Fragment {

    private RecyclerView recyclerView;

    private List<GameRoundBean> tabGames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_pp_tab_game_fragment"),container, false);

        recyclerView = view.findViewById(MResource.getIdByName(context, "R.id.list"));

        // The list is reloaded each time the view is created, such as when the tab is shown again
        // after its view was destroyed.
        tabGames = GameRoundBean.debugFakeList();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ColorUtil.parseColor("#F2F2F2"))
                .margin(DensityUtil.dip2px(context,13),DensityUtil.dip2px(context,13))
                .build());
        recyclerView.setAdapter(new TabGameAdapter());

        return view;
    }


    private class TabGameAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((PPGameHolder) viewHolder, i);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @NonNull
        public PPGameHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return PPGameHolder.create(getContext(), viewGroup, null);
        }

        public void bindHolder(@NonNull PPGameHolder holder, int position) {
            // Binds the item at the adapter position; position always falls within tabGames
            // because getItemCount() uses the same list.
            holder.bind(tabGames.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of failing.
            return tabGames == null ? 0 : tabGames.size();
        }
    }
}
