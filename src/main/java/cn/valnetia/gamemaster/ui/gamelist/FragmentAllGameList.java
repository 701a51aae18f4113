/*
 * Hosts a three-page tabbed game list. It first inflates a loading layout, then a delayed task
 * either replays the shared list manager's finished download state or starts a request. On
 * success, network loss or server error, it builds the pager and advances the view flipper.
 * Results arrive through a static callback that holds only a weak reference, and the `destroyed`
 * flag guards it. Visibility and lifecycle hooks consume pending notification extras and pending
 * launches, pair analytics page start and end calls, and drive the red dot for page 2 on both the
 * tab and the activity. onDestroy cancels the delayed task and resets the manager.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.launch.ExtraLaunchHelper;
import cn.valnetia.gamemaster.launch.GameLaunchHelper;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.ShortcutDispatcher;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.FragmentMain;
import cn.valnetia.gamemaster.ui.snackbarutils.SnackBarUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PagerTab;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 游戏列表
 */
public class FragmentAllGameList extends Fragment implements View.OnClickListener{

    /**
     * Once true, a recreated view builds the pager at once instead of posting the load task again.
     */
    protected boolean dataLoaded = false;
    /**
     * Set in onDestroy; the load callbacks check it before touching the view, so late results are
     * dropped.
     */
    private boolean destroyed;
    private boolean resumed;

    private View rootView;
    private ViewPager viewPager;

    /**
     * Assigned only by a successful load; onDestroy resets it and sets it to null.
     */
    @Nullable
    private DisplayGameListManager displayGameListManager;
    /**
     * Kept so onDestroy can remove it from the main handler if it has not run yet.
     */
    private Runnable loadTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout holds the pager tab, pager, search button and view flipper that
        // initViewPager looks up later.
        rootView = inflater.inflate(R.layout.fragment_gamelist_loading_ui, container, false);
        destroyed = false;
        // First load waits 1000 ms on the main handler; if data is already loaded, the pager is
        // built right away.
        loadTask = createLoadTask();
        if(!dataLoaded)
            MainThreadHandler.getInstance().postDelayed(loadTask, 1000);
        else
            initViewPager();
        // Registers this instance with GameListHelper; onDestroy clears that registration.
        GameListHelper.setAllGameList(this);
        return rootView;
    }

    private Runnable createLoadTask(){
        return new Runnable() {
            @Override
            public void run() {
                // The application context is handed to the callback so it never holds the
                // activity.
                Context context = FragmentAllGameList.this.getContext().getApplicationContext();
                LoadCallback callback = new LoadCallback(context, FragmentAllGameList.this);
                DisplayGameListManager gameList = DisplayGameListManager.getInstance();
                // Replaces any earlier listener, so only the newest callback receives results.
                gameList.setListener(callback);
                DisplayGameListManager.DownloadState state = gameList.getDownloadState();
                Log.d("DalvolinGame", "FragmentAllGameList downloadState " + state);
                // Finished states are replayed through notifyDownloadState so the callback fires
                // again. NO_REQUEST starts a request. Any other state does nothing here and waits
                // for the listener.
                switch (state){
                    case SUCCESS:
                    case NETWORK_ERROR:
                    case SERVICE_ERROR:
                        gameList.notifyDownloadState();
                        break;
                    case NO_REQUEST:
                        gameList.requestGameList(context);
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Static, with a weak reference, so the manager holding this listener does not keep the
     * fragment alive.
     */
    private static class LoadCallback extends DisplayGameListManager.DisplayGameListener{

        private Context appContext;
        private WeakReference<FragmentAllGameList> listRef;

        private LoadCallback(Context context, FragmentAllGameList list){
            this.appContext = context;
            listRef = new WeakReference<>(list);
        }

        @Override
        protected void onLoaded(@NonNull DisplayGameListManager gameList) {
            FragmentAllGameList list = listRef.get();
            // Runs before the liveness check, so local games are refreshed even when the fragment
            // is already gone.
            gameList.refreshLocalGames(appContext);
            if (list == null || list.destroyed)
                return;
            // Stored so onDestroy can reset this manager.
            list.displayGameListManager = gameList;
            list.initViewPager();
            list.dataLoaded = true;
            ((ActivityMain)list.getActivity()).setLoading(false);
        }

        @Override
        protected void onUnloaded(@NonNull DisplayGameListManager gameList) {
            FragmentAllGameList list = listRef.get();
            if (list == null || list.destroyed)
                return;
            // The pager is still built without data, so the UI leaves the loading screen.
            list.initViewPager();
            // The toast is shown only while this fragment is the visible tab.
            if (list.getUserVisibleHint()) {
                UiUtils.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u540e\u4e0b\u62c9\u9875\u9762\u91cd\u8bd5");
            }
            list.dataLoaded = true;
            ((ActivityMain)list.getActivity()).setLoading(false);
        }

        @Override
        protected void onLoadError(@NonNull DisplayGameListManager gameList, int errorCode) {
            FragmentAllGameList list = listRef.get();
            if (list == null || list.destroyed)
                return;
            list.initViewPager();
            if (list.getUserVisibleHint()) {
                // The server's error code is formatted into the message with %d.
                UiUtils.showToast(String.format("\u670d\u52a1\u5668\u5f02\u5e38(%d)\uff0c\u8bf7\u7a0d\u540e\u4e0b\u62c9\u9875\u9762\u91cd\u8bd5", errorCode));
            }
            list.dataLoaded = true;
            ((ActivityMain)list.getActivity()).setLoading(false);
        }
    }

    /**
     * Runs from the load callbacks, or when a view is recreated after loading, and installs a
     * new adapter each time. With 3 pages, an
     * offscreen limit of 2 keeps every page alive.
     */
    private void initViewPager() {

        // Both views come from the current rootView, so a recreated view gets its own pager.
        PagerTab tab = (PagerTab) rootView.findViewById(R.id.pager_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_games);
        viewPager.setAdapter(new TabPagerAdapter(getActivity(), getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(2);
        tab.setViewPager(viewPager);
        // Every scroll callback tells the page-2 fragment, if it exists, to hide.
        tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FragmentMyGameList myGameList = (FragmentMyGameList) GameListHelper.findFragment(2);
                if (myGameList != null){
                    myGameList.onHide();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rootView.findViewById(R.id.bt_search).setOnClickListener(this);

        // Runs after the adapter is set, since page selection needs a page count.
        selectInitialPage();

        ((ViewFlipper)rootView.findViewById(R.id.view_flipper_custom)).showNext();
    }

    /**
     * 处理用户可见性
     */
    public void handleUserVisibility(boolean isVisibleToUser){
        // The seen flag is read before any change below.
        boolean userHasSeenMyGame = ConfigManager.getInstance().isUserHasSeenMyGame();
        boolean hasInstallingGame = DisplayGameListManager.getInstance().hasInstallingGame();
        // && binds tighter than ||: the dot is cleared when this fragment and page 2 are both
        // visible, or when nothing is installing. Example: hint true, page 2 hidden and a game
        // installing take the else branch, which shows the dot if the user has not seen it yet.
        if (getUserVisibleHint() && isVisibleToUser || !hasInstallingGame){
            setRedPointVisible(false);
            // The seen flag is set only when the game map has entries.
            if (!DisplayGameListManager.getInstance().isGameMapEmpty()){
                ConfigManager.getInstance().setUserHasSeenMyGame(true);
            }
        } else {
            if (!userHasSeenMyGame && !isVisibleToUser){
                setRedPointVisible(true);
            }
        }
    }

    /**
     * 验证待验证的可见性是否符合逻辑
     */
    public void checkPendingVisibility(){
        // If this fragment is hidden, or page 2 exists but is not visible, the seen flag is reset
        // and the dot is shown.
        FragmentMyGameList fragmentMyGameList = (FragmentMyGameList) GameListHelper.getFragment(2);
        if (!getUserVisibleHint() || (fragmentMyGameList != null && !fragmentMyGameList.isVisibleToUser())){
            ConfigManager.getInstance().setUserHasSeenMyGame(false);
            setRedPointVisible(true);
        }
    }

    /**
     * Does nothing before a view exists; otherwise updates both the tab dot and the dot on
     * ActivityMain.
     */
    public void setRedPointVisible(boolean isVisible){
        View rootView = this.rootView;
        if (rootView == null){
            return;
        }
        View redPoint = this.rootView.findViewById(R.id.tab_my_game_red_point);
        if (redPoint != null) {
            redPoint.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityMain) {
            ((ActivityMain)activity).setMyGameRedPointVisible(isVisible);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                FragmentActivity activity = getActivity();
                // getActivity returns null once the fragment is detached.
                if (activity == null) return;
                Statistic.reportEvent(activity, Statistic.Event.GAME_LIST_SEARCH_CLICK);
                UiUtils.startActivity(activity, ActivitySearchGame.class);
                break;
        }
    }

    public void setCurrentPage(int index){
        // Jumps without animation and relies on initViewPager having set viewPager.
        viewPager.setCurrentItem(index, false);
    }

    private void selectInitialPage() {
        if (viewPager == null) {
            return;
        }

        // Page 2 is chosen when the display list has entries, page 1 otherwise.
        if (!DisplayGameListManager.getInstance().getDisplayList().isEmpty()) {
            viewPager.setCurrentItem(2, false);
        } else {
            viewPager.setCurrentItem(1, false);
        }
    }

    public void scrollToPage(int position){
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Out-of-range indices are ignored: with 3 pages, 3 does nothing and 2 scrolls with
        // animation.
        if (position < 0 || position >= count) {
            return;
        }
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        ConfigManager configManager = ConfigManager.getInstance();
        // The download-failure toast is shown once, then the flag is cleared.
        if (configManager.isHasGameDownloadFailed()) {
            UiUtils.showToast(UiUtils.getStringInLocale(getContext(), R.string.upgrade_fail_dialog_content_exception_single));
            configManager.setHasGameDownloadFailed(false);
        }

        // A pending extra takes priority over a pending launch.
        if (GameListHelper.hasPendingExtra()) {
            handleNotificationExtra();
        } else if (ExtraLaunchHelper.hasPendingLaunch) {
            FragmentActivity activity = getActivity();
            if (ExtraLaunchHelper.tryLaunch(activity, ExtraLaunchHelper.pendingLaunchTarget, true)){
                ExtraLaunchHelper.onLaunched(activity);
            }
        }
        if (getUserVisibleHint()) {
            MobclickAgent.onPageStart("GameList");
        }
        // Cleared on every resume, so a pending launch is tried at most once.
        ExtraLaunchHelper.hasPendingLaunch = false;
    }

    private void handleNotificationExtra() {
        // Cleared first, so the extra is consumed even if a branch below throws.
        GameListHelper.setHasPendingExtra(false);
        final String extra = GameListHelper.getPendingExtra();
        if (!TextUtils.isEmpty(extra)) {
            switch (extra) {
                case "extra_to_download_google_installer":
                    DisplayGame displayGame = DisplayGameListManager.getInstance().getInstallerGame();
                    // With no installer game, nothing happens; a failed launch falls back to a
                    // download.
                    if (displayGame != null && !ExtraLaunchHelper.tryLaunch(getActivity(), displayGame, true)) {
                        ExtraLaunchHelper.startDownload(getActivity(), displayGame, true, false);
                    }
                    break;
                case "extra_to_update_game":
                    // Acts only when FragmentMain has recorded a package to update.
                    if (!TextUtils.isEmpty(FragmentMain.pendingUpdatePackage)) {
                        DisplayGame game = DisplayGameListManager.getInstance().getGame(FragmentMain.pendingUpdatePackage);
                        if (GameLaunchHelper.canHandle(game)) {
                            GameLaunchHelper.handle(getActivity(), game, false);
                        } else {
                            ExtraLaunchHelper.startUpdate(getActivity(), game, true, true);
                        }
                    }
                    break;
                case "extra_snack_bar_to_update_games":
                    ShortcutDispatcher.getInstance().updateGames(getActivity());
                    break;
                default:
                    // Any unrecognised extra just opens page 2.
                    scrollToPage(2);
                    break;
            }
            // Cleared after handling so a later resume does not repeat it.
            GameListHelper.setPendingExtra((String)null);
        } else if (ExtraLaunchHelper.hasPendingLaunch){
            FragmentActivity activity = getActivity();
            if (ExtraLaunchHelper.tryLaunch(activity, ExtraLaunchHelper.pendingLaunchTarget, false)){
                ExtraLaunchHelper.onLaunched(activity);
            }
        } else {
            // With no extra and no pending launch, opens page 2.
            scrollToPage(2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Hides page 2 on pause, as when the tab becomes hidden.
        refreshMyGameList();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd("GameList");
        }
    }

    public boolean isPageResumed() {
        return resumed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so callbacks arriving after teardown return early.
        destroyed = true;
        if (viewPager != null){
            viewPager.destroyDrawingCache();
        }
        if (displayGameListManager != null){
            displayGameListManager.reset();
            displayGameListManager = null;
        }
        if (loadTask != null){
            // Stops a load that has not started yet from running on a destroyed fragment.
            MainThreadHandler.getInstance().removeCallbacks(loadTask);
        }
        GameListHelper.setAllGameList((FragmentAllGameList) null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pairs the analytics start and end with each visibility change, alongside onResume and
        // onPause.
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("GameList");
        } else {
            MobclickAgent.onPageEnd("GameList");
        }
        if (isVisibleToUser){
            // Initializes the shared manager each time the tab becomes visible, before page 2 data
            // is refreshed.
            DisplayGameListManager.getInstance().initialize(getContext());
            refreshMyGameData();
            handleAddGameExtra();
            // Red-dot and notification handling needs page 2 to exist.
            FragmentMyGameList myGameList = (FragmentMyGameList) GameListHelper.getFragment(2);
            if (myGameList != null){
                boolean isUserVisibleToUser = myGameList.isVisibleToUser();
                handleUserVisibility(isUserVisibleToUser);
                showSnackBarIfNeeded(isUserVisibleToUser);
            }
        } else {
            refreshMyGameList();
        }
    }

    /**
     * Consumes only the add-game extra; other extras stay for onResume.
     */
    private void handleAddGameExtra() {
        if (GameListHelper.hasPendingExtra() &&
                "extra_to_add_game".equals(GameListHelper.getPendingExtra())) {
            selectInitialPage();
            GameListHelper.setHasPendingExtra(false);
            GameListHelper.setPendingExtra((String)null);
        }
    }
    /**
     * 刷新我的游戏列表
     */
    private void refreshMyGameData() {
        // Skips the refresh of page 2 when the config bit is set.
        if (ConfigManager.getInstance().isBit47Set()) return;
        FragmentMyGameList myGameList = (FragmentMyGameList) GameListHelper.getFragment(2);
        if (myGameList != null){
            myGameList.refreshData();
        }
    }

    /**
     * Despite its name, this clears the download-failure flag, snackbar and system notification
     * when page 2 is visible.
     */
    private void showSnackBarIfNeeded(boolean isUserVisibleToUser) {
        if (isUserVisibleToUser){
            ConfigManager.getInstance().setHasDownloadFailedNotification(false);
            SnackBarUtils.dismissDownloadErrorSnackBar();
            AppNotificationManager.cancelDownloadFailedNotification(getContext());
        }
    }

    private void refreshMyGameList() {
        FragmentMyGameList myGameList = (FragmentMyGameList) GameListHelper.getFragment(2);
        if (myGameList != null){
            myGameList.onHide();
        }
    }

    /**
     * Pages come from GameListHelper.createFragment by position; titles index a string array,
     * which needs at least three entries.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles;

        private TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            tabTitles = context.getResources().getStringArray(R.array.custom_add_game_tab_names);
        }

        @Override
        public Fragment getItem(int position) {
            return GameListHelper.createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the offscreen limit of 2 and the bounds check in
            // scrollToPage.
            return 3;
        }


    }

}
