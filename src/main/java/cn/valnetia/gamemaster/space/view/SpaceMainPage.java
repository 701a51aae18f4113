/*
 * Hosts the space acceleration home page: it inflates its layout, shows the introduction text,
 * proclamation, plugin panel and the list of space games, and swaps to an empty state when no game
 * has icon info. Clicks from the game list arrive through actionListener, which records the
 * selected game so that the accel, VPN and server-selection listeners and the deferred login job
 * can act on it later. Six listeners registered with singletons at construction feed refreshes
 * back into the page until release unregisters them. Plugin downloads pass Wi-Fi and
 * in-acceleration confirmation dialogs before they start. setActivity must supply the host
 * Activity before dialogs, navigation or game actions can work.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import accel.AccelManager;
import app.vpn.VpnCloseObserverManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.DataChangeNotifier;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameCancelDownloadState;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameInstallState;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameRemoveDownloadState;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadTask;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginInstallState;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.SpacePluginManager;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.hook.SpaceHookTrans;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;
import cn.valnetia.gamemaster.ui.accel.progress.AccelEventAdapter;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.StringUtils2;

import java.util.List;
import java.util.Map;

/**
 * 空间加速 - 内容页
 */
public class SpaceMainPage extends ConstraintLayout {

    /**
     * Tag put into the debug log line written when acceleration stops.
     */
    private static final String pageTag = "MainPage";

    public static final int TODO_ACCEL = 1;
    private View rootView;
    private TextView introduceView;
    private SpacePlugInView pluginView;
    private View pluginViewBg;
    private SpacePluginEntryView pluginEntryView;
    private SpaceProclamationView proclamationView;
    private SpaceGameListView gameListView;
    private View emptyContainer;
    private TextView addGameView;


    /**
     * Held in fields so that release removes the same instances that were registered.
     */
    private final SpaceMainPage.AccelStateListener accelDetailListener = new SpaceMainPage.AccelStateListener();
    private final SpaceMainPage.AccelProgressListener progressListener = new SpaceMainPage.AccelProgressListener();
    private final SpaceMainPage.VpnStateListener vpnStateListener = new SpaceMainPage.VpnStateListener();
    private final SpaceMainPage.ServerSelectListener serverSelectListener = new SpaceMainPage.ServerSelectListener();
    private final SpaceMainPage.PluginCallback pluginCallback = new SpaceMainPage.PluginCallback();
    private final GameInstallCallback gameInstallCallback = new GameInstallCallback();
    private final GameStateCallback gameStateCallback = new GameStateCallback();

    /**
     * Jobs waiting for the page to resume, keyed by job type. Putting the same key again replaces
     * the earlier job, so at most one deferred acceleration is pending at a time.
     */
    @NonNull
    private final SparseArray<Runnable> todoJobs = new SparseArray<>();

    /**
     * 记录点击时的游戏图标信息
     */
    @Nullable
    private GameIconInfo selectedGameIcon;

    /**
     * Written together with selectedGameIcon in onAction.
     */
    @Nullable
    private SpaceGameInfo selectedGame;

    /**
     * Activity主界面
     */
    @Nullable
    private Activity activity;

    public SpaceMainPage(@NonNull Context context) {
        this(context, null);
    }

    public SpaceMainPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceMainPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Registered at construction. The owner must call release to drop these
        // singletons' references to this view.
        registerObservers();
    }

    /**
     * Public so the owner can re-register after release. Calling it twice without release in
     * between passes the same listener instances again; whether that duplicates them depends on
     * each notifier.
     */
    public void registerObservers() {
        AccelStateNotifier.getInstance().registerObserver(accelDetailListener);
        AccelProgressController2.getInstance().registerObserver(progressListener);
        VpnCloseObserverManager.getInstance().registerObserver(vpnStateListener);
        SpacePluginInstallState.SpacePluginInstallNotifier.getInstance().registerObserver(pluginCallback);
        SpaceGameInstallState.InstallStateObservers.getInstance().registerObserver(gameInstallCallback);
        DataChangeNotifier.getInstance().registerObserver(gameStateCallback);
    }

    /**
     * Mirrors registerObservers one to one. serverSelectListener is not in either list because it
     * is handed to dialogs per call rather than registered with a singleton.
     */
    public void release() {
        AccelStateNotifier.getInstance().unregisterObserver(accelDetailListener);
        AccelProgressController2.getInstance().unregisterObserver(progressListener);
        VpnCloseObserverManager.getInstance().unregisterObserver(vpnStateListener);
        SpacePluginInstallState.SpacePluginInstallNotifier.getInstance().unregisterObserver(pluginCallback);
        SpaceGameInstallState.InstallStateObservers.getInstance().unregisterObserver(gameInstallCallback);
        DataChangeNotifier.getInstance().unregisterObserver(gameStateCallback);
    }

    public class AccelStateListener implements AccelStateNotifier.AccelStateObserver {

        /**
         * Does nothing once the host Activity is destroyed or not yet set, so a late acceleration
         * event cannot start a screen from a dead Activity.
         */
        public void openGameDetail(String gameUid, boolean isAutoStartGame) {

            if (ViewUtil.isActivityDestroyed(activity)) {
                return;
            }

            ActivityGameDetails.startGameDetailsWithFlag(activity, gameUid, "game_detail_space", isAutoStartGame);
        }

        @Override
        public void onAccelStart(Activity mainActivity, @NonNull AccelGameInfo accelGame) {
            // Only space acceleration concerns this page; ordinary game acceleration is ignored
            // here.
            if (!accelGame.isSpaceAccel()) {
                return;
            }

            // The detail jump happens only when the start came from the main Activity. Any other
            // starter leaves the selected game unreported.
            if (mainActivity instanceof ActivityMain) {
                onAccelStateChanged(true);
            }
        }

        @Override
        public void onAccelReady() {
            // Passing false skips the detail page and only reports the start for the selected
            // game.
            onAccelStateChanged(false);
        }

        @Override
        public void onAccelStop() {
            stopAccel();
        }

        public void onAccelStateChanged(boolean isSpaceGame) {
            // Without a game chosen on this page, for example when acceleration was started
            // elsewhere, there is nothing to report or open.
            if (selectedGameIcon == null) {
                return;
            }

            //加速中则跳转到游戏详情页
            if (isSpaceGame && AccelManager.getInstance().shouldShowDetails()) {
                // The true flag asks the detail page to launch the game automatically.
                openGameDetail(selectedGameIcon.getGameUid(), true);
            }

            MainPresenter.reportAccelStart(selectedGameIcon);
        }

        public void stopAccel() {
            // Logged at debug level with the page tag so stop events from this page can be told
            // apart in the log.
            DalvolinLog.debug("DalvolinAcc", String.format("[%s] - stop accel", pageTag));
            refreshGameList();
        }
    }

    private class AccelProgressListener extends AccelEventAdapter {

        @Override
        public void onFinish() {
            // Reloads the game list when the acceleration progress finishes, so the buttons
            // reflect the new state.
            refreshGameList();
        }

        @Override
        public int getPriority() {
            return 1000;
        }
    }

    private class VpnStateListener implements VpnCloseObserverManager.VpnCloseObserver {

        /**
         * The accelerating game is reset before any early return, so its state is cleared even
         * when the user stopped acceleration on purpose.
         */
        @Override
        public void onVpnClosed(int reason) {
            // 更新游戏加速状态
            SpaceGameInfo spaceGame = SpaceGameHelper.getAcceleratingGame();
            if (spaceGame != null) {
                // Marks the game as no longer accelerating and stamps the stop time, then cancels
                // its pending hook task by package name.
                spaceGame.setAccel(false, true);
                spaceGame.setLastAccelTime(System.currentTimeMillis());
                SpaceHookTrans.cancelMissedDictTask(spaceGame.getPackageName());
            }

            //用户主动取消加速不提示
            if (ServiceProtocol.VpnState.STOP_ACCEL.ordinal() == reason) {
                return;
            }
            if (selectedGameIcon == null) {
                return;
            }

            // Only a revoked VPN stops the effect query for the selected game and shows a toast.
            // Other reasons end silently.
            if (ServiceProtocol.VpnState.VPN_REVOKE.ordinal() == reason) {//被其他原因关闭
                AccelEffectManager.getInstance().stopQuery(selectedGameIcon);
                ToastUtil.showStringResToast(R.string.toast_vpn_revoke);
            }
        }
    }

    private class ServerSelectListener implements SelectServerAdapter.OnServerSelectedListener {

        /**
         * Called back when the click handler needs the user to log in first. It queues the
         * acceleration so onPageResume can retry it, then opens login with a source tag that
         * depends on whether the game is foreign.
         */
        private void boostGame(AccelGameInfo accelGameInfo) {
            setTodoJob(TODO_ACCEL);
            LoginNavigator.loginWithAccount(activity, accelGameInfo.isForeign() ? "space_boost_abroad" : "space_boost_nation");
        }

        @Override
        public void onServerSelected(@NonNull String serverKey, @NonNull String packageName) {
            // Resolves the game again by package name rather than trusting selectedGameIcon,
            // because the dialog reports only the chosen key and package.
            SpaceGameInfo spaceGameInfo = SpaceGameHelper.getSpaceGameInfoByPackage(packageName);
            if (spaceGameInfo == null || spaceGameInfo.getGameIconInfo() == null) {
                SpaceDialogHelper.logDebug("space main page accel error: server location chose info null");
                return;
            }
            GameIconInfo iconInfo = spaceGameInfo.getGameIconInfo();
            Map<String, GameServerLocation> allLocationMap = iconInfo.getGameServerLocationMap();

            if (allLocationMap == null) {
                SpaceDialogHelper.logDebug("space main page accel error: server location map null");
                return;
            }
            // A serverKey absent from the map yields null, and that null is passed on to both
            // calls below.
            GameServerLocation gameServerLocation = allLocationMap.get(serverKey);

            iconInfo.setGameServerLocation(gameServerLocation);
            // 记录所选的服务器名称、机房
            AccelLocationCache.applyGameServerLocation(iconInfo, gameServerLocation);
            // needChooseServer is false here because the user has just picked a server.
            // refreshPage then redraws the list with the new location.
            AccelController.onGameItemClicked(activity, iconInfo, "home_page_space", false,
                    null, AccelGameInfo -> boostGame(AccelGameInfo));
            refreshPage();
        }
    }

    private class PluginCallback implements SpacePluginInstallState.InstallObserver {

        private void refreshPluginList() {
            SpaceDialogHelper.logDebug("SpacePluginCallBack, refresh space plugin list");
            refreshPluginView();
        }

        @Override
        public void onFinished() {
            // Posted through MainThreadHandler so refreshPluginView touches views on the main
            // thread.
            MainThreadHandler.getInstance().post(() -> refreshPluginList());
        }
    }

    private class GameInstallCallback implements SpaceGameInstallState.InstallStateObserver {

        private void refreshGameListCallback() {
            SpaceDialogHelper.logDebug("SpaceGameInstallCallback, refresh space game list");
            refreshGameList();
        }

        @Override
        public void onGameUpdated(DisplayGame displayGame) {
            // Also posted to the main thread. The DisplayGame argument is ignored and the whole
            // list is rebuilt.
            MainThreadHandler.getInstance().post(() -> refreshGameListCallback());
        }
    }

    public class GameStateCallback implements DataChangeNotifier.DataChangeObserver {
        @Override
        public void onDataChanged() {
            // Calls refreshGameList directly, without posting.
            refreshGameList();
        }
    }

    /**
     * 游戏列表按钮的回调
     */
    private final SpaceActionButton.ActionListener actionListener = new SpaceActionButton.ActionListener() {

        private void boost(Activity activity, AccelGameInfo accelGame) {
            setTodoJob(TODO_ACCEL);
            LoginNavigator.loginWithAccount(activity, accelGame.isForeign() ? "space_boost_abroad" : "space_boost_nation");
        }

        /**
         * 处理开始加速和选择服务器的操作
         */
        @Override
        public void onAction(String action, @Nullable SpaceGameInfo spaceGame) {
            selectedGame = spaceGame;
            selectedGameIcon = spaceGame == null ? null : spaceGame.getGameIconInfo();

            if ("start_accel".equals(action)) {//开始加速
                if (selectedGameIcon == null) {
                    ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
                    SpaceDialogHelper.logDebug("space main page accel error:null game");
                    return;
                }

                // The picker is shown only when there is a real choice. The game must have more
                // than one server name, and either no server cached for its package or a current
                // location marked auto. For example, three servers and nothing cached gives true.
                // A cached non-auto location gives false. A single server gives false whatever is
                // cached.
                boolean needChooseServer = (!AccelLocationCache.hasServerName(selectedGameIcon.getPackageName())
                        || selectedGameIcon.getGameServerLocation() != null && selectedGameIcon.getGameServerLocation().isAuto())
                        && selectedGameIcon.getGameServerNameList() != null && selectedGameIcon.getGameServerNameList().size() > 1;

                AccelController.onGameItemClicked(activity, selectedGameIcon, "home_page_space", needChooseServer,
                        serverSelectListener, AccelGameInfo -> boost(activity, AccelGameInfo));
            } else if ("server_location".equals(action)) {//选择服务器
                // A null selectedGameIcon is accepted here; onServerLocationClick logs it and
                // returns.
                onServerLocationClick(selectedGameIcon);
            }
        }

        @Override
        public void onDetailRequested(@Nullable SpaceGameInfo spaceGameInfo) {
            // Rebuilds the valid game set before the list is redrawn. The hook task is then
            // cancelled by package, or with null when no game was passed.
            SpaceGameHelper.initValidGames("on game delete");
            refreshGameList();
            SpaceHookTrans.cancelMissedDictTask(spaceGameInfo == null ? null : spaceGameInfo.getPackageName());
        }

        @Override
        public void onGameRemoved(@Nullable SpaceGameInfo game) {
            //取消下载
            if (game == null || game.getDisplayGame() == null || activity == null) {
                return;
            }

            DisplayGame displayGame = game.getDisplayGame();
            SpaceGameInfo.SpaceGameStatus status = displayGame.getSpaceGameStatus();
            SpaceDialogHelper.logDebug("onDownloadCancel status=" + status);

            // Games still queued for download or update are removed outright. Any other status
            // goes through the cancel-download state.
            if (status == SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD || status == SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE) {
                displayGame.setSpaceGameState(new SpaceGameRemoveDownloadState(), activity.getApplicationContext());
            } else {
                displayGame.setSpaceGameState(new SpaceGameCancelDownloadState(), activity.getApplicationContext());
            }

            // Rebuilding the valid game set first keeps the redrawn list from showing the
            // cancelled game.
            SpaceGameHelper.initValidGames("on game cancel download");
            refreshGameList();
        }

        @Override
        public void onButtonStateChanged(@SpaceActionButton.ButtonState String state) {
            // Only a successful import changes the set of valid games. Every other state change
            // just redraws the list.
            if (StringUtils2.isEqual(state, "import_success")) {
                SpaceGameHelper.initValidGames("import_game_success_main_page");
            }

            refreshGameList();
        }
    };

    private void onAccelDownloadConfirmed(List<SpacePluginDownloadTask> downloadingList, boolean checkWifi, DialogInterface dialog, int which) {
        // Confirming clears only the acceleration check. checkWifi is passed through unchanged and
        // is evaluated again on the retry.
        dialog.dismiss();
        startDownloadOrAccel(downloadingList, checkWifi, false);
    }

    private static void dismissAccelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Asks whether to download plugins while a game is accelerating. Cancel just dismisses, so
     * nothing is downloaded.
     */
    private void showAccelDownloadDialog(@NonNull Activity activity, @NonNull List<SpacePluginDownloadTask> downloadingList, boolean checkWifi) {
        CommonDialog alert = new StyledDialog(activity);
        Resources res = activity.getResources();
        alert.setTitle(res.getString(R.string.dialog_download_when_accelerating_title));
        alert.setMessage(res.getString(R.string.dialog_download_when_accelerating_message));
        alert.setPositiveButton(res.getString(R.string.btn_download_positive), (dialog, which) -> onAccelDownloadConfirmed(downloadingList, checkWifi, dialog, which));
        alert.setNegativeButton(res.getString(R.string.cancel), SpaceMainPage::dismissAccelDialog);
        alert.show();
    }

    /**
     * Continuing clears the Wi-Fi check but keeps checkAccelerating, so the acceleration prompt
     * can still follow.
     */
    private void onWifiDownloadConfirmed(List<SpacePluginDownloadTask> downloadingList, boolean checkAccelerating, DialogInterface dialog, int which) {
        dialog.dismiss();
        startDownloadOrAccel(downloadingList, false, checkAccelerating);
    }

    private static void dismissWifiDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showWifiDownloadDialog(@NonNull Activity activity, @NonNull List<SpacePluginDownloadTask> downloadingList, boolean checkAccelerating) {
        MainContentDialog dialog = new MainContentDialog(activity);
        Resources res = activity.getResources();
        dialog.setMessage(res.getString(R.string.space_game_download_wifi_remind_dialog_content));
        dialog.setPositiveButton(res.getString(R.string.text_continue), (dialog1, which) -> onWifiDownloadConfirmed(downloadingList, checkAccelerating, dialog1, which));
        dialog.setNegativeButton(res.getString(R.string.cancel), SpaceMainPage::dismissWifiDialog);
        dialog.show();
    }

    /**
     * Runs the two gates in a fixed order, and each dialog re-enters this method with its own flag
     * cleared. For example, on mobile data while a game accelerates, (true, true) shows the Wi-Fi
     * dialog. Continue gives (false, true), which shows the acceleration dialog. Confirm gives
     * (false, false), which starts the downloads. An empty list, or an Activity that is gone, ends
     * the chain silently.
     */
    private void startDownloadOrAccel(@NonNull List<SpacePluginDownloadTask> downloadingList, boolean checkWifi, boolean checkAccelerating) {
        if (downloadingList.isEmpty() || UiUtils.isActivityGone(activity)) {
            return;
        }
        // Wi-Fi is checked before acceleration, so on mobile data the user sees the data prompt
        // first.
        if (!NetworkMonitor.getInstance().isWifi() && checkWifi) {
            showWifiDownloadDialog(activity, downloadingList, checkAccelerating);
            return;
        }
        if (AccelController.isAnyAccelerating() && checkAccelerating) {
            showAccelDownloadDialog(activity, downloadingList, checkWifi);
            return;
        }
        // Reached only when no gate applied or every gate was confirmed.
        startDownloads(downloadingList);
    }

    /**
     * 刷新首页展示
     */
    private void refreshPage() {
        // The pending plugin check runs last, so any dialogs it opens appear over an already
        // refreshed page.
        refreshIntroduce();
        proclamationView.showProclamation();
        refreshGameList();
        checkPendingAccel();
    }

    private void initView(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot set to true, so rootView is this layout itself. That is why
        // later lookups can use findViewById on this view directly.
        rootView = inflater.inflate(R.layout.layout_space_main_page, this, true);
        introduceView = rootView.findViewById(R.id.tv_space_introduce);
        pluginEntryView = rootView.findViewById(R.id.space_plugin_entry_view);
        pluginEntryView.setActionBtnClick(this::onPluginEntryClick);
        pluginView = rootView.findViewById(R.id.space_plugin_view);
        pluginViewBg = rootView.findViewById(R.id.space_plugin_view_bg);
        // The plugin panel reports its own hiding so the dimmed background behind it follows its
        // visibility.
        pluginView.setHideListener(this::setPluginViewBgVisible);
        proclamationView = findViewById(R.id.space_proclamation_view);
        gameListView = findViewById(R.id.space_game_list_view);

        emptyContainer = findViewById(R.id.space_main_empty_container);
        addGameView = findViewById(R.id.space_main_add_game);
        addGameView.setOnClickListener(this::onAddGameClick);
    }

    /**
     * 加速插件文字区点击
     *
     * @param view View
     */
    private void onPluginEntryClick(@SuppressWarnings("unused") View view) {
        accelAllGames();
    }

    private void setPluginViewBgVisible(boolean isVisible) {
        if (pluginViewBg != null) {
            pluginViewBg.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    private void onAddGameClick(@SuppressWarnings("unused") View view) {
        // Opens the space game picker from the empty-state button, using the Activity given to
        // setActivity.
        UiUtils.launchActivity(activity, ActivitySpaceGames.class);
    }

    /**
     * 显示插件视图并下载插件
     */
    public void accelAllGames() {
        // Shows the panel and its background before the download gates run, so they stay visible
        // even if the download is declined or the list is empty.
        pluginView.setVisibility(VISIBLE);
        pluginViewBg.setVisibility(VISIBLE);
        startDownloadOrAccel(SpacePluginManager.getInstance().getDownloadablePlugins(), true, true);
    }

    private void startDownloads(@NonNull List<SpacePluginDownloadTask> downloadingList) {
        for (SpacePluginDownloadTask downloadingTask : downloadingList) {
            // Starts each task one by one in list order, against the current Activity.
            DownloadHelper.setPluginDownloadEvent(activity, downloadingTask);
        }
    }

    /**
     * 标记就绪时执行插件下载并重置标记
     */
    private void checkPendingAccel() {
        SpacePluginManager manager = SpacePluginManager.getInstance();
        // The ready flag is consumed once. It is cleared right after starting, so the next
        // refreshPage does not pop the plugin panel again.
        if (manager.isReady()) {
            accelAllGames();
            manager.setReady(false);
        }
    }

    /**
     * Current page 1 marks this page as shown and 0 as hidden. The visited flag is written only
     * the first time the page is shown.
     */
    public void setPageShown(boolean isShown) {
        if (isShown) {
            SensorsStatistic.trackPageShow("home_page_space");
            setVisibility(VISIBLE);
            refreshPage();
            if (!AppSettings.getInstance().isSpacePageVisited()) {
                AppSettings.getInstance().setSpacePageVisited();
            }
            AppSettings.getInstance().setCurrentPage(1);
        } else {
            setVisibility(GONE);
            AppSettings.getInstance().setCurrentPage(0);
        }
    }

    private void refreshIntroduce() {
        // When the introduction may not be shown, the view is hidden and no text is built.
        if (!SpaceDialogHelper.canShowIntroduce()) {
            introduceView.setVisibility(GONE);
            return;
        }
        introduceView.setVisibility(VISIBLE);
        Resources res = AppMain.getContext().getResources();
        // Inserts the button text into the introduction template, then locates that text to colour
        // it and make it clickable. The spans cover the first place where the button text appears
        // in the formatted string.
        String source = String.format(
                res.getString(R.string.space_introduce_content),
                res.getString(R.string.space_introduce_btn)
        );

        SpannableString spannable = new SpannableString(source);
        int startIndex = source.indexOf(res.getString(R.string.space_introduce_btn));
        int endIndex = startIndex + res.getString(R.string.space_introduce_btn).length();
        int color = res.getColor(R.color.color_00D176);
        spannable.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SpaceDialogHelper.openIntroduceWebPage(activity);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Sets only the colour and does not call the superclass, so the link keeps the
                // green colour and gets no default underline.
                ds.setColor(color);
            }
        };
        spannable.setSpan(clickableSpan, startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        introduceView.setText(spannable);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span would
        // not respond.
        introduceView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 刷新加速插件信息
     */
    public void refreshPluginView() {
        // A null check guards against calls made before pluginView has been looked up.
        if (pluginView == null) {
            return;
        }
        pluginView.refreshList();
    }

    private void refreshGameList() {
        // Only games that have icon info are shown. An empty result switches the page to the
        // add-game empty state.
        List<SpaceGameInfo> list = SpaceGameHelper.filterWithIconInfo(SpaceGameHelper.getAllGames());
        boolean hasGame = !list.isEmpty();
        // Logged through logInfoIf with a false flag.
        SpaceDialogHelper.logInfoIf(String.format("main page show, has games:%s, %s", hasGame, list), false);
        if (hasGame) {
            gameListView.setVisibility(VISIBLE);
            gameListView.setGames(list);
            emptyContainer.setVisibility(GONE);
        } else {
            gameListView.setVisibility(GONE);
            emptyContainer.setVisibility(VISIBLE);
        }
    }

    public void onPageResume() {
        // Does nothing unless the space page is currently displayed. Deferred jobs run before the
        // refresh, so an acceleration queued before login is retried first.
        if (SpaceDialogHelper.isSpacePageDisplayed()) {
            runTodoJobs();
            refreshPage();
            // The page-show event is tracked only while this view is visible.
            if (getVisibility() == VISIBLE) {
                SensorsStatistic.trackEventWhenReady("app_page_show", "page_name", "home_page_space");
            }
        }
    }

    /**
     * Must be called before game actions, dialogs or navigation. It also wires the proclamation
     * view and gives the game list actionListener, which is its only route for click callbacks.
     */
    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
        proclamationView.setActivity(activity);
        gameListView.setCallbacks(activity, actionListener);
    }

    /**
     * A bare annotation with no members, used only to mark job-type parameters.
     */
    public @interface TodoJobType {
    }

    public void setTodoJob(@TodoJobType int job) {
        switch (job) {
            case TODO_ACCEL:
                todoJobs.put(TODO_ACCEL, this::startAccelFromTodo);
                break;
        }
    }

    private void startAccelFromTodo() {
        // Runs on resume after the login prompt. If the user is still logged out, or no game is
        // selected, the job is dropped, because runTodoJobs clears it anyway.
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        if (selectedGameIcon == null) {
            return;
        }
        GameIconInfo gameIconInfo = selectedGameIcon;

        // Same server-choice rule as in onAction: more than one server, and either no cached
        // server or an auto location.
        boolean needChooseServer = (!AccelLocationCache.hasServerName(selectedGameIcon.getPackageName())
                || gameIconInfo.getGameServerLocation() != null && gameIconInfo.getGameServerLocation().isAuto())
                && gameIconInfo.getGameServerNameList() != null && gameIconInfo.getGameServerNameList().size() > 1;
        // The login callback is null here, so this retry cannot queue another deferred job and
        // loop.
        AccelController.onGameItemClicked(activity, gameIconInfo, "home_page_space", needChooseServer,
                serverSelectListener, null);
    }

    public void onServerLocationClick(@Nullable GameIconInfo gameIconInfo) {
        SpaceDialogHelper.logDebug(String.format("main page click server :%s", gameIconInfo));
        if (gameIconInfo == null) {
            return;
        }

        String serverName = "";
        // The current server name is taken from the cache only when one is stored for the package.
        // Otherwise an empty string is shown as the current choice.
        if (AccelLocationCache.hasServerName(gameIconInfo.getPackageName())) {
            serverName = AccelLocationCache.getGameLocationName(gameIconInfo);
        }
        AccelController.showServerSelectDialog(activity, gameIconInfo.getPackageName(), StringUtils2.nullToEmpty(serverName), gameIconInfo.getGameServerLocationMap(),
                serverSelectListener);
    }

    /**
     * Each queued job runs once in key order, and then the whole queue is emptied.
     */
    public void runTodoJobs() {
        for (int i = 0; i < todoJobs.size(); i++) {
            Runnable job = todoJobs.valueAt(i);
            if (job != null) {
                job.run();
            }
        }
        todoJobs.clear();
    }
}
