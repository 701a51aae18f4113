/*
 * Shows one game-center section as a ranking list with a two-title tab header, and reports page
 * entry, exit, pull-to-refresh and scroll-down events. When the activity is created, a background
 * task first shows any cached section, then fetches fresh data through the prefetch cache. Both
 * paths store the first section in gameCenterData and redraw the list. A successful response can
 * also rewrite posId, and it is saved as JSON under a key built from posId. tabIndex picks which
 * rank list of that section the adapter shows, and a DataRefreshEvent triggers a fetch without the
 * spinner once the view exists; game taps come back through the two onJump methods.
 */
package com.vallavan.lib.minigame;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.http.RequestQueue;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameCenterBean;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.GameDataUtil;
import com.vallavan.lib.minigame.util.PrefetchCache;
import com.vallavan.lib.minigame.view.holder.BaseGameViewHolder;
import com.vallavan.lib.minigame.view.holder.RankOtherHolder;
import com.vallavan.lib.minigame.view.holder.RankTabHolder;
import com.vallavan.lib.minigame.view.holder.RankTopHolder;
import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameCenterRankFragment extends Fragment implements IGameSwitchListener {

	private final String TAG = GameCenterRankFragment.class.getSimpleName();
	private View rootView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Key for the report manager, set once to the creation time in milliseconds and reused while
	 * this instance lives.
	 */
	private String clientKey;
	/**
	 * isScrolling marks a drag in progress; hasLoggedScroll limits scroll-down reports to one per
	 * drag.
	 */
	private boolean isScrolling;
	/**
	 * Built in onActivityCreated; the refresh, scroll, onResume and onPause handlers all call it,
	 * so they rely on that having run first.
	 */
	ReportTaskManager reportManager;
	private boolean hasLoggedScroll;

	/**
	 * posId travels in the arguments bundle so it survives re-creation of the fragment, and
	 * onCreate reads it back with 0 as the default.
	 */
	@Keep
	public static Fragment getInstance(int posId) {
		GameCenterRankFragment fragment = new GameCenterRankFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("game_center_pos_id", posId);
		fragment.setArguments(bundle);
		return fragment;
	}

    /**
     * Starts from the arguments and may later be replaced by the id the server returns, which then
     * keys the saved JSON and later fetches.
     */
    private int posId;
    /**
     * Set at the end of onCreateView so refresh events arriving before the list exists are
     * ignored.
     */
    private boolean viewReady;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            posId = bundle.getInt("game_center_pos_id", 0);
        }

        // The game-center id is copied from posId here, at creation time, and handed to every
        // holder in bindItemHolder.
        extendInfo = new GameExtendInfo();
        extendInfo.setGc_id(posId);
        extendInfo.setGc_source("");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Layout and view ids are resolved by name at run time through MResource instead of R
        // constants.
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_gamecenter_rank_fragment"), container, false);
        refreshLayout = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.refreshLayout"));
        recyclerView = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.list"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the spinner; the request's onFinish hides it again.
                fetchGameCenter(true);
                reportManager.sendStartLog(getActivity(), "", StatisticEvent.LETO_GAMECENTER_PULL_REFRESH.ordinal(), 0, false, posId, null);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Reports at most one scroll-down per drag. A drag from offset 0 to 400 logs once
                // when the list goes idle at 400; a drag that starts at 400 logs on DRAGGING, and
                // the idle check then skips because hasLoggedScroll is already true.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isScrolling) {
                            isScrolling = false;

                            //滚动结束时若已离开顶端且尚未记录，则记录一次
                            if (recyclerView.computeVerticalScrollOffset() > 0 && !hasLoggedScroll) {
                                hasLoggedScroll = true;
                                reportManager.sendStartLog(getActivity(), "", StatisticEvent.LETO_GAMECENTER_SCROLL_DOWN.ordinal(), 0, false, posId, null);
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (!isScrolling) {
                            isScrolling = true;
                            hasLoggedScroll = false;

                            //如果初始位置不在顶端，则记录一次
                            if (recyclerView.computeVerticalScrollOffset() > 0) {
                                hasLoggedScroll = true;
                                reportManager.sendStartLog(getActivity(), "", StatisticEvent.LETO_GAMECENTER_SCROLL_DOWN.ordinal(), 0, false, posId, null);
                            }
                        }
                        break;
                }
            }
        });
        // The adapter starts empty: getItemCount returns 0 until gameCenterData is set.
        recyclerView.setAdapter(new RankAdapter());

        // Registers only once even if the view is re-created; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        viewReady = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LetoTrace.d(TAG, "onResume");

        // Each resume logs entry into the game center and each pause logs exit, both tagged with
        // posId.
        reportManager.sendStartLog(getActivity(), "", StatisticEvent.LETO_INTO_GAMECENTER.ordinal(), 0, false, posId, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        LetoTrace.d(TAG, "onPause");

        reportManager.sendEndLog(getActivity(), "", StatisticEvent.LETO_QUIT_GAMECENTER.ordinal(), 0, posId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LetoTrace.d(TAG, "onDestroyView");

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered off the main thread; the fetch posts its view work to the UI thread, and passing
     * false keeps the spinner hidden.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataRefresh(DataRefreshEvent dataRefresh) {
        if (!viewReady) return;
        fetchGameCenter(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Leto.init(getActivity());
        // Loading starts here rather than in onCreate because the background task and the response
        // handler both need getActivity().
        loadGameCenterAsync();

        // Generated only when empty, so a clock reading of 123456789 ms becomes the key
        // "123456789".
        if (TextUtils.isEmpty(clientKey)) {
            long currentTime = System.currentTimeMillis();
            clientKey = String.valueOf(currentTime);
        }

        reportManager = new ReportTaskManager(getActivity());
        reportManager.setClientKey(clientKey);
        reportManager.setPackageType(0);

		activityCreated = true;
		// If building the RxVolley queue throws, the exception is swallowed and setRequestQueue is
		// not called.
		try {
			RxVolley.setRequestQueue(RequestQueue.newRequestQueue(BaseAppUtil.getDefaultSaveRootPath(getActivity(), "RxVolley")));
		} catch (Exception e){

		}
	}

	/**
	 * Runs the cache read on a single-use executor; calling shutdown right after submission lets
	 * that one task finish and then ends the thread.
	 */
	private void loadGameCenterAsync() {
		ExecutorService exec = Executors.newSingleThreadExecutor();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... params) {
				try{
					// Only the first section of the cached bean is used; a missing or empty list
					// skips straight to the fetch.
					GameCenterBean beanList = GameDataUtil.loadMoreGameList(getActivity(), posId);
					if(beanList != null && beanList.getGameCenterData() != null && !beanList.getGameCenterData().isEmpty()){
						final GameCenterSectionBean cached = beanList.getGameCenterData().get(0);
						// Runs on a background thread, so the data and the adapter update are
						// both posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								gameCenterData = cached;
								recyclerView.getAdapter().notifyDataSetChanged();
							}
						});
						// The fetch starts from the background thread; setRefreshing and
						// refreshList post their view work to the UI thread.
						fetchGameCenter(true);
					}else{
						fetchGameCenter(true);
					}
				}catch (Exception e){
					// Any exception, including a null activity after detachment, is only printed,
					// and if it happens before the fetch, no fetch is made.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
			    onLoaded(aVoid);
            }

			protected void onLoaded(Void aVoid) {
			}

		}.executeOnExecutor(exec);
		exec.shutdown();
	}

    /**
     * indicator only controls the spinner. true shows it now and hides it in onFinish; false
     * leaves it untouched.
     */
    private void fetchGameCenter(boolean indicator) {
		if (indicator) {
			setRefreshing(true);
		}

		HttpCallbackDecode<GameCenterBean> gameCenterDataCallback = new HttpCallbackDecode<GameCenterBean>(getActivity(), null) {

			@Override
			public void onDataSuccess(GameCenterBean data) {
				applyCenterData(data);
			}

			public void applyCenterData(GameCenterBean data){
				// Nothing is kept once the fragment is detached: the cache file needs its activity.
				if(data != null && getActivity() != null){
					// Only the first section is kept. With an empty section list the previous data
					// stays, but the bean is still saved.
					if(data.getGameCenterData() != null && !data.getGameCenterData().isEmpty()){
						gameCenterData = data.getGameCenterData().get(0);
					}
					// posId follows the server's id when it parses as an integer; a null or
					// non-numeric id leaves posId unchanged.
					try {
						posId = Integer.parseInt(data.getGameCenterID());
					} catch (Exception e){

					}

					// The key uses the possibly updated posId: 0 gives "MORE_MINI_GAME_LIST", 12
					// gives "MORE_MINI_GAME_LIST_12".
					GameUtil.saveJson(getActivity(), new Gson().toJson(data), posId == 0 ? "MORE_MINI_GAME_LIST" : "MORE_MINI_GAME_LIST_" + posId);
					refreshList();
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				// Only the server message is shown; the current list stays as it was.
				ToastUtil.show(getActivity(), msg);
			}

			@Override
			public void onFinish() {
				if (indicator) {
					setRefreshing(false);
				}

			}

		};

		// The request goes through the shared prefetch cache with the current posId, and its
		// result reaches the callback above.
		PrefetchCache.getInstance().prefetchGameCenter(getActivity(), posId, 0, gameCenterDataCallback);
	}

	private boolean activityCreated = false;

    /**
     * Does nothing once the fragment is detached, because the activity supplies the UI thread.
     * Callers may be on background threads.
     */
    private void setRefreshing(final boolean refreshing) {
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(refreshing);
			}
		});
	}

    /**
     * Redraws every row on the UI thread; does nothing once detached.
     */
    private void refreshList() {
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                recyclerView.getAdapter().notifyDataSetChanged();
			}
		});
	}
    /**
     * Builds a GameModel from the holder's flat arguments and starts it through Leto in the BANNER
     * scene. gameId must be numeric, or Integer.parseInt throws NumberFormatException. The ad flag
     * is stored as the model's classify value.
     */
    @Override
    public void onJump(String gameId, String packageUrl, int isCollect, String apkUrl, String apkPackageName, String name, int isCps, String splashPic, int isKpAd, int isMore, String icon, String shareUrl, String shareMsg, String scene, int ad, String deviceOrientation) {
        GameModel gameInfo = new GameModel();
        gameInfo.setId(Integer.parseInt(gameId));
        gameInfo.setIs_collect(isCollect);
        gameInfo.setPackageurl(packageUrl);
        gameInfo.setApkpackagename(apkPackageName);
        gameInfo.setApkurl(apkUrl);
        gameInfo.setName(name);
        gameInfo.setIs_cps(isCps);
        gameInfo.setSplash_pic(splashPic);
        gameInfo.setIs_kp_ad(isKpAd);
        gameInfo.setIs_more(isMore);
        gameInfo.setIcon(icon);
        gameInfo.setShare_msg(shareMsg);
        gameInfo.setShare_url(shareUrl);
        gameInfo.setClassify(ad);
        gameInfo.setDeviceOrientation(deviceOrientation);

        Leto.getInstance().jumpGameWithGameInfo(getActivity(), "", gameId, gameInfo, LetoScene.BANNER, new IJumpListener() {
            @Override
            public void onDownloaded(String gameId) {
                LetoTrace.d(TAG, "download complete");
            }

            @Override
            public void onLaunched() {
                LetoTrace.d(TAG, "start complete");
            }

            @Override
            public void onError(JumpError errCode, String errStr) {
                // Jump errors are only toasted.
                ToastUtil.show(getActivity(), errStr);
            }
        });
    }

    GameExtendInfo extendInfo;
    /**
     * The section on screen, written by the cached load and by each successful fetch, and read by
     * the adapter.
     */
    GameCenterSectionBean gameCenterData;
    /**
     * Selects a rank list of the section; only setRankTab changes it, after checking that list
     * exists.
     */
    int tabIndex = 0;

    /**
     * Row 0 is the tab header, row 1 the top holder, and every later row a RankOtherHolder, all
     * bound to the same section and tabIndex.
     */
    private class RankAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((BaseGameViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BaseGameViewHolder<GameCenterSectionBean> createItemHolder(@NonNull ViewGroup parent, int viewType) {
            BaseGameViewHolder holder = null;
            // viewType comes from getItemViewType, so only 0, 1 and 2 occur; the header's two
            // titles switch tabs through click-guarded listeners.
            switch (viewType) {
                case 0:
                    RankTabHolder rankTabHolder = RankTabHolder.create(getContext(), parent);
                    rankTabHolder.getLeftTitle().setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                        @Override
                        public boolean onClicked() {
                            setRankTab(0);
                            return true;
                        }
                    });
                    rankTabHolder.getRightTitle().setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                        @Override
                        public boolean onClicked() {
                            setRankTab(1);
                            return true;
                        }
                    });
                    return  rankTabHolder;
                case 1:
                    return RankTopHolder.create(getContext(), parent, GameCenterRankFragment.this);

                case 2:
                    holder = RankOtherHolder.create(getContext(), parent, GameCenterRankFragment.this);
                    break;
            }
            return holder;
        }

        public void bindItemHolder(@NonNull BaseGameViewHolder<GameCenterSectionBean> holder, int position) {
            // Rows from 2 on receive position + 1 as their third argument, so row 2 passes 3 and
            // row 5 passes 6; rows 0 and 1 bind the whole section.
            if (position > 1){
                ((RankOtherHolder)holder).bindItem(gameCenterData, tabIndex, position + 1);
            } else {
                holder.bind(gameCenterData, tabIndex);
            }
            holder.setExtendInfo(extendInfo);

        }

        @Override
        public int getItemCount() {
            // Zero rows while there is no section, no rank list at tabIndex, or no game list in
            // it.
            if (gameCenterData == null || gameCenterData.getRankList() == null || gameCenterData.getRankList().size() <= tabIndex
                    || gameCenterData.getRankList().get(tabIndex) == null || gameCenterData.getRankList().get(tabIndex).getGameList() == null) {
                return 0;
            }

            int count = gameCenterData.getRankList().get(tabIndex).getGameList().size();
            // 10 games give max(3, 10) - 1 = 9 rows (header, top row, rows 2 to 8); 0 to 3 games
            // give 2 rows, header and top row.
            return Math.max(3, count) - 1;
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                default:
                    return 2;
            }
        }
    }

    @Override
    public void onJump(GameInfo gameInfo, GameExtendInfo extendInfo) {
        // Types 1, 2 and 4 open their own detail screens. Any other type launches the mini game by
        // id in the GAMECENTER scene, using the extendInfo passed in rather than the fragment's
        // field.
        switch (gameInfo.getGame_type()){
            case 1:
                GameTaskDetailActivity.launch(getActivity(), gameInfo);
                break;
            case 2:
                ChallengeTaskDetailActivity.start(getActivity(), gameInfo);
                break;
            case 4:
                LadderGameDetailActivity.start(getActivity(), gameInfo, null);
                break;
            default:
                Leto.getInstance().jumpMiniGameWithAppId(getActivity(), "", String.valueOf(gameInfo.getId()), LetoScene.GAMECENTER, extendInfo);
                break;
        }
    }

    private void setRankTab(int tab) {
        // A title without a rank list under it (a section with one list) keeps the current tab.
        if (gameCenterData == null || gameCenterData.getRankList() == null || gameCenterData.getRankList().size() <= tab) return;
        tabIndex = tab;
        // Redraws every row so the header, top row and list all rebind to the chosen rank list.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
