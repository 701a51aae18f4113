package com.vallavan.lib.leto.service.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.vallavan.lib.leto.interfaces.ServiceEventSink;

/**
 * The web view a mini game's service script runs in. The script reaches the app through the
 * "ServiceJSCore" object: publishHandler(event, params, viewIds) for events, invokeHandler(api,
 * params, callbackId) for API calls (answered through ServiceJSBridge.invokeCallbackHandler) and
 * invokeHandlerSync(api, params) for an API that answers at once.
 */
public class ServiceWebView extends WebView {

    private ServiceEventSink jsHandler;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ServiceWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new ServiceJSCore(), "ServiceJSCore");
    }

    public void setJsHandler(ServiceEventSink jsHandler) {
        this.jsHandler = jsHandler;
    }

    /** The object the service script calls; calls come on a script thread and go on to the main thread. */
    public class ServiceJSCore {

        @JavascriptInterface
        public void publishHandler(final String event, final String params, final String viewIds) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (jsHandler != null) {
                        jsHandler.dispatchEvent(event, params, viewIds);
                    }
                }
            });
        }

        @JavascriptInterface
        public void invokeHandler(final String event, final String params, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (jsHandler != null) {
                        jsHandler.invokeApi(event, params, callbackId, false);
                    }
                }
            });
        }

        @JavascriptInterface
        public String invokeHandlerSync(String event, String params) {
            return jsHandler == null ? null : jsHandler.invokeApi(event, params, "0", true);
        }
    }
}
