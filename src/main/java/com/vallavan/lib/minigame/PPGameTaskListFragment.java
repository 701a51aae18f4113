/*
 * Fragment that lists GameAwardTask rows, with an optional hint line above them. newInstance
 * stores the task list and the hint in the fragment arguments, and onCreate reads both back.
 * onCreateView hides the hint when it is empty and attaches an adapter that binds each task to a
 * PPGameTaskHolder by position.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallavan.lib.minigame.bean.GameAwardTask;
import com.vallavan.lib.minigame.view.holder.PPGameTaskHolder;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PPGameTaskListFragment extends Fragment {

    public static PPGameTaskListFragment newInstance(ArrayList<GameAwardTask> tasks, String hint) {
        PPGameTaskListFragment fragment = new PPGameTaskListFragment();
        // A null hint is stored as "", so the argument is always a non-null string.
        hint = TextUtils.isEmpty(hint) ? "" : hint;
        Bundle arguments = new Bundle();
        // ArrayList is Serializable. The tasks themselves must also be serializable whenever the
        // arguments are saved.
        arguments.putSerializable("tasks", tasks);
        arguments.putString("hint", hint);
        fragment.setArguments(arguments);
        return fragment;
    }

    private RecyclerView recyclerView;
    private TextView hintView;

    private String hint;
    private List<GameAwardTask> tasks;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Needs the fragment to be built through newInstance; getArguments() is used without a
        // null check, and the cast is unchecked.
        tasks = (List<GameAwardTask>) arguments.getSerializable("tasks");
        hint = arguments.getString("hint");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_pp_game_task_list_fragment"), container, false);

        recyclerView = view.findViewById(MResource.getIdByName(context, "R.id.list"));
        hintView = view.findViewById(MResource.getIdByName(context, "R.id.hint"));

        hintView.setText(hint);
        // The text is set first and the view is then hidden if empty. A non-empty hint leaves the
        // view in whatever visibility the layout gives it.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Draws a light grey divider between task rows.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).color(ColorUtil.parseColor("#F2F2F2")).build());
        recyclerView.setAdapter(new TaskListAdapter());

        return view;
    }


    private class TaskListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((PPGameTaskHolder) viewHolder, i);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @NonNull
        public PPGameTaskHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return PPGameTaskHolder.create(getContext(), viewGroup, null);
        }

        public void bindHolder(@NonNull PPGameTaskHolder holder, int position) {
            // Each row binds the task at the same index; the list is not copied, so changes to it
            // show up only on the next bind.
            holder.bind(tasks.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null task list gives zero rows, so bindHolder is never reached with a null list.
            return tasks == null ? 0 : tasks.size();
        }
    }
}
