/*
 * Screen that lists space games and lets the user start acceleration or pick a server for one.
 * onCreate builds the list adapter, registers six observers that redraw the list on acceleration,
 * VPN, install and data changes, and shows the current list; onDestroy unregisters them.
 * Login-dependent steps are queued in pendingActions and replayed in onResume, so the server
 * dialog comes up when the page resumes after LoginNavigator.loginWithAccount. A manual refresh
 * shows a loading dialog and sets a timeout. The timeout, a data change or a list change ends it.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import accel.AccelManager;
import app.vpn.VpnCloseObserverManager;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DataChangeNotifier;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameInstallState;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.hook.SpaceHookTrans;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;
import cn.valnetia.gamemaster.ui.accel.progress.AccelEventAdapter;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;

import com.brisario.viewcommon.utils.TimeoutUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.Callback;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

import java.util.List;
import java.util.Map;

public class ActivitySpaceGames extends ActivityBase {

    /**
     * Key for the queued server dialog in pendingActions, and the only source value scheduleAccel
     * acts on.
     */
    public static final int SOURCE_ACCEL_REQUEST = 1;
    private static final String SPACE_TAG = "space";
    /**
     * Listeners are kept in fields so the same instances registered in registerObservers can be
     * unregistered in onDestroy.
     */
    private final AccelDetailListener detailListener = new AccelDetailListener();
    private final AccelProgressListener progressListener = new AccelProgressListener();
    private final VpnStateListener vpnListener = new VpnStateListener();
    private final GameDownloadListener downloadListener = new GameDownloadListener();
    private final ServerSelectListener serverListener = new ServerSelectListener();
    private final GameDataListener gameDataListener = new GameDataListener();
    private final RetryListener retryListener = new RetryListener();
    /**
     * Passed to the refresh timeout; its argument is ignored and it only ends the refresh state.
     */
    private final Callback<?> refreshCallback = ignore -> onRefreshDone();
    private View backView;
    private RecyclerView gameList;
    private SpaceGameListAdapter listAdapter;
    private View emptyContainer;
    private View refreshView;
    /**
     * True from startRefresh until the refresh ends; it blocks overlapping refreshes.
     */
    private boolean refreshing;
    /**
     * The game last acted on from the list, later read by the server dialog, the acceleration
     * callbacks and the VPN listener, so it may be null or stale when they run.
     */
    @Nullable
    private GameIconInfo selectedGame;
    @Nullable
    private SpaceGameInfo selectedInfo;
    /**
     * Actions waiting for the page to resume, keyed by source; putting the same key again replaces
     * the earlier action.
     */
    @NonNull
    private final SparseArray<Runnable> pendingActions = new SparseArray<>();

    private void onBackClick(View view) {
        finish();
    }

    private void onRefreshClick(View view) {
        startRefresh();
    }

    /**
     * Called by the timeout and by onDestroy.
     */
    private void onRefreshDone() {
        refreshing = false;
        LoadingDialog.release();
    }

    /**
     * Queued by scheduleAccel and run on resume; it does nothing if the user is still logged out
     * or no game is selected.
     */
    private void showAccelServerDialog() {
        if (!AccountManager.isLoggedIn() || selectedGame == null) {
            return;
        }
        // Offer a server choice only when the game has more than one server to pick from
        boolean showDialog = false;
        // The dialog is considered when no server name is cached for the package or the stored
        // location is automatic; for example, an automatic location with two server names shows
        // it, and with one server name it does not.
        if (!AccelLocationCache.hasServerName(selectedGame.getPackageName()) ||
                ((selectedGame.getGameServerLocation() != null) && selectedGame.getGameServerLocation().isAuto())) {
            if (selectedGame.getGameServerNameList() != null && selectedGame.getGameServerNameList().size() > 1) {
                showDialog = true;
            }
        }
        // Unlike the list-click path, no login callback is passed here.
        AccelController.onGameItemClicked(this, selectedGame, "game_list_space", showDialog, serverListener, null);
    }

    /**
     * Shows valid games that have icon info. An empty result hides the list and shows the empty
     * view, and the adapter keeps its old data while hidden.
     */
    private void refreshList() {
        List<SpaceGameInfo> validList = SpaceGameHelper.filterWithIconInfo(SpaceGameHelper.getValidGameInfos(false));
        SpaceDialogHelper.logDebug(String.format("all games page show:%s", validList));
        if (!validList.isEmpty()) {
            gameList.setVisibility(View.VISIBLE);
            listAdapter.setData(validList);
            emptyContainer.setVisibility(View.GONE);
        } else {
            gameList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while a refresh is running, so repeated taps do not stack loading dialogs or
     * timeouts.
     */
    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        LoadingDialog.showLoading(this);
        // Timeout with id 2 ends the refresh state if no data arrives within 5 seconds
        TimeoutUtil.scheduleTimeout(TimeoutUtil.KEY_SPACE_GAMES_REFRESH, 5000L, refreshCallback);
        // The refresh ends when GameDataListener or RetryListener is notified, or when the timeout
        // fires.
        DisplayGameListManager.getInstance().requestPortalData(this, new DisplayGameListManager.PortalCallback());
        DalvolinVpnClient.downloadAccGameList();
    }

    private void initView() {
        backView = findViewById(R.id.space_all_games_back);
        backView.setOnClickListener(this::onBackClick);
        gameList = findViewById(R.id.space_game_list);
        listAdapter = new SpaceGameListAdapter(this, "game_list_space", new SpaceActionButton.ActionListener() {
            @Override
            public void onGameRemoved(@Nullable SpaceGameInfo spaceGameInfo) {

            }

            @Override
            public void onAction(String action, @Nullable SpaceGameInfo info) {
                // Both fields are set before dispatch, so a null info clears the selection for
                // later callbacks too.
                selectedInfo = info;
                selectedGame = info == null ? null : info.getGameIconInfo();
                if ("start_accel".equals(action)) {
                    // An item without icon info cannot be accelerated; the user sees a
                    // not-installed toast.
                    if (selectedGame == null) {
                        ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
                        SpaceDialogHelper.logDebug("space games page accel error: info null");
                        return;
                    }
                    boolean showDialog = false;
                    // Uses the same rule as showAccelServerDialog to decide whether to offer the
                    // server dialog.
                    if (!AccelLocationCache.hasServerName(selectedGame.getPackageName()) ||
                            ((selectedGame.getGameServerLocation() != null) && selectedGame.getGameServerLocation().isAuto())) {
                        if (selectedGame.getGameServerNameList() != null && selectedGame.getGameServerNameList().size() > 1) {
                            showDialog = true;
                        }
                    }
                    // onSpaceBoost is passed as the callback; it queues the server dialog and
                    // opens login.
                    AccelController.onGameItemClicked(ActivitySpaceGames.this, selectedGame, "game_list_space", showDialog, serverListener, info1 -> onSpaceBoost(info1));
                } else if ("server_location".equals(action)) {
                    // Uses the selectedGame just set above; showServerLocation ignores null.
                    showServerLocation(selectedGame);
                }
            }

            @Override
            public void onDetailRequested(@Nullable SpaceGameInfo spaceGameInfo) {
                // Opening details cancels any pending dictionary task for this package; a null
                // info passes null.
                SpaceHookTrans.cancelMissedDictTask(spaceGameInfo == null ? null : spaceGameInfo.getPackageName());
            }

            @Override
            public void onButtonStateChanged(@SpaceActionButton.ButtonState String state) {
                // After a successful import the valid-game set is rebuilt before the redraw; other
                // states only redraw.
                if (StringUtils2.isEqual(state, "import_success"))
                    SpaceGameHelper.initValidGames("import_game_success_main_page");
                refreshList();
            }

            // Queues the server dialog for the next resume, then starts account login with a
            // source tag chosen by whether the game is foreign.
            private void onSpaceBoost(AccelGameInfo info) {
                scheduleAccel(SOURCE_ACCEL_REQUEST);
                LoginNavigator.loginWithAccount(ActivitySpaceGames.this
                        , info.isForeign() ? "space_boost_abroad" : "space_boost_nation");
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        gameList.setLayoutManager(layoutManager);
        gameList.setAdapter(listAdapter);

        emptyContainer = findViewById(R.id.space_list_empty_container);
        refreshView = findViewById(R.id.space_list_refresh);
        refreshView.setOnClickListener(this::onRefreshClick);
    }

    /**
     * Runs each queued action in ascending key order, skips null entries, then empties the queue.
     */
    public void runPendingActions() {
        for (int index = 0; index < pendingActions.size(); index++) {
            Runnable action = pendingActions.valueAt(index);
            if (action != null)
                action.run();
        }
        pendingActions.clear();
    }

    /**
     * Each observer registered here is unregistered in onDestroy; any new one needs both calls.
     */
    public void registerObservers() {
        AccelStateNotifier.getInstance().registerObserver(detailListener);
        AccelProgressController2.getInstance().registerObserver(progressListener);
        VpnCloseObserverManager.getInstance().registerObserver(vpnListener);
        SpaceGameInstallState.InstallStateObservers.getInstance().registerObserver(downloadListener);
        DataChangeNotifier.getInstance().registerObserver(gameDataListener);
        GameIconInfoManager.getInstance().registerObserver(retryListener);
    }

    /**
     * Only SOURCE_ACCEL_REQUEST queues anything, and other values are ignored. The dialog is not
     * shown now but on the next runPendingActions.
     */
    public void scheduleAccel(@PageSource int source) {
        if (source == SOURCE_ACCEL_REQUEST)
            pendingActions.put(SOURCE_ACCEL_REQUEST, ActivitySpaceGames.this::showAccelServerDialog);
    }

    /**
     * Opens the details page only on success when details are enabled. The start is reported
     * whenever a game is selected, including after onAccelReady passes false.
     */
    public void onAccelPrepared(boolean success) {
        if (selectedGame == null) {
            return;
        }
        if (success && AccelManager.getInstance().shouldShowDetails())
            ActivityGameDetails.startGameDetailsWithFlag(this, selectedGame.getGameUid(), "game_detail_space", true);
        MainPresenter.reportAccelStart(selectedGame);
    }

    /** The page has its own back button, so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_games);
        initView();
        registerObservers();
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccelStateNotifier.getInstance().unregisterObserver(detailListener);
        AccelProgressController2.getInstance().unregisterObserver(progressListener);
        VpnCloseObserverManager.getInstance().unregisterObserver(vpnListener);
        SpaceGameInstallState.InstallStateObservers.getInstance().unregisterObserver(downloadListener);
        DataChangeNotifier.getInstance().unregisterObserver(gameDataListener);
        GameIconInfoManager.getInstance().unregisterObserver(retryListener);
        // A pending refresh has its timeout cancelled and its loading dialog released, so neither
        // outlives the page.
        if (refreshing) {
            TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_SPACE_GAMES_REFRESH);
            onRefreshDone();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays actions queued before the page was left, such as the server dialog after login.
        runPendingActions();
    }

    public void showServerLocation(@Nullable GameIconInfo gameInfo) {
        SpaceDialogHelper.logDebug(String.format("list page click server :%s", gameInfo));
        if (gameInfo == null) {
            return;
        }
        // The current location name is shown only when a server name is cached; otherwise an empty
        // string is passed.
        String curLocationName = AccelLocationCache.hasServerName(gameInfo.getPackageName()) ? AccelLocationCache.getGameLocationName(gameInfo) : "";
        AccelController.showServerSelectDialog(
                this, gameInfo.getPackageName(), StringUtils2.nullToEmpty(curLocationName),
                gameInfo.getGameServerLocationMap(), serverListener);
    }


    /**
     * onAccelReady and onAccelStart both lead to onAccelPrepared. Only a space-game start from
     * this activity passes true, which can open the details page.
     */
    public class AccelDetailListener implements AccelStateNotifier.AccelStateObserver {

        @Override
        public void onAccelReady() {
            onAccelPrepared(false);
        }

        @Override
        public void onAccelStop() {
            onAccelStop2();
        }

        @Override
        public void onAccelStart(Activity activity, @NonNull AccelGameInfo gameInfo) {
            if (!gameInfo.isSpaceAccel()) {
                return;
            }
            // Starts from any other activity are logged and ignored.
            if (!(activity instanceof ActivitySpaceGames)) {
                SdkLog.logInfo("[%s][%s] - acc pretreatment end error:%s", "CoreAcc", SPACE_TAG,
                        "not space games activity");
                return;
            }
            onAccelPrepared(true);
        }

        public void onAccelStop2() {
            SdkLog.logDebug("[%s][%s] - stop accel", "CoreAcc", SPACE_TAG);
            refreshList();
        }
    }

    private class AccelProgressListener extends AccelEventAdapter {
        @Override
        public void onFinish() {
            // Redraws when acceleration progress finishes.
            refreshList();
        }

        @Override
        public int getPriority() {
            return 1000;
        }
    }

    private class VpnStateListener implements VpnCloseObserverManager.VpnCloseObserver {
        @Override
        public void onVpnClosed(int state) {
            // For any close reason, the running space game is marked as not accelerating, stamped
            // with the current time, and its pending dictionary task is cancelled.
            SpaceGameInfo runningGameInfo = SpaceGameHelper.getAcceleratingGame();
            if (runningGameInfo != null) {
                runningGameInfo.setAccel(false, true);
                runningGameInfo.setLastAccelTime(System.currentTimeMillis());
                SpaceHookTrans.cancelMissedDictTask(runningGameInfo.getPackageName());
            }
            // state is compared with VpnState ordinals, so reordering that enum changes which
            // branch runs. A normal stop ends here; a revoke with a selected game stops the effect
            // query and shows a toast.
            if (ServiceProtocol.VpnState.STOP_ACCEL.ordinal() == state) {
                return;
            }
            if (selectedGame == null) {
                return;
            }
            if (ServiceProtocol.VpnState.VPN_REVOKE.ordinal() == state) {
                AccelEffectManager.getInstance().stopQuery(selectedGame);
                ToastUtil.showStringResToast(R.string.toast_vpn_revoke);
            }
        }
    }

    private class GameDownloadListener implements SpaceGameInstallState.InstallStateObserver {

        @Override
        public void onGameUpdated(DisplayGame displayGame) {
            // The redraw is posted to the main thread handler so the adapter is touched there; the
            // DisplayGame argument is not used.
            MainThreadHandler.getInstance().post(GameDownloadListener.this::notifyAdapter);
        }

        private void notifyAdapter() {
            // Guards against calls before initView has created the adapter.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private class ServerSelectListener implements SelectServerAdapter.OnServerSelectedListener {
        @Override
        public void onServerSelected(@NonNull String locationKey, @NonNull String pkg) {
            // Looks the game up again by the package the dialog reports instead of using
            // selectedGame.
            SpaceGameInfo itemInfo = SpaceGameHelper.getSpaceGameInfoByPackage(pkg);
            if (itemInfo == null || itemInfo.getGameIconInfo() == null) {
                SpaceDialogHelper.logDebug("space games page accel error: server location chose game info null");
                return;
            }
            GameIconInfo choseGame = itemInfo.getGameIconInfo();
            Map<String, GameServerLocation> locationMap = choseGame.getGameServerLocationMap();
            // A null map stops with a log. A key that is missing from the map yields a null
            // location, which is still stored and applied.
            if (locationMap == null) {
                SpaceDialogHelper.logDebug("space games page accel error: server location map null");
                return;
            }
            GameServerLocation location = locationMap.get(locationKey);
            choseGame.setGameServerLocation(location);
            AccelLocationCache.applyGameServerLocation(choseGame, location);
            // Acceleration starts at once with the dialog suppressed, since a server was just
            // picked.
            AccelController.onGameItemClicked(ActivitySpaceGames.this, choseGame, "game_list_space"
                    , false, null, info -> onForeignBoost(info));
            refreshList();
        }

        /**
         * Same flow as onSpaceBoost: queue the server dialog, then start login.
         */
        private void onForeignBoost(AccelGameInfo info) {
            scheduleAccel(SOURCE_ACCEL_REQUEST);
            LoginNavigator.loginWithAccount(ActivitySpaceGames.this
                    , info.isForeign() ? "space_boost_abroad" : "space_boost_nation");
        }
    }

    public class GameDataListener implements DataChangeNotifier.DataChangeObserver {

        /**
         * Ends any refresh early: redraws, clears the flag, closes the loading dialog and cancels
         * the timeout, whether or not a refresh was running.
         */
        @Override
        public void onDataChanged() {
            refreshList();
            refreshing = false;
            LoadingDialog.release();
            TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_SPACE_GAMES_REFRESH);
        }
    }

    private class RetryListener implements GameIconInfoManager.GameListObserver {

        @Override
        public void onListChanged() {
            // Unlike GameDataListener, it first rebuilds the valid-game set, because the game list
            // itself changed.
            SpaceGameHelper.initValidGames("accel game retry");
            refreshList();
            refreshing = false;
            LoadingDialog.release();
            TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_SPACE_GAMES_REFRESH);
        }

        @Override
        public void onRefreshed() {

        }

        @Override
        public void onGameRemoved(@NonNull GameIconInfo info) {

        }
    }

    // Marks the source values accepted by scheduleAccel
    public @interface PageSource {
    }
}
