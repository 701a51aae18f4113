/*
 * Lists one week of challenge awards in a vertical RecyclerView with grey dividers. The week flag
 * and the whole award bean travel in the arguments bundle, so a recreated fragment gets them back
 * in onCreate. The adapter picks the last-week or this-week list by that flag and hands each
 * entry, its position and the flag to a ChallengeAwardViewHolder.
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

import com.vallavan.lib.minigame.view.holder.ChallengeAwardViewHolder;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.HorizontalDividerItemDecoration;
import com.pelnefen.game.cgc.bean.YikeGetChallengeAwardListResultBean;

public class ChallengeAwardWeekFragment extends Fragment {

    private YikeGetChallengeAwardListResultBean awardBean;
    private boolean lastWeek;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * The bean goes into the bundle with putSerializable, so it is restored by deserialization
     * after recreation. A null bean is accepted and simply produces an empty list.
     */
    public static Fragment newInstance(boolean lastWeek, YikeGetChallengeAwardListResultBean awardBean) {
        ChallengeAwardWeekFragment fragment = new ChallengeAwardWeekFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("lastWeek", lastWeek);
        bundle.putSerializable("model", awardBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        lastWeek = bundle.getBoolean("lastWeek");
        // This cast must match the type that newInstance stored under "model".
        awardBean = (YikeGetChallengeAwardListResultBean) bundle.getSerializable("model");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_fragment_challenge_award_week"), container, false);
        recyclerView = rootView.findViewById(MResource.getIdByName(context, "R.id.list"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each row boundary gets a light grey horizontal divider.
        RecyclerView.ItemDecoration divider = new HorizontalDividerItemDecoration.Builder(context)
                .color(ColorUtil.parseColor("#DDDDDD"))
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(new AwardListAdapter());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity context = getActivity();
        // This replaces the layout manager set in onCreateView with a new LinearLayoutManager
        // built from the host activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private class AwardListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChallengeAwardViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public ChallengeAwardViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            return ChallengeAwardViewHolder.create(getContext(), parent);
        }

        public void bindHolder(@NonNull ChallengeAwardViewHolder holder, int position) {
            // The flag picks which list to read. The position is always below getItemCount, so
            // get(position) stays in range; the flag is passed on so the holder can show the week
            // accordingly.
            holder.bindAward((lastWeek ? awardBean.getLastWeek() : awardBean.getThisWeek()).get(position), position, lastWeek);
        }

        @Override
        public int getItemCount() {
            // A null bean or a null week list yields zero rows, so bindHolder is never reached
            // with missing data.
            if (awardBean == null) return 0;
            if (lastWeek) {
                return awardBean.getLastWeek() != null ? awardBean.getLastWeek().size() : 0;
            } else {
                return awardBean.getThisWeek() != null?awardBean.getThisWeek().size():0;
            }
        }

    }
}
