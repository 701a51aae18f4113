/*
 * Shows a game page in a WebView and copies each page title into a TextView given by the caller.
 * loadGame saves the callback and title view, creates the WebView on first use and makes it
 * visible. It then either reports failure through onLoadFailed or posts loadPage to run 200 ms
 * later on the main thread. loadPage passes a null host and port to WebViewProxy and loads the
 * URL. The chrome client from setWebChromeClient writes trimmed titles to the view saved by the
 * latest loadGame call.
 */
package cn.valnetia.gamemaster.gametools.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.wxapi.WebViewProxy;

import com.brisario.viewcommon.view.CustomWebView;
import com.dalvolin.common.net.NetworkMonitor;

import dalvolin.logging.SdkLog;

public class LittleGameWeb extends Web {

    private TextView titleView;

    public LittleGameWeb(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public boolean isNativeBackEnabled() {
        return true;
    }

    @Override
    public boolean shouldInterceptUrl(@NonNull String url) {
        return url.startsWith("weixin://wap/pay?") ||
                url.startsWith("alipays:") ||
                url.startsWith("alipay");
    }

    public void loadGame(@NonNull String url, @Nullable WebCallback callback, TextView titleView) {
        this.callback = callback;
        this.titleView = titleView;
        if (webView == null) {
            createWebView();
        }
        UiUtils.setViewVisibility(webView, View.VISIBLE);
        // Code -2 is passed when the network monitor reports no connection; by then the WebView is
        // already created and visible.
        if (!NetworkMonitor.getInstance().isConnected()) {
            onLoadFailed(url, -2);
            return;
        }
        // The try only covers posting the task, and a failed post is reported with -1; an
        // exception thrown later inside loadPage is not caught here.
        try {
            MainThreadHandler.getInstance().postDelayed(() -> {
                loadPage(url);
            }, 200);
        } catch (Exception e) {
            SdkLog.logException(e, "");
            onLoadFailed(url, -1);
        }
    }

    /**
     * Goes one page back in the game's history; false when there is none.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void loadPage(String url) {
        if (webView != null) {
            WebViewProxy.setProxy(webView, null, null);
            webView.loadUrl(url);
        }
    }

    @Override
    public void setWebChromeClient(@NonNull CustomWebView webView) {
        webView.setWebChromeClient(new TitleChromeClient());
    }

    @Override
    public void onWebViewCreated(@NonNull CustomWebView webView) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebView(@NonNull CustomWebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Colour 0 is fully transparent, so whatever lies behind the view shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        // This switch is process-wide, so it turns on remote debugging for every WebView in the
        // app whenever the "DalvolinGame" tag is loggable.
        WebView.setWebContentsDebuggingEnabled(SdkLog.isLoggable("DalvolinGame"));
        // Pinning text zoom at 100 keeps the system font size setting from rescaling the game's
        // text.
        webView.getSettings().setTextZoom(100);
    }

    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title != null) {
                // Cuts at the last "H5". "Puzzle H5" gives index 7 and becomes "Puzzle " with its
                // trailing space kept. "H5 Puzzle" gives index 0 and is kept whole.
                int index = title.lastIndexOf("H5");
                if (index > 0) {
                    title = title.substring(0, index);
                }
                getTitleView(LittleGameWeb.this).setText(title);
            }
        }
    }

    static TextView getTitleView(LittleGameWeb web) {
        return web.titleView;
    }

}
