/*
 * Hosts the hidden service WebView of a mini app and bridges JavaScript and native code. The
 * constructor resolves the container from the context, inflates the layout, and installs a
 * WebViewClient that drives the loading panel and reports start events. Attaching to the window
 * loads customUrl or a generated __start__.html, and detaching destroys the WebView. dispatchEvent
 * routes JavaScript events to startup handling, page forwarding, logging or the container.
 * invokeApi sends calls through ApiDispatcher and answers through
 * ServiceJSBridge.invokeCallbackHandler. evaluateSubscribe pushes native events into JavaScript on
 * the main thread. webView is null after detach, so most methods check it first.
 */
package com.vallavan.lib.leto.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.AbstractApiCallback;
import com.vallavan.lib.leto.api.ApiDispatcher;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.interfaces.ServiceContainer;
import com.vallavan.lib.leto.interfaces.ServiceEventSink;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.service.view.ServiceWebView;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.JsonUtil;
import com.vallavan.lib.leto.web.PageWebViewClient;
import com.vallavan.lib.leto.widget.ToastView;
import com.pelnefen.game.base.statistic.LoginStepEvent;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.NetUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SPAService extends LinearLayout implements ServiceContainer, ServiceEventSink {

    private LinearLayout topLayout;
    private FrameLayout webLayout;

    private ToastView toastView;

    /**
     * startUrl is set only when onAttachedToWindow builds the default start page; a non-empty
     * customUrl takes precedence but only if it is set before the view is attached.
     */
    private String startUrl;
    private String customUrl;

    /**
     * Stays "unknown" until the evaluation started in initService returns, then holds the raw
     * result string the WebView delivers.
     */
    private String frameworkVersion = "unknown";

    private ServiceWebView webView;
    private AppConfig config;
    private ApiDispatcher apiInvoker;
    private ILetoContainer container;

    private Gson gson;

    /**
     * Main-looper handler used by the page callbacks to schedule and cancel resumeTimersTask.
     */
    private Handler handler;

    public SPAService(Context context, AppConfig config, ApiDispatcher apiInvoker) {
        super(context);
        // If the context is neither a container nor a provider, container stays null, and the null
        // checks in the page callbacks and helpers skip all container work.
        if (context instanceof ILetoContainer) {
            this.container = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            this.container = ((ILetoContainerProvider) context).getLetoContainer();
        }
        this.config = config;
        this.apiInvoker = apiInvoker;
        this.gson = new Gson();
        handler = new Handler(Looper.getMainLooper());

        // Layout and view ids are looked up by name at runtime, so leto_page must contain
        // top_layout, web_layout and toast_view or the casts and setVisibility below fail.
        int layoutId = MResource.getIdByName(context, "R.layout.leto_page");
        inflate(context, layoutId, this);
        topLayout = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "R.id.top_layout"));
        webLayout = (FrameLayout) findViewById(MResource.getIdByName(getContext(), "R.id.web_layout"));
        toastView = (ToastView) findViewById(MResource.getIdByName(getContext(), "R.id.toast_view"));
        topLayout.setVisibility(View.GONE);
        webView = new ServiceWebView(context);
        webView.setJsHandler(this);
        webView.setWebViewClient(new PageWebViewClient(this.config) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("mServiceWebView", "onReceivedError: " + error.getDescription());
                }
                Log.d("mServiceWebView", "onReceivedError: " + request.getUrl());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("mServiceWebView", "onReceivedSslError");
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("mServiceWebView", "onPageStarted");
                Context context = container != null ? container.getLetoContext() : null;
                if (context != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
                    if (context instanceof LetoActivity) {
                        ((LetoActivity) context).showLoadingPanel();
                    }
                    // If the page has not finished within 5000 ms, resumeTimersTask resumes the
                    // WebView timers; onPageFinished removes the pending task, so it runs only for
                    // slow loads.
                    handler.postDelayed(resumeTimersTask, 5000L);
                }
                try {
                    if (context != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
                        ReportTaskManager reportTaskManager = container.getReportManager();
                        if (reportTaskManager != null) {
                            // The event is reported with enum ordinals as codes; a missing report
                            // manager or any exception simply skips the report.
                            reportTaskManager.sendEvent(context, StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.SERVICE_WEBVIEW_START.ordinal(), 2, null);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("mServiceWebView", "onPageFinished");
                handler.removeCallbacks(resumeTimersTask);
                Context context = container != null ? container.getLetoContext() : null;
                if (context != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
                    // The loading panel is dismissed here only under the PAGE_FINISH policy; under
                    // any other policy it stays up after the page finishes.
                    if (config.getLoadingDismissPolicy() == AppConfig.LoadingDismissPolicy.PAGE_FINISH) {
                        if (context instanceof LetoActivity) {
                            ((LetoActivity) context).dismissLoadingPanel();
                        }
                    }
                }
                try {
                    if (context != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
                        ReportTaskManager reportTaskManager = container.getReportManager();
                        if (reportTaskManager != null) {
                            reportTaskManager.sendEvent(context, StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.SERVICE_WEBVIEW_START_SUCCESS.ordinal(), 2, null);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        webLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void loadPage(String url) {
        // A null or empty url reloads the current page instead of navigating.
        if (TextUtils.isEmpty(url)) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(customUrl)) {
            // The default entry is __start__.html inside the mini app source directory, converted
            // to a URI string for loadUrl.
            File startPage = new File(config.getMiniAppSourcePath(getContext()), "__start__.html");
            startUrl = FileUtil.toUriString(startPage);
            webView.loadUrl(startUrl);
        } else {
            webView.loadUrl(customUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, webView is null and is never recreated, so a later reattach returns early
        // and callbacks that check webView become no-ops.
        removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public void dispatchEvent(String name, String params, String viewIds) {
        name.equals("custom_event_H5_CONSOLE_LOG");
        // Names are matched exactly except canvas events, which match by substring. appDataChange
        // and canvas events go to pages with parsed view ids, and anything unrecognised goes to
        // the container's service handler with id 0.
        if ("custom_event_DOMContentLoaded".equals(name)) {
            onDocumentReady(params);
        } else if ("custom_event_serviceReady".equals(name)) {
            initService(params);
        } else if ("custom_event_appDataChange".equals(name)) {
            dispatchAppData(name, params, viewIds);
        } else if ("custom_event_H5_LOG_MSG".equals(name)) {
            LetoTrace.d(params);
        } else if ("custom_event_H5_CONSOLE_LOG".equals(name)) {
            // params must be a JSON object; Gson parses numbers into Double, so a msg of 3 is
            // logged as "3.0".
            Map data = gson.fromJson(params, Map.class);
            Object msg = data.get("msg");
            LetoTrace.d("AppService", msg instanceof String ? (String) msg : String.valueOf(msg));
        } else if (name.contains("custom_event_canvas")) {
            dispatchAppData(name, params, viewIds);
        } else {
            container.notifyServiceSubscribeHandler(name, params, 0);
        }
    }

    @Override
    public String invokeApi(String event, String params, String invokeId, boolean inner) {
        LetoTrace.d("AppService", String.format("api invoke, event=%s, params=%s, callbackId=%s", event, params, invokeId));
        // The one-element array lets the callback hand back its result, so invokeApi returns a
        // value only when the dispatcher calls onResult before dispatch returns; otherwise it
        // returns null.
        final String[] callResult = new String[1];
        final boolean suppressCallback = inner;
        AbstractApiCallback cb = new AbstractApiCallback(event, invokeId) {
            @Override
            public void onResult(String res) {
                LetoTrace.d("AppService", String.format("api callback, event=%s, result=%s, callbackId=%s", getEvent(), res, getCallbackId()));
                callResult[0] = res;
                // Inner calls only return the result; other calls also send it to JavaScript,
                // unless the WebView is already gone.
                if (!suppressCallback && webView != null) {
                    String script = buildInvokeCallback(getCallbackId(), res);
                    LetoTrace.d("AppService", String.format("[invokeCallback]%s", script));
                    webView.evaluateJavascript(script, null);
                }
            }
        };
        apiInvoker.dispatch(event, params, cb);
        return callResult[0];
    }

    @Override
    public boolean handleNativeEvent(String name, String params, ILetoContainer container) {
        // Returns true for the toast and loading events handled here and false for all others,
        // leaving those to the caller.
        if ("showToast".equals(name)) {
            return showToast(false, params);
        } else if ("showLoading".equals(name)) {
            return showToast(true, params);
        } else if ("hideToast".equals(name) || "hideLoading".equals(name)) {
            return hideToast();
        }
        return false;
    }

    private boolean showToast(boolean hasMask, String params) {
        toastView.show(hasMask, params);
        return true;
    }

    private boolean hideToast() {
        toastView.hide();
        return true;
    }

    /**
     * Runs initService, then notifies onAppLaunch, onAppEnterForeground, onAppWindowResize,
     * onAppNetworkStatusChange and onAppShow in that order; any throwable silently stops the
     * remaining notifications.
     */
    private void onDocumentReady(String params) {
        try {
            if (container == null || webView == null) {
                return;
            }
            initService(params);
            container.notifyServiceSubscribeHandler("onAppLaunch", config.getLaunchInfo().toString(), 0);
            container.notifyServiceSubscribeHandler("onAppEnterForeground", "{}", 0);
            // These are the WebView's current pixel sizes and are 0 if it has not been laid out
            // yet.
            int width = webView.getWidth();
            int height = webView.getHeight();
            container.notifyServiceSubscribeHandler("onAppWindowResize", String.format("{\"windowWidth\":%d, \"windowHeight\": %d}", width, height), 0);
            boolean isConnected = NetUtil.isConnected(getContext());
            String networkType = NetUtil.getNetworkType(getContext());
            container.notifyServiceSubscribeHandler("onAppNetworkStatusChange", String.format("{\"isConnected\": %s, \"networkType\": \"%s\"}", isConnected ? "true" : "false", networkType), 0);
            container.notifyServiceSubscribeHandler("onAppShow", config.getLaunchInfo().toString(), 0);
        } catch (Throwable ignored) {
        }
    }

    private String buildInvokeCallback(String callbackId, String res) {
        // Both values are inserted unquoted, so res must already be a JavaScript literal;
        // callbackId 7 and {"ok":1} give invokeCallbackHandler(7,{"ok":1}).
        return String.format("javascript:ServiceJSBridge.invokeCallbackHandler(%s,%s)", callbackId, res);
    }

    private void initService(String params) {
        // The config is updated from params before the container is told the service is ready,
        // while the framework version arrives asynchronously and may still be "unknown" at that
        // point.
        config.initConfig(params);
        if (webView != null) {
            webView.evaluateJavascript("javascript:mgc.getFrameworkVersion()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    updateFrameworkVersion(value);
                }

                public void updateFrameworkVersion(String value) {
                    frameworkVersion = value;
                }
            });
        }
        if (container != null) {
            container.onServiceReady();
        }
    }

    @Override
    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    private void dispatchAppData(String name, String params, String viewIds) {
        if (container != null) {
            container.notifyPageSubscribeHandler(name, params, JsonUtil.parseToIntArray(viewIds));
        }
    }

    @Override
    public void notifyPage(String name, String data, int viewId) {
        evaluateSubscribe(name, data, viewId, null);
    }

    @Override
    public void evaluateSubscribe(final String name, final String data, final int viewId, final ValueCallback<String> callback) {
        // Console log events are only logged natively and are never sent into JavaScript.
        if (name.equals("custom_event_H5_CONSOLE_LOG")) {
            Map dataMap = gson.fromJson(data, Map.class);
            Object msg = dataMap.get("msg");
            LetoTrace.d("AppService", msg instanceof String ? (String) msg : String.valueOf(msg));
        } else {
            // Only names never passed to subscribe are logged, so subscribing an event silences
            // this trace.
            if (subscribedEvents.get(name) == null) {
                LetoTrace.d("AppService", String.format("service subscribeHandler('%s',%s,%s)", name, data, viewId));
            }
            // The name is single-quoted while data and viewId are inserted raw; onAppShow with {}
            // and 0 gives subscribeHandler('onAppShow',{},0).
            final String script = String.format("javascript:ServiceJSBridge.subscribeHandler('%s',%s,%s)", name, data, viewId);
            // Posting to the main looper lets callers use any thread; webView is checked when the
            // task runs because it may be destroyed in the meantime.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascript(script, callback);
                    }
                }
            });
        }
    }

    @Override
    public void subscribe(String name) {
        // Only marks the name; its one effect here is to suppress the trace in evaluateSubscribe.
        subscribedEvents.put(name, true);
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    /**
     * Guards against timers staying paused when the start page is slow to finish; does nothing
     * once the WebView is destroyed.
     */
    private Runnable resumeTimersTask = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.resumeTimers();
            }
        }
    };

    @Override
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Holds only true values for subscribed names; any absent name reads as null, meaning not
     * subscribed.
     */
    private Map<String, Boolean> subscribedEvents = new HashMap<>();

    @Override
    public View getRootView() {
        return this;
    }
}
