package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisario.viewcommon.view.CustomWebView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import cn.valnetia.gamemaster.wxapi.WebViewProxy;

/**
 * Holds a web view for the app's H5 pages. The web view is made on the first load; subclasses
 * tune it through the hooks (setWebView, setWebChromeClient, addJavascriptBridge,
 * onWebViewCreated) and may intercept URLs. Page events go to the WebCallback given with the load;
 * a callback that is also WebEvents hears what the page itself asks for (ready, close, hide the
 * toolbar, back).
 */
public class Web extends FrameLayout {

    /** Page events handed to onPageLoad. */
    @IntDef({PAGE_STARTED, PAGE_FINISHED, PAGE_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageEvent {
    }

    public static final int PAGE_STARTED = 0;
    public static final int PAGE_FINISHED = 1;
    public static final int PAGE_FAILED = 2;

    /** Page-load events. A callback that returns true from onRetry has a failed page loaded again. */
    public interface WebCallback {
        default void onPageStarted(String url) {
        }

        default void onPageFinished(@NonNull Web web, String url) {
        }

        default void onPageClose(String url) {
        }

        default boolean onRetry() {
            return false;
        }
    }

    /** What the page asks of the screen through the "webapp" bridge. */
    public interface WebEvents extends WebCallback {
        void hideToolbar();

        void onReady();

        void onClose();

        /** True when the back press was used up. */
        boolean onBackIntercepted();
    }

    /** Result of a JavaScript function called with callJs. */
    public interface JsCallback {
        void onResult(String value);
    }

    /** Set when a page asks for the account to sign in again; read by the screens on leaving. */
    private static volatile boolean reAuthNeeded;

    protected final Context context;

    public CustomWebView webView;

    @Nullable
    protected WebCallback callback;

    private String currentUrl;
    private boolean ready;
    private boolean clearHistoryPending;

    /** Layout shown over the page when it fails to load; 0 for none. */
    private int errorLayoutId;
    private View errorView;

    public Web(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // ---- addresses and settings shared by the web screens

    public static String getBaseUrl(Context context) {
        return WebUrls.getBaseUrl(context);
    }

    public static String getUrlPrefix(Context context) {
        return WebUrls.getBaseUrl(context);
    }

    public static String getFaqUrl(Context context) {
        return WebUrls.getFaqBaseUrl(context);
    }

    public static String getTutorialUrl(Context context) {
        return WebUrls.getBaseUrl(context) + "page=tutorial";
    }

    public static String getTicketH5Url() {
        return WebUrls.getBaseUrl() + "/app_information/#/ticket";
    }

    public static String buildUrl(String url) {
        return WebUrls.buildUrl(url);
    }

    /** The URL of a page opened for sharing, in full form (a server path gets the base URL). */
    public static String setShareUrl(String url) {
        return WebUrls.resolveUrl(url);
    }

    public static void setWebView(WebView webView) {
        WebUrls.setupWebView(webView, webView.getContext());
    }

    public static boolean isReAuthNeeded() {
        return reAuthNeeded;
    }

    public static void clearReAuthNeeded() {
        reAuthNeeded = false;
    }

    /** Drops the pages' cookies, so the next page signs the account in again. */
    public static void reAuth() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    // ---- hooks

    public boolean isRefreshEnabled() {
        return false;
    }

    /** Whether back steps back through the page history before leaving. */
    public boolean isNativeBackEnabled() {
        return false;
    }

    /** True for a URL that must not be loaded as a page. */
    public boolean shouldInterceptUrl(@NonNull String url) {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView(@NonNull CustomWebView webView) {
        WebUrls.setupWebView(webView, context);
    }

    public void setWebChromeClient(@NonNull CustomWebView webView) {
        webView.setWebChromeClient(new WebChromeClient());
    }

    /** Registers the page's "webapp" bridge. */
    public void addJavascriptBridge(@NonNull CustomWebView view) {
        view.addJavascriptInterface(new JsInterface(), "webapp");
    }

    public void onWebViewCreated(@NonNull CustomWebView webView) {
    }

    /** Calls of the page's script; subclasses add their own. */
    public class JsInterface {

        @JavascriptInterface
        public void onReady() {
            post(() -> {
                ready = true;
                if (callback instanceof WebEvents) {
                    ((WebEvents) callback).onReady();
                }
            });
        }

        @JavascriptInterface
        public void closePage() {
            post(Web.this::onPageClose);
        }

        @JavascriptInterface
        public void hideToolbar() {
            post(() -> {
                if (callback instanceof WebEvents) {
                    ((WebEvents) callback).hideToolbar();
                }
            });
        }

        @JavascriptInterface
        public void setNeedReAuth() {
            reAuthNeeded = true;
        }
    }

    // ---- loading

    protected void createWebView() {
        webView = new CustomWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWebView(webView);
        setWebChromeClient(webView);
        webView.setWebViewClient(new PageClient());
        addJavascriptBridge(webView);
        onWebViewCreated(webView);
    }

    public void load(@NonNull String url, @Nullable WebCallback callback) {
        loadUrl(url, callback);
    }

    public void loadUrl(@NonNull String url, @Nullable WebCallback callback) {
        loadUrlInternal(url, null, null, callback);
    }

    public void loadUrl(String url) {
        loadUrl(url, callback);
    }

    /** clearHistory drops the pages before this one, so back does not return to them. */
    public void loadUrl(@NonNull String url, boolean clearHistory, @Nullable WebCallback callback) {
        loadUrl(url, callback);
        clearHistoryPending = clearHistory;
    }

    /** Loads the page through the given proxy (both null: directly). */
    public void loadWithProxy(@NonNull String url, @Nullable String proxyHost, @Nullable String proxyPort,
                              @Nullable WebCallback callback) {
        loadUrlInternal(url, proxyHost, proxyPort, callback);
    }

    /** Loads the page through the given proxy, with the callback already set. */
    public void loadWithProxy(@NonNull String url, @Nullable String proxyHost, @Nullable String proxyPort) {
        loadUrlInternal(url, proxyHost, proxyPort, callback);
    }

    public void setErrorLayoutId(int layoutId) {
        errorLayoutId = layoutId;
    }

    protected void loadUrlInternal(@NonNull String url, @Nullable String proxyHost, @Nullable String proxyPort,
                                   @Nullable WebCallback callback) {
        this.callback = callback;
        if (webView == null) {
            createWebView();
        }
        if (proxyHost != null) {
            WebViewProxy.setProxy(webView, proxyHost, proxyPort);
        }
        ready = false;
        clearHistoryPending = false;
        currentUrl = url;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /** Runs a "javascript:..." line in the page. */
    public void loadJavascript(String script) {
        if (webView != null) {
            webView.loadUrl(script);
        }
    }

    /** Calls a function of the page's script and hands its result to jsCallback. */
    public void callJs(@NonNull String function, @Nullable JsCallback jsCallback) {
        if (webView != null) {
            webView.evaluateJavascript(function, value -> {
                if (jsCallback != null) {
                    jsCallback.onResult(value);
                }
            });
        }
    }

    /** Tells the page that its share button was pressed. */
    public void triggerShare() {
        loadJavascript("javascript:onShare()");
    }

    /** Shows the web view without loading a page. */
    public void showContent() {
        if (webView == null) {
            createWebView();
        }
        webView.setVisibility(View.VISIBLE);
    }

    /** The page stays visible when the screen comes back; nothing is shown over it. */
    public void showContentIfCreated() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /** True once the page has said it is ready or has finished loading. */
    public boolean isReady() {
        return ready;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /** Goes one page back; false when there is none. */
    public boolean goBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back press: the page may use it, else back steps through the history. True when used up. */
    public boolean handleBack() {
        if (callback instanceof WebEvents && ((WebEvents) callback).onBackIntercepted()) {
            return true;
        }
        return goBack();
    }

    /** The page asked to be closed. */
    public void onPageClose() {
        if (callback instanceof WebEvents) {
            ((WebEvents) callback).onClose();
        } else if (callback != null) {
            callback.onPageClose(currentUrl);
        }
    }

    public void onPageLoad(String url, @PageEvent int event) {
        if (event == PAGE_FINISHED) {
            ready = true;
            if (clearHistoryPending && webView != null) {
                clearHistoryPending = false;
                webView.clearHistory();
            }
        }
        if (event == PAGE_FAILED && errorLayoutId != 0) {
            if (errorView == null) {
                errorView = LayoutInflater.from(context).inflate(errorLayoutId, this, false);
                addView(errorView);
            }
            errorView.setVisibility(View.VISIBLE);
        }
        if (callback == null) {
            return;
        }
        if (event == PAGE_STARTED) {
            callback.onPageStarted(url);
        } else if (event == PAGE_FINISHED) {
            callback.onPageFinished(this, url);
        } else if (callback.onRetry() && webView != null) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            webView.loadUrl(url);
        }
    }

    /** A load that could not start: code -2 offline, -1 failed to post. */
    protected void onLoadFailed(String url, int code) {
        onPageLoad(url, PAGE_FAILED);
    }

    /** Frees the web view; keepView leaves it in the layout, emptied. */
    public void release(boolean keepView) {
        if (webView == null) {
            return;
        }
        if (!keepView) {
            removeView(webView);
        }
        WebUrls.destroyWebView(webView);
        webView = null;
        ready = false;
    }

    public void destroy(boolean keepView) {
        release(keepView);
    }

    public void destroy() {
        release(false);
    }

    private final class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldInterceptUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            onPageLoad(url, PAGE_STARTED);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onPageLoad(url, PAGE_FINISHED);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                onPageLoad(request.getUrl().toString(), PAGE_FAILED);
            }
        }
    }
}
