/*
 * Tab page that lists GameRoundBean rows from GameRoundBean.debugFakeList() as PPGameHolder rows,
 * using its own layout resource. A light grey divider inset 13dp at each end separates the rows.
 * The list is filled in onCreateView, and the adapter reads that same list for both its count and
 * its binding.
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

public class PPTabMeFragment extends Fragment {

    private RecyclerView recyclerView;

    private List<GameRoundBean> tabItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_pp_tab_me_fragment"),container, false);

        recyclerView = view.findViewById(MResource.getIdByName(context, "R.id.list"));

        // Reassigned each time the view is created, so a recreated view starts from a freshly
        // loaded list.
        tabItems = GameRoundBean.debugFakeList();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ColorUtil.parseColor("#F2F2F2"))
                .margin(DensityUtil.dip2px(context,13),DensityUtil.dip2px(context,13))
                .build());
        recyclerView.setAdapter(new TabMeAdapter());

        return view;
    }


    private class TabMeAdapter extends RecyclerView.Adapter {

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
            // Binds tabItems at the adapter position, which getItemCount() keeps within range.
            holder.bind(tabItems.get(position), position);
        }

        @Override
        public int getItemCount() {
            // Zero rows when the list is null.
            return tabItems == null ? 0 : tabItems.size();
        }
    }
}
