/*
 * Each Page owns one PageWebView that fills the frame, and relays between it and the
 * ILetoContainer. Script calls arrive off the main thread and are posted to the UI thread before
 * they reach the container. Answers go back by evaluating script in the same view, and the view id
 * tags each message so the container can tell pages apart.
 */
package com.vallavan.lib.leto.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.page.view.PageWebView;
import com.vallavan.lib.leto.web.PageWebViewClient;
import com.vallavan.lib.leto.config.AppConfig;

/**
 * One page of a mini program: its web view, whose script publishes events to the service
 * ("PageJSCore.publishHandler") and calls the app's API ("PageJSCore.invokeHandler"); events for
 * the page come back through PageJSBridge.subscribeHandler.
 */
public class Page extends FrameLayout {

    private final PageWebView webView;
    private final ILetoContainer container;

    @SuppressLint("AddJavascriptInterface")
    public Page(Context context, AppConfig appConfig, ILetoContainer container) {
        super(context);
        this.container = container;
        webView = new PageWebView(context);
        webView.setWebViewClient(new PageWebViewClient(appConfig));
        webView.addJavascriptInterface(new PageJSCore(), "PageJSCore");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getViewId() {
        return webView.getViewId();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void subscribeHandler(String event, String data, ValueCallback<String> callback) {
        // event is put in single quotes, while data is pasted in unquoted, so callers pass data as
        // ready JSON text. The page's view id is the last argument.
        webView.evaluateJavascript(String.format("javascript:PageJSBridge.subscribeHandler('%s',%s,%d)", event, data, getViewId()), callback);
    }

    public void pausePage() {
        webView.onPause();
    }

    public void resumePage() {
        webView.onResume();
    }

    public class PageJSCore {

        @JavascriptInterface
        public void publishHandler(final String event, final String params) {
            // post moves the relay onto the UI thread, where the container and the web view may be
            // touched.
            post(new Runnable() {
                @Override
                public void run() {
                    container.notifyServiceSubscribeHandler(event, params, getViewId());
                }
            });
        }

        @JavascriptInterface
        public void invokeHandler(final String event, final String params, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The callback keeps callbackId, so the answer sent through
                    // invokeCallbackHandler matches the script's pending call.
                    container.onPageHandleInvoke(event, params, new com.vallavan.lib.leto.api.AbstractApiCallback(event, callbackId) {
                        @Override
                        public void onResult(String result) {
                            webView.evaluateJavascript(String.format("javascript:PageJSBridge.invokeCallbackHandler(%s,%s)", getCallbackId(), result), null);
                        }
                    });
                }
            });
        }
    }
}
