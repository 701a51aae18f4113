/*
 * Web subclass that loads a page with fixed WebView settings and no title handling. load stores
 * the callback, creates the WebView on first use and makes it visible. It then either reports
 * failure or posts loadPage to run 200 ms later on the main thread. loadPage passes a null host
 * and port to WebViewProxy and loads the URL. shouldInterceptUrl marks WeChat pay and Alipay
 * scheme URLs.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.wxapi.WebViewProxy;

import com.brisario.viewcommon.view.CustomWebView;
import com.dalvolin.common.net.NetworkMonitor;

import dalvolin.logging.SdkLog;

public class XJYWeb extends Web {

    public XJYWeb(Context context, @Nullable AttributeSet attrs) {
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

    @Override
    public void load(@NonNull String url, @Nullable WebCallback callback) {
        this.callback = callback;
        if (webView == null) {
            createWebView();
        }
        UiUtils.setViewVisibility(webView, View.VISIBLE);
        // Code -2 means no connection and -1 means posting the delayed load threw. Exceptions
        // raised later inside loadPage are outside this try.
        if (!NetworkMonitor.getInstance().isConnected()) {
            onLoadFailed(url, -2);
            return;
        }
        try {
            MainThreadHandler.getInstance().postDelayed(() -> {
                loadPage(url);
            }, 200);
        } catch (Exception e) {
            SdkLog.logException(e, "");
            onLoadFailed(url, -1);
        }
    }

    private void loadPage(String url) {
        if (webView != null) {
            WebViewProxy.setProxy(webView, null, null);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onWebViewCreated(@NonNull CustomWebView webView) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebView(@NonNull CustomWebView webView) {
        WebSettings webSettings = webView.getSettings();
        // The background is transparent (colour 0). JavaScript and DOM storage are on, file URLs
        // may not reach other files or origins, mixed content is refused, and text zoom stays at
        // 100 whatever the system font size.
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
        // This switch is process-wide and is enabled only when the "DalvolinGame" tag is loggable.
        WebView.setWebContentsDebuggingEnabled(SdkLog.isLoggable("DalvolinGame"));
        webView.getSettings().setTextZoom(100);
    }
}
