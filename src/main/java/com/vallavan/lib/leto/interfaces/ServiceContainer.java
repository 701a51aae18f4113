package com.vallavan.lib.leto.interfaces;

import android.view.View;
import android.webkit.ValueCallback;

/**
 * The service layer a mini game's script runs in (SPAService for a game, AppService for an H5 page):
 * the container hands it events for the game (notifyPage, evaluateSubscribe), native events it may
 * handle itself, and pauses, resumes or reloads it.
 */
public interface ServiceContainer {

    View getRootView();

    String getFrameworkVersion();

    /** Loads the given page; none reloads the current one. */
    void loadPage(String url);

    void notifyPage(String event, String data, int viewId);

    void evaluateSubscribe(String event, String data, int viewId, ValueCallback<String> callback);

    /** The event is one the game asked not to log. */
    void subscribe(String event);

    boolean handleNativeEvent(String event, String data, ILetoContainer container);

    void pauseWebView();

    void resumeWebView();

    default void reload(String url) {
        loadPage(url);
    }

    default void pause() {
        pauseWebView();
    }

    default void resume() {
        resumeWebView();
    }
}
