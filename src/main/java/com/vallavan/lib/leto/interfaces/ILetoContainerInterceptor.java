package com.vallavan.lib.leto.interfaces;

import android.webkit.ValueCallback;

/** May take a service event before the container hands it to the game; true when it did. */
public interface ILetoContainerInterceptor {

    boolean interceptServiceEvent(String event, String data, int webViewId, ValueCallback<String> callback);
}
