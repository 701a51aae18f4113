/*
 * Hosts the H5 game page in a Web view. It inflates its layout, wires a back button to web history
 * and loads the URL from GameUrlProvider when the view is created. A non-empty currentUrl marks
 * that a load has been issued. becoming visible retries the load while it is still empty, and
 * setEntry either builds a first URL for a channel or switches the page already loaded. The
 * red-point flag is cached here and pushed to the Web view. Every public method null-checks
 * webView because it stays null until onCreateView runs.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.config.GameUrlProvider;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;

public class FragmentH5Game extends Fragment {

    /**
     * 进入的来源
     */
    public enum EntryFrom {
        /** 正常导航进入 */
        NAV,
        /** 广告进入 */
        AD,
        /** 添加游戏进入 */
        ADD_GAME,
        /** 加速报告进入 */
        ACC_REPORT;
    }

    /**
     * 默认频道
     */
    public static int defaultEntry = 1;

    /**
     * 国内频道
     */
    public static int domesticEntry = 0;

    /**
     * 当前加载的URL
     */
    private String currentUrl;

    /**
     * 我的游戏红点
     */
    private boolean myGameRedPoint;

    private View rootView;
    private Web webView;
    private View actionBar;
    /**
     * A no-op callback is passed to every load, so the Web view never receives a null callback.
     */
    private Web.WebCallback webCallback = new EmptyWebCallback();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_h5_game, container, false);
        initViews();
        // If the provider returns an empty URL, nothing loads and currentUrl stays empty, so
        // setUserVisibleHint tries again later.
        loadUrl(GameUrlProvider.getGameUrl());
        GameListHelper.register(this);
        return rootView;
    }

    private void initViews() {
        webView = (Web) rootView.findViewById(R.id.web_container);
        actionBar = rootView.findViewById(R.id.action_bar);

        rootView.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no web history to return to.
                goBack();
            }
        });
    }

    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        // Set before the load starts, so it counts as loaded even if the page later fails.
        currentUrl = url;
        webView.loadUrl(currentUrl, false, webCallback);
    }

    /**
     * This can run before onCreateView. webView is then null, and both the red-point push and the
     * load do nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The cached flag is re-sent every time the fragment becomes visible.
            updateRedPoint(myGameRedPoint);
            if (TextUtils.isEmpty(currentUrl)) {
                String url = GameUrlProvider.getGameUrl();
                loadUrl(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the web content on every resume.
        refresh();
    }

    public void refresh() {
        if (webView != null) {
            webView.refresh();
        }
    }

    /**
     * Entries other than 0 (domestic) or 1 (default) are ignored. With no URL loaded yet, entry 0
     * triggers a load of the game URL plus "&domestic=1". Once a page is loaded, the loaded page
     * is switched instead.
     */
    public void setEntry(int entry) {
        if (!isKnownEntry(entry)) {
            return;
        }

        if (TextUtils.isEmpty(currentUrl)) {
            loadUrl(buildUrl(entry));
        } else {
            if (webView != null) {
                webView.setCurrentPage(entry);
            }
        }
    }

    private boolean isKnownEntry(int entry) {
        return domesticEntry == entry || defaultEntry == entry;
    }

    /**
     * An unknown entry falls back to defaultEntry. For example, entry 5 becomes 1 and returns the
     * base URL unchanged. A null result makes loadUrl return early.
     */
    private String buildUrl(int entry) {
        if (!isKnownEntry(entry)) {
            entry = defaultEntry;
        }
        String url = GameUrlProvider.getGameUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (domesticEntry == entry) {
            url += "&domestic=1";
        }
        return url;
    }

    public void goBack() {
        if (canGoBack() && webView != null) {
            webView.goBack();
        }
    }

    public boolean canGoBack() {
        return (webView != null) && (webView.canGoBack());
    }

    public boolean isPageLoaded() {
        return (webView != null) && (webView.isPageLoaded());
    }

    public void pauseWeb() {
        if (webView != null) {
            webView.pause();
        }
    }

    public void setMyGameRedPoint(boolean show) {
        // A change is applied only when the value differs and GameUrlProvider reports
        // availability. Repeated or unavailable calls leave the cached flag unchanged.
        if (show != myGameRedPoint && GameUrlProvider.isAvailable(getContext())) {
            myGameRedPoint = show;
            updateRedPoint(myGameRedPoint);
        }
    }

    private void updateRedPoint(boolean show) {
        if (webView != null) {
            webView.setMyGameRedPointVisible(show);
        }
    }

    public void runScript(String script) {
        if (TextUtils.isEmpty(script) || webView == null) {
            return;
        }

        webView.runScript(script);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Releases the web view before the fragment's own teardown.
            webView.destroy();
        }
        super.onDestroy();
    }

    public void setActionBarVisible(boolean visible) {
        if (actionBar == null) {
            return;
        }

        // GONE rather than INVISIBLE, so a hidden action bar takes no layout space.
        int vis = visible ? View.VISIBLE : View.GONE;
        UiUtils.setViewVisibility(actionBar, vis);
    }

    private final class EmptyWebCallback implements Web.WebCallback {

        @Override
        public void onPageStarted(String url) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onPageFinished(String url) {
        }

        /**
         * Reports the back key as not handled.
         */
        @Override
        public boolean handleBack() {
            return false;
        }
    }
}
