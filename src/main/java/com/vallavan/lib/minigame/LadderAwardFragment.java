/*
 * Lists the award entries of one season in a vertical RecyclerView. newInstance puts a season flag
 * and the award data into the fragment arguments, and onCreate reads them back. The adapter uses
 * the flag to choose the previous-season or current-season list, both for the row count and for
 * binding. Missing data or a missing list produces zero rows.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.minigame.bean.SeasonGameBean;
import com.vallavan.lib.minigame.bean.SeasonListBean;
import com.vallavan.lib.minigame.view.holder.LadderAwardHolder;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.GridSpacingItemDecoration;

import java.util.List;

public class LadderAwardFragment extends Fragment {

    private RecyclerView recyclerView;
    private View rootView;
    private SeasonListBean awardData;
    private boolean lastSeason;

    /**
     * When lastSeason is true, the previous-season list is shown. The data is stored as
     * Serializable in the arguments Bundle, so a rebuilt fragment gets it back.
     */
    public static Fragment newInstance(boolean lastSeason, SeasonListBean awardData) {
        Fragment fragment = new LadderAwardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("lastSeason", lastSeason);
        bundle.putSerializable("model", awardData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment expects to be created
        // through newInstance.
        Bundle bundle = getArguments();
        lastSeason = bundle.getBoolean("lastSeason");
        awardData = (SeasonListBean) bundle.getSerializable("model");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_fragment_ladder_award"), container, false);
        recyclerView = (RecyclerView) rootView.findViewById(MResource.getIdByName(context, "R.id.list"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // One column with 9 dp of spacing between award rows.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtil.dip2px(context, 9), false));
        recyclerView.setAdapter(new AwardListAdapter());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Replaces the layout manager from onCreateView with one built from the host activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    private class AwardListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateView returns only LadderAwardHolder instances.
            bindHolder((LadderAwardHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return buildHolder(parent, viewType);
        }

        public @NonNull LadderAwardHolder buildHolder(@NonNull ViewGroup parent, int viewType) {
            return LadderAwardHolder.create(getContext(), parent);
        }

        /**
         * Picks the list the same way getItemCount does, so position stays within that list's
         * bounds.
         */
        public void bindHolder(@NonNull LadderAwardHolder holder, int position) {
            List<SeasonGameBean> list = lastSeason ? awardData.getPrev_season() : awardData.getNow_season();
            holder.bindItem(list.get(position), position, lastSeason);
        }

        /**
         * Returns 0 when awardData or the chosen list is null, so bindHolder is never called with
         * a null list.
         */
        @Override
        public int getItemCount() {
            if (awardData == null)
                return 0;
            if (lastSeason) {
                return awardData.getPrev_season() != null ? awardData.getPrev_season().size() : 0;
            } else {
                return awardData.getNow_season() != null ? awardData.getNow_season().size() : 0;
            }
        }
    }


}
