/*
 * Hosts the H5 game page in a WebH5Game container and acts as the view for the singleton
 * H5GamePresenter. Creating the view loads the default page and registers a user listener;
 * onDestroy releases the container and unregisters it. onResume and becoming visible ask the
 * presenter to reload, and visibility also drives analytics page start/end and the presenter's
 * force-refresh flag. Most view callbacks forward to the web container and do nothing while it is
 * null.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.AreaSelectDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.baseui.BaseFragment;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.ui.view.WebH5Game;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.GameServerLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class FragmentH5Game extends BaseFragment<H5GamePresenter, H5GamePresenter.H5GameView>
        implements H5GamePresenter.H5GameView {

    private static final String TAG = "H5Game";

    /**
     * Set by the field initializer, so it exists before any view does.
     */
    @NonNull
    private final H5GamePresenter presenter = getPresenter();

    private Activity activity;

    private View rootView;

    private WebH5Game webContainer;

    private View timeoutPage;

    private View actionBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for dialogs and login; it is null when the fragment is not attached.
        activity = getActivity();
        // When the view is recreated, the previous web container is released before a new one is
        // inflated.
        if (webContainer != null) {
            webContainer.release(false);
        }
        rootView = inflater.inflate(R.layout.fragment_h5_game, container, false);
        initViews();
        presenter.loadDefaultPage();
        presenter.registerUserListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (webContainer != null) {
            webContainer.release(false);
        }
        presenter.unregisterUserListener();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only when the fragment is flagged visible to the user; the nav bar is
        // refreshed either way.
        boolean userVisibleHint = getUserVisibleHint();
        DalvolinLog.debug("DalvolinInit", String.format("[%s] - onResume, user visible hint:%s", TAG, userVisibleHint));
        refreshNavBar();
        if (userVisibleHint) {
            presenter.reloadPage();
        }
    }

    /**
     * Hides the timeout page and retries the default page.
     */
    private void onReloadClick(View v) {
        setLoadingVisible(false);
        presenter.loadDefaultPage();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void showSelectServerDialog(@NonNull String locationSel, @NonNull String sdkSel, @NonNull Map<String, GameServerLocation> map, @Nullable SelectServerAdapter.OnServerSelectedListener listener) {
        // No dialog is shown once UiUtils reports the activity gone.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        AreaSelectDialog dialog = new AreaSelectDialog(activity, locationSel, sdkSel, map);
        dialog.setListener(listener);
        dialog.show();
    }

    private void initViews() {
        webContainer = rootView.findViewById(R.id.web_container);
        actionBar = rootView.findViewById(R.id.action_bar);
        this.rootView.findViewById(R.id.text_back).setOnClickListener(this::onBackClick);
        timeoutPage = this.rootView.findViewById(R.id.timeout_page);
    }

    /**
     * True when the web container has history to go back to; onBackPressed relies on it.
     */
    @Override
    public boolean isAccelRunning() {
        Web blockWebView = this.webContainer;
        return blockWebView != null && blockWebView.canGoBack();
    }

    @Override
    public void showTip(@Nullable String content) {
        // Passes the text on to account login.
        LoginNavigator.loginWithAccount(activity, content);
    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    /**
     * True only when the container exists and reports that re-authentication is needed.
     */
    @Override
    public boolean isReady() {
        return this.webContainer != null && this.webContainer.isNeedReAuth();
    }

    /**
     * Clears the container's re-auth flag.
     */
    @Override
    public void showEmptyState() {
        if (this.webContainer != null) {
            this.webContainer.clearNeedReAuth();
        }
    }

    @Override
    public void showLoadingView() {
        // Only posts a reset event; this fragment's views are not touched.
        EventDispatcher.postReset();
    }

    @Override
    public void loadUrl(@NonNull String url, @Nullable Web.WebCallback webCallback) {
        if (webContainer == null) {
            return;
        }
        webContainer.loadUrl(url, webCallback);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Shows or hides the action bar.
        UiUtils.setViewVisibility(actionBar, enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title) {
        // Null or empty titles are ignored; any other title is reported to the container.
        if (!TextUtils.isEmpty(title)) {
            if (this.webContainer != null) {
                webContainer.reportEntry(title);
            }
        }
    }

    @Override
    public void showServerList(@NonNull String serverList) {
        if (webContainer == null) {
            return;
        }
        this.webContainer.loadServerList(serverList);
    }

    /**
     * Visible: reload the page, start the analytics page and track a page show; hidden: end the
     * analytics page. The presenter's force-refresh flag follows visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            presenter.reloadPage();
            MobclickAgent.onPageStart("H5GameList");
            SensorsStatistic.trackPageShow("game_page");
        } else {
            MobclickAgent.onPageEnd("H5GameList");
        }
        presenter.setForceRefresh(isVisibleToUser);
    }

    @Override
    public void showTab(int tabId) {
        if (this.webContainer != null) {
            this.webContainer.setCurrentPage(tabId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates only within web history; with no history nothing happens.
        if (webContainer == null) {
            return;
        }
        if (isAccelRunning()) {
            webContainer.goBack();
        }
    }

    /**
     * Shows or hides the timeout page; the reload click handler is rebound each time the page is
     * shown.
     */
    @Override
    public void setLoadingVisible(boolean show) {
        if (this.timeoutPage != null) {
            this.timeoutPage.setVisibility(show ? View.VISIBLE : View.GONE);
            if (this.rootView != null && show) {
                View reloadButton = this.rootView.findViewById(R.id.reload);
                reloadButton.setOnClickListener(this::onReloadClick);
            }
        }
    }

    @Override
    public void refreshNavBar() {
        if (this.webContainer != null) {
            webContainer.pushLocalGameList();
        }
    }

    @Override
    public void showLoading() {
        // showLoading only signals page-ready to the container.
        if (webContainer == null) {
            return;
        }
        webContainer.onPageReady();
    }

    @Override
    @NonNull
    public H5GamePresenter createPresenter() {
        // Every instance shares the same presenter.
        return H5GamePresenter.getInstance();
    }

    @Override
    public H5GamePresenter.H5GameView getPresenterView() {
        return this;
    }
}
