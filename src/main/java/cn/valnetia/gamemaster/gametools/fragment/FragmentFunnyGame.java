/*
 * The tool page for "little_game_center" loads the entrance's URL into an embedded LittleGameWeb,
 * passing the title view along. If the entrance has no URL, it opens the app's game centre and
 * leaves this page empty. With no entrance at all, only the empty view shows. Refreshing uses a
 * one-shot AccelStateManager observer: it is registered before the entrances reload, and when
 * notified it unregisters itself and loads again. onKeyDown steps back through the web pages
 * before it closes the activity.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gamecenter.GameCenterLauncher;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.gametools.web.LittleGameWeb;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * "小游戏中心" 工具页面：在页面里打开入口配置的 H5 小游戏中心；入口没有页面时打开应用自己的游戏中心
 */
public class FragmentFunnyGame extends FragmentToolBase {

    private LittleGameWeb gameWeb;
    private TextView titleView;

    private final AccelStateManager.AccelStateListener entranceObserver = new AccelStateManager.AccelStateListener() {
        @Override
        public void onStateChanged() {
            // The observer unregisters itself before doing any work, so a later notification
            // without a new onRefresh leaves the page alone.
            AccelStateManager.getInstance().unregisterObserver(this);
            resolveToolEntrance();
            applyToolName();
            loadGameCenter();
        }
    };

    @Override
    protected void onPreInit() {
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        return "little_game_center";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_funny_game, container, false);
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        bindEmptyView();
        titleView = rootView.findViewById(R.id.action_bar_title);
        gameWeb = rootView.findViewById(R.id.funny_game_web);
    }

    @Override
    protected void initDataAfterViews() {
        resolveToolEntrance();
        applyToolName();
        loadGameCenter();
    }

    @Override
    protected void onRefresh() {
        setEmptyVisible(false);
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        AccelStateManager.getInstance().registerObserver(entranceObserver);
        ToolEntranceRepository.start(hostActivity);
    }

    @Override
    public void onDestroy() {
        // This removes the observer if the page goes away while a reload is still pending.
        AccelStateManager.getInstance().unregisterObserver(entranceObserver);
        super.onDestroy();
    }

    private void loadGameCenter() {
        // Without a network nothing loads, and the empty view stays as onRefresh left it.
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        String url = toolEntrance == null ? null : toolEntrance.getUrl();
        // An entrance with a null or empty URL takes the fallback branch, and so does a missing
        // entrance.
        if (TextUtils.isEmpty(url)) {
            setEmptyVisible(true);
            if (toolEntrance != null) {
                // An entrance without a page of its own is the app's game centre; this page stays
                // below it, empty.
                GameCenterLauncher.openGameCenter(hostActivity);
            }
            return;
        }
        gameWeb.loadGame(url, null, titleView);
    }

    /**
     * Back goes through the game's pages first, then closes the tool page.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        // gameWeb is null before initViews runs. goBack returning true means the web view went
        // back a page itself.
        if (gameWeb != null && gameWeb.goBack()) {
            return;
        }
        // The activity is finished only while it still exists.
        if (!UiUtils.isActivityGone(hostActivity)) {
            hostActivity.finish();
        }
    }
}
