/*
 * Base fragment for a game list screen. It inflates one shared layout and lets a subclass choose
 * the games, adapter and layout. It then shows either a RecyclerView inside a pull-to-refresh
 * container or an empty view with a retry link. onCreateView runs loadGames, bindGames and
 * setupAdapter in that order, and onActivityCreated then wires pull-to-refresh, retry and a
 * game-data listener. Refreshes go through DisplayGameListManager, whose callbacks close the pull
 * header and, on unchanged or error results, rebuild the list from loadGames. The position saved
 * in onPause sizes the wrapper's initial load, and the refresh time is static, so all subclasses
 * share one five-minute throttle.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.log.AppLog;
import cn.valnetia.gamemaster.log.GameListLog;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameDataObserver;
import cn.valnetia.gamemaster.data.GameInfo;
import cn.valnetia.gamemaster.data.GameListCacheHelper;
import cn.valnetia.gamemaster.tools.AccelerationManager;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.adapter.gamelist.GameAdapter;
import cn.valnetia.gamemaster.ui.adapter.gamelist.GameListWrapperAdapter;
import cn.valnetia.gamemaster.ui.pullrefresh.PtrDalvolinFrameLayout;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.UnderlineTextView;

import com.dalvolin.common.data.GameServerLocation;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表的基础类
 */
public abstract class FragmentGameList extends Fragment {
    
    /**
     * Set only when the RecyclerView's layout manager is a LinearLayoutManager; otherwise scroll
     * tracking and saving the position in onPause are skipped.
     */
    private LinearLayoutManager layoutManager;
    @Nullable
    protected RecyclerView recyclerView;
    @Nullable
    protected GameAdapter gameAdapter;
    @Nullable
    protected GameListWrapperAdapter adapterWrapper;
    /**
     * Incremented each time the scroll listener asks the wrapper for more; read back through
     * getPageIndex.
     */
    protected int pageIndex;
    RecyclerView.OnScrollListener scrollListener;
    private View emptyView;
    private TextView emptyTextView;
    private UnderlineTextView retryButton;
    private PtrDalvolinFrameLayout refreshLayout;
    /**
     * Static, so a pull on any subclass's list counts against the same five-minute window for
     * every list.
     */
    protected static long lastRefreshTime;
    /**
     * Set at the end of onCreateView so the first onResume after it does not start a network
     * refresh; each onResume clears it again.
     */
    private boolean skipResumeRefresh;
    private ListDataListener dataListener;
    /**
     * Last visible adapter position recorded by onScrolled; the idle-state check compares it with
     * the wrapper's item count.
     */
    private int lastVisiblePosition = 0;
    /**
     * Key for dropping AppLog and GameListLog entries, taken from the concrete subclass name.
     */
    private String logTag = getClass().getSimpleName();
    
    abstract List<DisplayGame> loadGames();
    
    abstract void bindGames(List<DisplayGame> newDiyGames);
    
    abstract GameAdapter.GameListType getListType();
    
    abstract int getSpacing();
    
    abstract int getColumnCount();
    
    abstract void prepareLayout();
    
    void addDecoration(@NonNull RecyclerView recyclerView) {
    }
    
    protected void onViewReady(View view) {
    }
    
    public void onFragmentShown() {
    }
    
    public void onGameAdded(DisplayGame game) {
    }
    
    public void onGameRemoved(DisplayGame game) {
    }
    
    private void initViews(View rootView, List<DisplayGame> gameList) {
        emptyView = rootView.findViewById(R.id.layout_no_game);
        emptyTextView = (TextView) rootView.findViewById(R.id.text_no_game_waring);
        retryButton = (UnderlineTextView) rootView.findViewById(R.id.text_game_net_refresh);
        refreshLayout = (PtrDalvolinFrameLayout) rootView.findViewById(R.id.swipeRefresher);
        refreshLayout.setRatioOfHeaderHeightToRefresh(0.8f);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_list_games);
        // Without the list view the method stops here, so no adapter, scroll listener or
        // decoration is set up; the empty, retry and refresh views found above are still assigned.
        if (recyclerView == null) {
            return;
        }
        // Runs before the layout manager is read, so a manager installed by the subclass here is
        // the one picked up.
        prepareLayout();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) manager;
        }
        // No item view cache, zero-length remove and change durations and change animations turned
        // off, so updated items are redrawn in place without animation.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // bindGames must come before setupAdapter, which returns early while gameAdapter is still
        // null.
        bindGames(gameList);
        setupAdapter();
        recyclerView.setHasFixedSize(true);
        updateEmptyView();
        setupScrollListener();
        addDecoration(recyclerView);
    }
    
    protected void setupAdapter() {
        if (gameAdapter == null || recyclerView == null) {
            return;
        }
        // The wrapper's initial load count comes from the saved first visible position: position
        // 10 with 3 columns gives 10 / 3 + 2 = 5; with no saved position (0 or less) it is 1.
        int lastPosition = getSavedScrollPosition();
        int targetLoadCount = lastPosition > 0 ? lastPosition / getColumnCount() + 2 : 1;
        adapterWrapper = new GameListWrapperAdapter(gameAdapter,
                targetLoadCount);
        adapterWrapper.setHasStableIds(true);
        recyclerView.setAdapter(adapterWrapper);
    }
    
    protected void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapterWrapper == null) {
                        return;
                    }
                    int lastPosition = adapterWrapper.getItemCount();
                    // Fires when scrolling settles with one of the last two items visible. For
                    // example, with 20 items, last visible position 18 or 19 loads more, unless
                    // the wrapper reports everything loaded.
                    if (!adapterWrapper.isAllLoaded() && (lastVisiblePosition
                            + 1 == lastPosition || lastVisiblePosition
                            + 2 == lastPosition)) {
                        pageIndex++;
                        adapterWrapper.loadMore();
                    }
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only tracked with a LinearLayoutManager; otherwise lastVisiblePosition stays 0
                // and the check above can only match lists of one or two items.
                if (layoutManager != null) {
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            }
        };
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Games are loaded before inflation and handed to initViews, which passes them on to
        // bindGames.
        List<DisplayGame> games = loadGames();
        View rootView = inflater.inflate(R.layout.fragment_game_recycleview, container, false);
        initViews(rootView, games);
        onViewReady(rootView);
        skipResumeRefresh = true;
        return rootView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wiring that uses refreshLayout and retryButton happens here, after onCreateView has
        // assigned them.
        setupRefresh();
        setupRetryClick();
        registerDataListener();
    }
    
    @Override
    public void onDestroy() {
        // Stops game-data events first, then drops this tag's log entries and tells GameListHelper
        // which layout type went away.
        unregisterDataListener();
        AppLog.release(logTag);
        GameListLog.reset(logTag);
        GameListHelper.onFragmentDestroyed(getLayoutType());
        super.onDestroy();
    }
    
    void finishRefresh() {
        // refreshLayout must already be set by initViews.
        refreshLayout.refreshComplete();
    }
    
    private void setupRefresh() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content cannot scroll further up, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                long now = System.currentTimeMillis();
                long timeRange = now - lastRefreshTime;
                List<DisplayGame> latestGames = getCurrentGames();
                // A real refresh runs when more than 300000 ms (five minutes) have passed or the
                // current list is null or empty. A pull two minutes after the last one with games
                // shown only shows a toast and closes the header after 500 ms.
                if (timeRange > 300000 || latestGames == null || latestGames.isEmpty()) {
                    AccelerationManager.onRefreshRequested();
                    AccelerationManager.onRefreshStarted();
                    loadGameList();
                } else {
                    UiUtils.showToastRes(R.string.toast_game_list_5_minutes_later);
                    MainThreadHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete();
                        }
                    }, 500);
                }
                // Recorded in both branches, so a throttled pull also restarts the five-minute
                // window.
                lastRefreshTime = now;
            }
        });
    }
    
    private void setupRetryClick() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the list area back in place of the empty view before the automatic pull
                // starts.
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                refreshDelayed(true);
            }
        });
    }
    
    private void showMessageAndRefresh(final String message) {
        // Asks the header to close first; if it still reports refreshing afterwards, the toast and
        // empty-view update wait 1500 ms.
        finishRefresh();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showToast(message);
                    updateEmptyView();
                }
            }, 1500);
        } else {
            UiUtils.showToast(message);
            updateEmptyView();
        }
    }
    
    public void refreshDelayed(final boolean auto) {
        // Runs 100 ms later. With auto true, the pull animation starts and leads to onRefreshBegin
        // and its throttle; with auto false, loadGameList is called directly, skipping the header
        // and the throttle.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (auto) {
                    refreshLayout.autoRefresh();
                } else {
                    loadGameList();
                }
            }
        }, 100);
    }
    
    private void loadGameList() {
        DisplayGameListManager.getInstance().requestDisplayGames(getContext(), new DisplayGameListManager.DisplayGameListener() {
            @Override
            protected void onSuccess() {
                // The request can finish after the fragment is detached; each callback returns
                // early then, since getString, getActivity and updateEmptyView need an attached
                // fragment.
                if (!isAdded()) {
                    return;
                }
                finishRefresh();
                UiUtils.showToastRes(R.string.toast_game_list_refreshed);
                // Success does not rebuild the list here; GameListHelper is notified and the main
                // activity's update flag is cleared.
                GameListHelper.onGameListRefreshed();
                if (getActivity() instanceof ActivityMain) {
                    ((ActivityMain) getActivity()).setGameListUpdateFlag(false);
                }
            }
            
            @Override
            protected void onUnchanged() {
                if (!isAdded()) {
                    return;
                }
                finishRefresh();
                // Nothing new came from the server, so the list is rebuilt from loadGames with the
                // saved-position load count.
                reloadList();
            }
            
            @Override
            protected void onServerError(int errorCode) {
                if (!isAdded()) {
                    return;
                }
                // The server error code is formatted into the message, then the list is rebuilt
                // from local data.
                showMessageAndRefresh(String.format(getString(R.string
                        .text_download_game_list_server_error), errorCode));
                reloadList();
            }
            
            @Override
            protected void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                showMessageAndRefresh(getString(R.string.toast_message_net_error));
                reloadList();
            }
        });
    }
    
    public void updateGameList(List<DisplayGame> newGames) {
        // Does nothing until setupAdapter has created the wrapper.
        if (adapterWrapper == null) {
            return;
        }
        GameListLog.reset(logTag);
        adapterWrapper.setGames(newGames);
    }
    
    protected List<DisplayGame> getCurrentGames() {
        if (adapterWrapper == null) {
            // Returns an empty list rather than null before the wrapper exists, so the refresh
            // throttle and empty view treat that state as empty.
            return new ArrayList<>();
        } else {
            return adapterWrapper.getGames();
        }
    }
    
    protected void updateEmptyView() {
        if (recyclerView == null || !isAdded()) {
            return;
        }
        List<DisplayGame> gameList = getCurrentGames();
        boolean listIsEmpty = gameList == null || gameList.isEmpty();
        if (listIsEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            String noGameMessage = getString(R.string.text_string_not_find_game);
            String errorMessage = getString(R.string.toast_message_net_error);
            // MY_GAME_LIST shows the no-game text with the retry link hidden; every other type
            // shows the network-error text with retry. In both cases the list and refresh
            // container are hidden.
            emptyTextView.setText(getListType().equals(GameAdapter.GameListType.MY_GAME_LIST) ? noGameMessage : errorMessage);
            retryButton.setVisibility(getListType().equals(GameAdapter.GameListType.MY_GAME_LIST) ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void saveScrollPosition(int first) {
        // Keyed by concrete class name, so each subclass keeps its own position.
        ListPositionCache.savePosition(getClass().getName(), first);
    }
    
    protected int getSavedScrollPosition() {
        return ListPositionCache.getPosition(getClass().getName());
    }
    
    public int getPageIndex() {
        return pageIndex;
    }
    
    protected void registerDataListener() {
        // Unregistering first keeps repeated calls from leaving a second listener attached.
        unregisterDataListener();
        dataListener = new ListDataListener();
        GameDataObserver.getInstance().addListener(dataListener);
    }
    
    protected void unregisterDataListener() {
        if (dataListener != null) {
            GameDataObserver.getInstance().removeListener(dataListener);
            dataListener = null;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (!skipResumeRefresh) {
            // Later resumes call loadGameList after 100 ms, without the pull header or the
            // five-minute throttle.
            refreshDelayed(false);
        }
        skipResumeRefresh = false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (layoutManager != null) {
            // Saves the first visible position, which setupAdapter and reloadList use to size the
            // next initial load.
            saveScrollPosition(layoutManager.findFirstVisibleItemPosition());
        }
    }
    
    abstract protected int getLayoutType();
    
    protected void reloadList() {
        if (adapterWrapper == null) {
            return;
        }
        int savedPosition = getSavedScrollPosition();
        // Same load-count rule as setupAdapter, but resetGames applies the new games and count to
        // the existing wrapper.
        int targetLoadCount = savedPosition > 0 ? savedPosition / getColumnCount() + 2 : 1;
        adapterWrapper.resetGames(loadGames(), targetLoadCount);
        updateEmptyView();
    }
    
    protected void refreshList() {
        if (adapterWrapper == null || recyclerView == null) {
            return;
        }
        // Unlike reloadList, no load count is passed here.
        adapterWrapper.setGames(loadGames());
        updateEmptyView();
    }
    
    /**
     * Registered from onActivityCreated until onDestroy. Added or removed game info rebuilds the
     * list through refreshList, and the other events are ignored.
     */
    private class ListDataListener implements GameDataObserver.GameDataListener {
        
        private void notifyRefresh() {
            refreshList();
        }
        
        @Override
        public void onGameInfoAdded(@NonNull GameInfo gameInfo) {
            // The cached entry for the added package is invalidated before the list is rebuilt.
            GameListCacheHelper.invalidate(gameInfo.getPackageName());
            notifyRefresh();
        }
        
        @Override
        public void onGameInfoRemoved(@NonNull GameInfo gameInfo) {
            notifyRefresh();
        }
        
        @Override
        public void onListChanged() {
        }
        
        @Override
        public void onServerLocationChanged(@NonNull String s, @Nullable GameServerLocation gameServerLocation, boolean b) {
        }
    }
}
