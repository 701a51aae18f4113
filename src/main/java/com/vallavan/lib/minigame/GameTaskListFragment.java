/*
 * Shows the reward tasks of one game in a RecyclerView and keeps their progress current. Each
 * onResume resets paging and calls loadTasks, which fetches the list through
 * ApiUtil.rewardTaskList. The result replaces or extends the shared tasks list, is pushed to the
 * adapter and GameTaskManager on the UI thread, and then triggers loadTaskStates. loadTaskStates
 * fetches the user's progress per task, copies it onto tasks with the same task id, and redraws
 * through refreshList. A TaskRefreshEvent for this game, received through EventBus, also reruns
 * loadTaskStates, and the loading flag keeps a second list request from starting while one is
 * pending.
 */
package com.vallavan.lib.minigame;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.mgc.GameTaskManager;
import com.vallavan.lib.leto.mgc.bean.GameTask;
import com.vallavan.lib.leto.mgc.bean.GameTaskState;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.pelnefen.game.base.event.TaskRefreshEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.base.view.recycleview.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameTaskListFragment extends Fragment {
    private GameInfo gameInfo;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    View emptyView;
    View rootView;

    private TaskListAdapter taskAdapter;
    private int type = -3;

    private int nextPage = -1;
    private int lastPage = -1;
    private int page = 0;
    /**
     * A response with at least pageSize items (10) keeps hasMore true; a shorter page, such as 7
     * items, ends paging.
     */
    private int pageSize = 10;
    private boolean hasMore = true;
    private boolean loading = false;

    /**
     * One list shared by the adapter, GameTaskManager and the state merge; it is cleared and
     * refilled in place, never replaced.
     */
    private List<GameTask> tasks = new ArrayList<>();


    public static Fragment newInstance(int type, GameInfo gameInfo) {
        Fragment fragment = new GameTaskListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        if (gameInfo != null) {
            args.putSerializable("model", gameInfo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_fragment_game_task_list"), container, false);
        initViews();
        // The check avoids registering twice when the view is recreated while the same fragment
        // instance survives; EventBus throws if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        Bundle b = getArguments();
        if (b != null) {
            gameInfo = (GameInfo) b.getSerializable("model");
            type = b.getInt("type", -3);
        }
        recyclerView = (RecyclerView) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.recyclerView"));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.refreshLayout"));
        emptyView = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.emptyView"));
        // The adapter receives the same tasks list instance that later loads modify.
        taskAdapter = new TaskListAdapter(getActivity(), gameInfo, tasks, this.type, null);
        recyclerView.setAdapter(taskAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Infinite scroll requests another page only when nextPage is 0 or greater.
                if (nextPage >= 0) {
                    loadTasks();
                }
            }
        });
        // Pull-to-refresh is turned off; reloading happens in onResume.
        refreshLayout.setEnabled(false);
    }

    /**
     * BACKGROUND delivery runs this off the main thread. The event's game id is compared, ignoring
     * case, with this game's numeric id converted to a string.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRestart(TaskRefreshEvent event) {
        if (gameInfo != null && event.get_gameId().equalsIgnoreCase(gameInfo.getId() + "")) {
            loadTaskStates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here makes the next request page 1, and handleTasks clears the old list before
        // adding the page-1 results.
        page = 0;
        hasMore = true;
        loadTasks();
    }

    private void loadTasks() {
        if (gameInfo == null)
            return;
        if (hasMore) {
            if (loading) {
                return;
            }
            loading = true;
            // page is raised before the request goes out; handleTasks reads it to decide whether
            // to clear tasks first.
            page++;
            ApiUtil.rewardTaskList(getActivity(), gameInfo.getId(), new HttpCallbackDecode(getContext(), null, new TypeToken<List<GameTask>>() {
            }.getType()) {
                @Override
                public void onDataSuccess(Object data) {
                    handleTasks((List<GameTask>) data);
                }

                @Override
                public void onFailure(String code, String msg) {
                    ToastUtil.show(GameTaskListFragment.this.getContext(), msg);
                }

                public void handleTasks(List<GameTask> items) {
                    if (items != null) {
                        if (page == 1) {
                            tasks.clear();
                        }
                        tasks.addAll(items);
                        // For example, 10 items leave hasMore true and 3 items set it false.
                        hasMore = items.size() >= pageSize;
                        // View updates are posted to the UI thread only while the fragment is
                        // still attached.
                        Activity activity = GameTaskListFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
                                taskAdapter.setTasks(tasks);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                // The merged list is registered with GameTaskManager under the
                                // game id as a string.
                                GameTaskManager.addGameTask(String.valueOf(gameInfo.getId()), tasks);
                                // States are fetched after the tasks are in the list, so the merge
                                // has entries to update.
                                loadTaskStates();
                            }
                        });
                    } else {
                        // A null payload stops further paging until the next onResume sets hasMore
                        // back to true.
                        hasMore = false;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // loading is reset only in onFinish, so later loadTasks calls proceed only
                    // once this callback has run.
                    loading = false;
                }
            });
        }
    }

    /**
     * Does the same UI update as handleTasks but does not call loadTaskStates, so the two do not
     * trigger each other in a loop.
     */
    private void refreshList() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
                taskAdapter.setTasks(tasks);
                recyclerView.getAdapter().notifyDataSetChanged();
                GameTaskManager.addGameTask(String.valueOf(gameInfo.getId()), tasks);
            }
        });
    }

    private void loadTaskStates() {
        // The user is identified to the status API by the mobile number from LoginManager.
        ApiUtil.getUserTaskStatus(getActivity(), gameInfo.getId(), LoginManager.getMobile(getContext()), new HttpCallbackDecode(getContext(), null, new TypeToken<List<GameTaskState>>() {
        }.getType()) {
            @Override
            public void onDataSuccess(Object data) {
                handleTaskStates((List<GameTaskState>) data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }

            public void handleTaskStates(List<GameTaskState> items) {
                // Nothing is merged or redrawn when either list is null or empty.
                if (items != null && items.size() > 0 && tasks != null && tasks.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        GameTaskState state = items.get(i);
                        for (int j = 0; j < tasks.size(); j++) {
                            // Each state is compared against every task by task id using ==. For
                            // example, a state with task_id 5 and progress 3 sets cur_progress 3
                            // and the status on every task whose id is 5.
                            if (tasks.get(j).getTask_id() == state.getTask_id()) {
                                tasks.get(j).setCur_progress(state.getCurrent_progress());
                                tasks.get(j).setTaskState(state.getStatus());
                            }
                        }
                    }
                    refreshList();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
