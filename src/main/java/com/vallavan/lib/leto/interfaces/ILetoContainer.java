package com.vallavan.lib.leto.interfaces;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.vallavan.lib.leto.api.ApiRequest;
import com.vallavan.lib.leto.config.AppConfig;

/**
 * A place a mini game runs in (LetoActivity, WebViewActivity, LetoWebContainerFragment, or an
 * ApiContainer in front of one): the JS API calls and events between the game's pages and service
 * and the app, and the container's own controls (pause, resume, reload, kill).
 */
public interface ILetoContainer {

    Context getLetoContext();

    AppConfig getAppConfig();

    ViewGroup getAdContainer();

    Rect getMenuButtonBoundingClientRect();

    String getRunningGameId();

    String getFrameworkVersion();

    ReportTaskManager getReportManager();

    void invoke(String event, String data, IApiCallback callback);

    void onPageHandleInvoke(String event, String data, IApiCallback callback);

    boolean onPageEvent(String event, String data);

    void onServiceReady();

    void notifyServiceSubscribeHandler(String event, String data, int webViewId);

    void notifyServiceSubscribeHandler(String event, String data, int webViewId, ValueCallback<String> callback);

    void notifyPageSubscribeHandler(String event, String data, int[] webViewIds);

    void onPermissionRequested(String[] permissions, ApiRequest apiRequest);

    void killContainer();

    void disableLogEvent(String event);

    void reloadContainer(String query);

    void pauseContainer();

    void resumeContainer();

    void setInterceptor(ILetoContainerInterceptor interceptor);
}
