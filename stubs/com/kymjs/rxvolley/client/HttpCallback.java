// Stand-in for the RxVolley HTTP library: the request callback, called on the main thread.
package com.kymjs.rxvolley.client;

import java.util.Map;

public abstract class HttpCallback {

    public void onPreStart() {
    }

    public void onSuccess(String t) {
    }

    /** Hands the body on to onSuccess(String) as UTF-8 text. */
    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(new String(t, java.nio.charset.StandardCharsets.UTF_8));
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
