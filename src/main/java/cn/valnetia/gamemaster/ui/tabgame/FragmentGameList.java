/*
 * Base fragment for a paged game list. It inflates a pull-to-refresh layout around a RecyclerView,
 * builds the subclass's GameAdapter inside a LoadMoreAdapterWrapper, and switches between the list
 * and an empty/error panel. Subclasses supply the layout manager, item layout, page size, adapter,
 * data source and list type. Pull gestures, the retry button and onResume all lead to
 * fetchGameList, whose callbacks stop the spinner and rebuild the adapter from loadGames. The
 * first visible position is saved per class on pause and read back through getPageSize to size the
 * wrapper, while observers registered in onActivityCreated and removed in onDestroy react to icon
 * and download changes.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.download.apk.ApkDownloadHost;
import cn.valnetia.gamemaster.download.apk.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;

import com.brisario.viewcommon.textview.UnderlineTextView;
import com.brisario.viewcommon.utils.ToastUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表页面基类
 */
public abstract class FragmentGameList extends Fragment {

    // Minimum interval for refresh
    private static final long REFRESH_INTERVAL_MILLIS = 5 * 60 * 1000L;

    /**
     * Static, so one timestamp is shared by every instance of every subclass: a pull on one list
     * throttles pulls on the others.
     */
    protected static long lastRefreshTime = 0L;

    /**
     * Subclass simple name, used as the key for download tasks that are notified and removed in
     * onDestroy and update.
     */
    private final String simpleName;

    private SmartDalvolinRefreshLayout refreshLayout;

    private UnderlineTextView refreshButton;

    private View noGameLayout;

    private TextView noGameWarning;

    /**
     * Assigned by createAdapter in subclasses; if it stays null, setupAdapter leaves
     * adapterWrapper null as well.
     */
    protected @Nullable GameAdapter gameAdapter;

    protected @Nullable LoadMoreAdapterWrapper adapterWrapper;

    private WeakGameDataObserver dataObserver;

    private ApkDownloadHost.ApkDownloadListener adapterObserver;

    protected @Nullable RecyclerView recyclerView;

    /**
     * Incremented each time the scroll listener asks the wrapper for another page; read through
     * getCurrentPage.
     */
    protected int pageIndex;

    /**
     * Last visible adapter position, refreshed by onScrolled and read once scrolling settles.
     */
    private int lastVisiblePosition = 0;

    /**
     * Cached only when the RecyclerView's manager is a LinearLayoutManager (GridLayoutManager is
     * one); while null, scroll positions are neither saved nor tracked.
     */
    private LinearLayoutManager layoutManager;

    RecyclerView.OnScrollListener scrollListener;

    /**
     * Set in onCreateView so the onResume right after view creation does not fetch again on top of
     * the list loadGames just supplied.
     */
    private boolean skipNextResumeRefresh;

    protected FragmentGameList() {
        simpleName = getClass().getSimpleName();
    }

    /**
     * Stores the first visible item under the class name; getPageSize reads the same key back.
     */
    private void saveScrollPosition(int firstVisibleItem) {
        IntValueCache.putValue(getClass().getName(), firstVisibleItem);
    }

    abstract void setupLayoutManager();

    /**
     * 列表项布局
     */
    abstract int getItemLayoutRes();

    /**
     * 每次展示的游戏数量
     */
    abstract int getItemsPerPage();

    /**
     * Builds the scroll listener and attaches it only when a RecyclerView exists; the listener
     * itself is created either way.
     */
    protected void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView1, int state) {
                super.onScrollStateChanged(recyclerView1, state);
                // On scroll to last page
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapterWrapper == null) return;
                    int n = adapterWrapper.getItemCount();
                    boolean morePages = adapterWrapper.hasMoreData();
                    // Fires when hasMoreData is false and the last visible item is the wrapper's
                    // final or second-to-last item; with 48 wrapper items, a last visible position
                    // of 46 or 47 bumps pageIndex and loads the next page.
                    if (!morePages && (getLastVisiblePosition(FragmentGameList.this) + 1 == n
                            || getLastVisiblePosition(FragmentGameList.this) + 2 == n)) {
                        pageIndex++;
                        adapterWrapper.loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                // Skipped while layoutManager is null, which leaves lastVisiblePosition at its
                // previous value.
                if (getLayoutManagerOf(FragmentGameList.this) != null) {
                    setLastVisiblePosition(FragmentGameList.this, getLayoutManagerOf(FragmentGameList.this)
                            .findLastVisibleItemPosition());
                }
            }
        };
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Pull-to-refresh handler, also reached through autoRefresh from scheduleRefresh and the retry
     * button.
     */
    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                long now = System.currentTimeMillis();
                long diff = now - lastRefreshTime;
                final List<DisplayGame> gameList = getGameList();
                // A network refresh runs when more than five minutes (300000 ms) have passed since
                // lastRefreshTime, or when the list is empty; otherwise a toast is shown and the
                // spinner stays up another 500 ms before retryRefresh closes it.
                if (diff > REFRESH_INTERVAL_MILLIS || gameList == null || gameList.isEmpty()) {
                    DalvolinVpnClient.downloadAccGameList();
                    DalvolinVpnClient.downloadMiscConfig();
                    // refresh h5 game list too
                    H5GameRemoteConfig.refresh(getContext(), false);
                    // Besides the game list, the accelerator list, misc config and H5 game config
                    // are also reloaded.
                    requestGameList(FragmentGameList.this, true);
                } else {
                    final int toastId = R.string.toast_game_list_5_minutes_later;
                    ToastUtil.showStringResToast(toastId);
                    MainThreadHandler.getInstance().postDelayed(this::retryRefresh, 500L);
                }
                // Updated in both branches, so each throttled pull restarts the window: a refresh
                // at minute 0 and a pull at minute 4 put the next allowed refresh after minute 9.
                lastRefreshTime = now;
            }

            private void retryRefresh() {
                SmartDalvolinRefreshLayout refreshLayout = getRefreshLayoutOf(FragmentGameList.this);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Order matters: the layout manager is set before it is read, the adapter is created before it
     * is wrapped, and the empty view is updated only after the wrapper exists, because getGameList
     * reads from it.
     */
    private void initViews(@NonNull View rootView, List<DisplayGame> initList) {
        noGameLayout = rootView.findViewById(R.id.layout_no_game);
        noGameWarning = rootView.findViewById(R.id.text_no_game_waring);
        refreshButton = rootView.findViewById(R.id.text_game_net_refresh);
        refreshLayout = rootView.findViewById(R.id.swipeRefresher);
        refreshLayout.setDragRate(4.0F);
        recyclerView = rootView.findViewById(R.id.recycler_list_games);
        if (recyclerView != null) {
            // Subclass installs the manager here; the lines below read it back from the
            // RecyclerView.
            setupLayoutManager();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                this.layoutManager = (LinearLayoutManager) layoutManager;
            }
            // No off-screen view cache and zero-duration remove/change animations; the cast
            // assumes a SimpleItemAnimator, which RecyclerView's default animator is.
            recyclerView.setItemViewCacheSize(0);
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setRemoveDuration(0L);
                itemAnimator.setChangeDuration(0L);
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            createAdapter(initList);
            setupAdapter();
            recyclerView.setHasFixedSize(true);
            updateEmptyView();
            setupScrollListener();
        }
    }

    private void setupRetryButton() {
        refreshButton.setOnClickListener(this::onRetryClick);
    }

    /**
     * Shows the refresh layout that updateEmptyView hid, then schedules an animated refresh, which
     * goes through the same five-minute throttle as a manual pull.
     */
    private void onRetryClick(View v) {
        refreshLayout.setVisibility(View.VISIBLE);
        noGameLayout.setVisibility(View.GONE);
        scheduleRefresh(true);
    }

    private void showRefreshError(String errorMessage) {
        if (errorMessage != null) {
            ToastUtil.showToast(errorMessage);
        }
        updateEmptyView();
    }

    /**
     * With the animation, autoRefresh runs the onRefresh listener above; without it, the list is
     * fetched directly and no toasts are shown.
     */
    private void onDelayedRefresh(boolean showRefreshing) {
        if (showRefreshing) {
            refreshLayout.autoRefresh();
        } else {
            fetchGameList(false);
        }
    }

    /**
     * The spinner is told to finish first; if the layout still reports refreshing, the toast and
     * empty-view update wait 1.5 s, otherwise they happen at once. A null message shows no toast.
     */
    private void finishRefresh(String errorMessage) {
        stopRefreshAnimation();
        if (refreshLayout.isRefreshing()) {
            // 刷新动画未结束时，延迟 1.5s 再提示
            refreshLayout.postDelayed(() -> showRefreshError(errorMessage), 1500L /*mills*/);
        } else {
            if (errorMessage != null) {
                ToastUtil.showToast(errorMessage);
            }
            updateEmptyView();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRefreshListener();
        setupRetryButton();
        // Unregistering first keeps a repeated onActivityCreated from registering duplicate
        // observers.
        unregisterObservers();
        registerObservers();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Data is loaded before inflation so that createAdapter inside initViews receives it.
        final List<DisplayGame> initList = loadGames();
        final @NonNull View rootView = layoutInflater.inflate(R.layout.fragment_game_recycleview, container, false);
        initViews(rootView, initList);
        skipNextResumeRefresh = true;
        return rootView;
    }

    protected void registerObservers() {
        dataObserver = new WeakGameDataObserver(this);
        GameIconInfoManager.getInstance().registerObserver(dataObserver);
        adapterObserver = new AdapterChangeObserver();
        ApkDownloadHost.ApkDownloadRegistry.getInstance().registerObserver(adapterObserver);
    }

    /**
     * Drops observers and cleans up download tasks tagged with this class's simple name before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        unregisterObservers();
        DownloaderManager.notifyDownloaders(simpleName);
        DownloadTaskRegistry.removeTasksBySuffix(simpleName);
        super.onDestroy();
    }

    /**
     * Runs 100 ms later on the refresh layout's queue; does nothing before onCreateView has set
     * that layout.
     */
    public void scheduleRefresh(boolean isShowingRefresh) {
        View rootView = refreshLayout;
        if (rootView == null) {
            return;
        }
        rootView.postDelayed(() -> onDelayedRefresh(isShowingRefresh), 100L);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.layoutManager != null) {
            saveScrollPosition(this.layoutManager.findFirstVisibleItemPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.skipNextResumeRefresh) {
            scheduleRefresh(false);
        }
        this.skipNextResumeRefresh = false;
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    /**
     * Replaces the wrapper's data after clearing download tasks tagged with simpleName; no-op
     * until setupAdapter has built the wrapper.
     */
    public void update(List<DisplayGame> gameList) {
        if (adapterWrapper == null) {
            return;
        }
        DownloadTaskRegistry.removeTasksBySuffix(simpleName);
        adapterWrapper.setData(gameList);
    }

    /**
     * Page count is the saved position divided by items per page plus 2, or 1 when nothing
     * positive was saved: a saved position of 50 with 24 items per page gives 50 / 24 + 2 = 4.
     */
    protected void setupAdapter() {
        if (gameAdapter == null || recyclerView == null) {
            return;
        }
        int totalPages = 1;
        int pageSize = getPageSize();
        if (pageSize > 0) {
            totalPages = pageSize / getItemsPerPage() + 2;
        }
        adapterWrapper = new LoadMoreAdapterWrapper(gameAdapter, totalPages);
        adapterWrapper.setHasStableIds(true);
        recyclerView.setAdapter(adapterWrapper);
    }

    abstract void createAdapter(List<DisplayGame> allGames);

    void stopRefreshAnimation() {
        refreshLayout.finishRefresh();
    }

    /**
     * Each observer is removed only if present and then nulled, so calling this twice is harmless.
     */
    protected void unregisterObservers() {
        if (dataObserver != null) {
            GameIconInfoManager.getInstance().unregisterObserver(dataObserver);
            dataObserver = null;
        }
        if (adapterObserver != null) {
            ApkDownloadHost.ApkDownloadRegistry.getInstance().unregisterObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    /**
     * Reloads from loadGames without changing the page count; the icon observer calls it when a
     * game is removed.
     */
    protected void refreshAdapterData() {
        if (adapterWrapper == null || recyclerView == null) {
            return;
        }
        final List<DisplayGame> gameList = loadGames();
        adapterWrapper.setData(gameList);
        updateEmptyView();
    }

    /**
     * Like refreshAdapterData but also recomputes the page count with the setupAdapter formula;
     * every fetch callback except onDownloadSuccess ends here.
     */
    protected void updateAdapterPage() {
        if (adapterWrapper == null) {
            return;
        }
        int totalPages = 1;
        int pageSize = getPageSize();
        if (pageSize > 0) {
            totalPages = pageSize / getItemsPerPage() + 2;
        }
        adapterWrapper.setDataWithPage(loadGames(), totalPages);
        updateEmptyView();
    }

    /**
     * Returns early unless the fragment is attached, since getString needs a host.
     */
    protected void updateEmptyView() {
        if (recyclerView == null || !isAdded()) {
            return;
        }
        final List<DisplayGame> gameList = getGameList();
        if (gameList == null || gameList.isEmpty()) {
            noGameLayout.setVisibility(View.VISIBLE);
            final String noDataStr = getString(R.string.text_string_not_find_game);
            final String netErrStr = getString(R.string.toast_message_net_error);
            // For MY_GAME_LIST an empty list shows the not-found text and hides the retry button;
            // every other type shows the network-error text with the retry button.
            noGameWarning.setText(!getListType().equals(GameAdapter.ListType.MY_GAME_LIST) ?
                    netErrStr : noDataStr);
            refreshButton.setVisibility(getListType().equals(GameAdapter.ListType.MY_GAME_LIST) ?
                    View.GONE : View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The refresh layout is hidden too, which is why onRetryClick makes it visible again.
            refreshLayout.setVisibility(View.GONE);
        } else {
            noGameLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first visible position saved on the last pause, not a count of items.
     */
    protected int getPageSize() {
        return IntValueCache.getValue(getClass().getName());
    }

    /**
     * Never null: an empty list is returned before the wrapper exists.
     */
    protected List<DisplayGame> getGameList() {
        if (adapterWrapper == null) {
            return new ArrayList<>();
        }
        return adapterWrapper.getAllGames();
    }

    /**
     * 获取游戏列表
     */
    abstract List<DisplayGame> loadGames();

    abstract GameAdapter.ListType getListType();

    /**
     * Static accessors used by the anonymous listeners and callbacks above.
     */
    static LinearLayoutManager getLayoutManagerOf(FragmentGameList fragmentGameList) {
        return fragmentGameList.layoutManager;
    }

    static SmartDalvolinRefreshLayout getRefreshLayoutOf(
            FragmentGameList fragmentGameList) {
        return fragmentGameList.refreshLayout;
    }

    static int getLastVisiblePosition(FragmentGameList fragmentGameList) {
        return fragmentGameList.lastVisiblePosition;
    }

    static void setLastVisiblePosition(FragmentGameList fragmentgamelist,
                                       int i) {
        fragmentgamelist.lastVisiblePosition = i;
    }

    static void finishRefreshWithMessage(FragmentGameList fragmentgamelist, String message) {
        fragmentgamelist.finishRefresh(message);
    }

    static void requestGameList(FragmentGameList fragmentgamelist, boolean needToast) {
        fragmentgamelist.fetchGameList(needToast);
    }

    /**
     * Requests portal data; each callback returns early once the fragment is no longer added, and
     * needToast only decides whether toasts are shown.
     */
    private void fetchGameList(final boolean needToast) {
        DisplayGameListManager.getInstance().requestPortalData(getContext(), new DisplayGameListManager.PortalCallback() {

            @Override
            protected void onDataNotModified() {
                if (isAdded()) {
                    stopRefreshAnimation();
                    // Not modified: the spinner closes and pages are rebuilt from the data already
                    // held locally.
                    updateAdapterPage();
                }
            }

            @Override
            protected void onNetworkError() {
                if (isAdded()) {
                    // With needToast false the message is null, so finishRefresh updates the empty
                    // view without a toast.
                    final String errMsg = needToast ? getString(R.string.toast_message_net_error) : null;
                    finishRefreshWithMessage(FragmentGameList.this, errMsg);
                    updateAdapterPage();
                }
            }

            @Override
            protected void onServiceError(int result) {
                if (isAdded()) {
                    // The server result code is formatted into the error string.
                    final String errMsg = needToast ? String.format(getString(R.string.text_download_game_list_server_error), result) : null;
                    finishRefreshWithMessage(FragmentGameList.this, errMsg);
                    updateAdapterPage();
                }
            }

            @Override
            protected void onDownloadSuccess() {
                if (isAdded()) {
                    stopRefreshAnimation();
                    final int toastId = R.string.toast_game_list_refreshed;
                    if (needToast) {
                        ToastUtil.showStringResToast(toastId);
                    }
                    // This list is not reloaded directly; AllGameListPresenter refreshes every
                    // list.
                    AllGameListPresenter.getInstance().refreshAllLists();
                }
            }
        });
    }

    /**
     * Holds the fragment weakly so the GameIconInfoManager singleton does not keep it alive; only
     * onGameRemoved reacts, reloading the adapter if the fragment is still reachable.
     */
    private static class WeakGameDataObserver implements GameIconInfoManager.GameListObserver {

        @NonNull
        private final WeakReference<FragmentGameList> listRef;

        WeakGameDataObserver(FragmentGameList fragmentGameList) {
            listRef = new WeakReference<>(fragmentGameList);
        }

        @Override
        public void onRefreshed() {
        }

        @Override
        public void onListChanged() {
        }

        @Override
        public void onGameRemoved(@NonNull GameIconInfo info) {
            update();
        }

        private void update() {
            final FragmentGameList list = listRef.get();
            if (list != null) {
                list.refreshAdapterData();
            }
        }
    }

    /**
     * Inner class, so it holds the fragment strongly until unregisterObservers runs; any
     * download-registry change redraws every row.
     */
    private class AdapterChangeObserver implements ApkDownloadHost.ApkDownloadListener {

        @Override
        public void onDataChanged() {
            RecyclerView.Adapter<?> adapter = FragmentGameList.this.adapterWrapper;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
