package com.vallavan.lib.leto.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallavan.lib.leto.api.AbstractApiCallback;
import com.vallavan.lib.leto.api.ApiDispatcher;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ServiceContainer;

import java.util.HashSet;
import java.util.Set;

/**
 * The service layer of an H5 game in a container (LetoWebContainerFragment): the game's page in a
 * web view, whose JS API calls ("ServiceJSCore.invokeHandler(event, params, callbackId)") go to
 * the dispatcher and whose answers and events come back through ServiceJSBridge.
 */
public class AppService extends FrameLayout implements ServiceContainer {

    private final WebView webView;
    private final ApiDispatcher apiDispatcher;
    private final Set<String> disabledLogEvents = new HashSet<>();
    private String customUrl;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AppService(Context context, AppConfig appConfig, ApiDispatcher apiDispatcher) {
        super(context);
        this.apiDispatcher = apiDispatcher;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, "ServiceJSCore");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The page the game runs from; it is loaded at once. */
    public void setCustomUrl(String url) {
        customUrl = url;
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void invokeHandler(String event, String params, String callbackId) {
        apiDispatcher.dispatch(event, params, new AbstractApiCallback(event, callbackId) {
            @Override
            public void onResult(final String result) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript(String.format("javascript:ServiceJSBridge.invokeCallbackHandler(%s,%s)", getCallbackId(), result));
                    }
                });
            }
        });
    }

    /** Events the game asked not to be logged are not handed to it as log events. */
    public void disableLogEvent(String event) {
        disabledLogEvents.add(event);
    }

    public void subscribeHandler(String event, String params, int webViewId, ValueCallback<String> callback) {
        if (disabledLogEvents.contains(event)) {
            return;
        }
        webView.evaluateJavascript(String.format("javascript:ServiceJSBridge.subscribeHandler('%s',%s,%d)", event, params, webViewId), callback);
    }

    public void loadJavascript(String js) {
        webView.loadUrl(js);
    }

    /** Loads the given page, or the game's page again when none is given. */
    public void reload(String url) {
        webView.loadUrl(url == null || url.isEmpty() ? customUrl : url);
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    /** An H5 game runs without the mini-program framework. */
    public String getFrameworkVersion() {
        return null;
    }

    @Override
    public View getRootView() {
        return this;
    }

    @Override
    public void loadPage(String url) {
        reload(url);
    }

    @Override
    public void notifyPage(String event, String data, int viewId) {
        subscribeHandler(event, data, viewId, null);
    }

    @Override
    public void evaluateSubscribe(String event, String data, int viewId, ValueCallback<String> callback) {
        subscribeHandler(event, data, viewId, callback);
    }

    @Override
    public void subscribe(String event) {
        disableLogEvent(event);
    }

    /** An H5 page shows its own toasts. */
    @Override
    public boolean handleNativeEvent(String event, String data, ILetoContainer container) {
        return false;
    }

    @Override
    public void pauseWebView() {
        pause();
    }

    @Override
    public void resumeWebView() {
        resume();
    }
}
