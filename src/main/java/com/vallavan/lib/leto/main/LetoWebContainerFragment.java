/*
 * Joins a script-driven app service view to the native API dispatcher and to the hosting
 * activity's lifecycle. onActivityCreated builds an AppConfig from the manifest MGC_APPID and the
 * logged-in user id, then builds an ApiDispatcher and an AppService from it, and adds the
 * AppService as a full-size view. Lifecycle changes reach the script as subscribe-handler events,
 * but only after onServiceReady has been called. API calls from the script go to the dispatcher.
 * Permission-gated calls are parked until the permission result arrives and are then replayed or
 * failed. Log-event disables are remembered so they can be applied to a service created later.
 */
package com.vallavan.lib.leto.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiDispatcher;
import com.vallavan.lib.leto.api.ApiRequest;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerInterceptor;
import com.vallavan.lib.leto.service.AppService;
import com.vallavan.lib.leto.utils.StringUtil;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理服务层与界面层的事件绑定以及与客户端的交互
 */
public class LetoWebContainerFragment extends Fragment implements ILetoContainer {

    private ApiDispatcher apiBridge;
    private AppConfig appConfig;
    private FrameLayout rootView;
    private AppService appService;
    /**
     * Set only by onServiceReady and never cleared. It gates the lifecycle events sent in onResume
     * and onPause.
     */
    private boolean serviceReady;
    private FrameLayout adContainer;
    /**
     * When an interceptor is set, it sees every service event first and can consume it.
     */
    private ILetoContainerInterceptor interceptor;

    /* Requests waiting for a permission result, keyed by the joined permission names */
    private Map<String, ApiRequest> pendingPermissionRequests = new HashMap<String, ApiRequest>();
    /**
     * Disables made before onActivityCreated are replayed onto the new AppService there. The value
     * is always true, so only the keys matter.
     */
    private Map<String, Boolean> disabledLogEvents = new HashMap<String, Boolean>();

    @Keep
    public static LetoWebContainerFragment create(String url){
        LetoWebContainerFragment fragment = new LetoWebContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("c_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout root is cast to FrameLayout, so the layout's root element must be one.
        rootView = (FrameLayout) inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_web_container_fragment"), container, false);
        adContainer = (FrameLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.ad_container"));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments is non-null only for fragments built through create.
        String url = getArguments().getString("c_url");

        String appId = BaseAppUtil.getMetaStringValue(getContext(), "MGC_APPID");
        String userId = LoginManager.getUserId(getContext());
        appConfig = new AppConfig(appId, userId);
        // Order matters here: the config is needed by the dispatcher, and both are passed into the
        // AppService.
        apiBridge = new ApiDispatcher(getActivity(), appConfig);
        appService = new AppService(getContext(), appConfig, apiBridge);
        appService.setCustomUrl(url);

        // Applies the disables recorded by disableLogEvent before the service existed.
        Iterator iterator = disabledLogEvents.keySet().iterator();
        while (iterator.hasNext()){
            String event = (String) iterator.next();
            appService.disableLogEvent(event);
        }

        // The AppService is itself the view that fills the fragment.
        rootView.addView(appService, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        super.onResume();

        apiBridge.onResume();

        // Before onServiceReady, no foreground or show events are sent, even though the dispatcher
        // was already resumed.
        if(appService == null || !serviceReady){
            return;
        }

        notifyServiceSubscribeHandler("onAppEnterForeground", "{}", 0);
        // onAppShow carries the AppConfig launch info serialized as a string.
        notifyServiceSubscribeHandler("onAppShow", appConfig.getLaunchInfo().toString(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(appService != null && serviceReady){
            // Sends background with mode hang, then hide, before the dispatcher is paused.
            notifyServiceSubscribeHandler("onAppEnterBackground", "{\"mode\":\"hang\"}", 0);
            notifyServiceSubscribeHandler("onAppHide", "{}", 0);
        }

        apiBridge.onPause();
    }

    @Override
    public void invoke(String event, String callbackId, IApiCallback callback) {
        if (apiBridge != null) {
            apiBridge.invoke(event, callbackId, callback);
        }
    }

    @Override
    public void killContainer() {
        // Finishes the whole host activity, not only this fragment.
        getActivity().finish();
    }

    @Override
    public void reloadContainer(String customUrl) {
        if(appService != null){
            appService.reload(customUrl);
        }
    }

    @Override
    public void pauseContainer() {
        if(appService != null){
            appService.pause();
        }
    }

    @Override
    public void resumeContainer() {
        if(appService != null){
            appService.resume();
        }
    }

    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public void disableLogEvent(String event) {
        disabledLogEvents.put(event, true);
        if(appService !=  null){
            appService.disableLogEvent(event);
        }
    }

    @Override
    public Rect getMenuButtonBoundingClientRect() {
        // Always returns an empty rectangle. getRunningGameId, onPageEvent and getReportManager
        // below likewise return fixed values.
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public String getRunningGameId() {
        return "";
    }

    @Override
    public boolean onPageEvent(String event, String params){
        return false;
    }

    @Override
    public ReportTaskManager getReportManager() {
        return null;
    }

    @Override
    public String getFrameworkVersion() {
        // Prefers the version reported by the service. It falls back to "3.0.1" when there is no
        // service or the service reports an empty string.
        if(appService != null && !TextUtils.isEmpty(appService.getFrameworkVersion())){
            return appService.getFrameworkVersion();
        }

        return "3.0.1";
    }

    @Override
    public Context getLetoContext(){
        return getContext();
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public void onServiceReady() {
        this.serviceReady = true;
    }

    @Override
    public void notifyPageSubscribeHandler(String event, final String listener, int[] webviewIds){
        // The event name is quoted, but the listener is inserted raw, so it must be a valid JS
        // expression such as JSON. For example, event onShow with listener {} gives
        // ViewJSBridge.subscribeHandler('onShow',{}). The && guard skips the call when
        // ViewJSBridge is undefined. webviewIds is not used.
        String js = String.format("javascript:ViewJSBridge && ViewJSBridge.subscribeHandler('%s',%s)",
                event, listener);

        appService.loadJavascript(js);
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String listener, int reqId) {
        // Same as the four-argument form with no result callback.
        notifyServiceSubscribeHandler(event, listener, reqId, null);
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String listener, int reqId, ValueCallback<String> callback) {
        // An interceptor that returns true consumes the event, and the AppService never receives
        // it.
        if(interceptor != null && interceptor.interceptServiceEvent(event, listener, reqId, callback)){
            return ;
        }

        if(appService != null){
            appService.subscribeHandler(event, listener, reqId, callback);
        }
    }

    @Override
    public void onPageHandleInvoke(String event, String data, IApiCallback callback) {
        // Goes straight to the dispatcher with no null check, so it relies on onActivityCreated
        // having run.
        apiBridge.invoke(event, data, callback);
    }

    @Override
    public void onPermissionRequested(String[] permissions, ApiRequest api) {
        // Below API 23 nothing happens: the request is neither stored nor answered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The result handler builds the key the same way, so the same permission list maps
            // back to this request. A second request for the same list before the result arrives
            // replaces the first.
            String key = StringUtil.join(",", Arrays.asList(permissions), true);
            pendingPermissionRequests.put(key, api);
            // Every request shares code 10000, and responses are told apart only by the
            // permission-list key.
            requestPermissions(permissions, 10000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 10000){
            // Counts as granted only if every result is PERMISSION_GRANTED. An empty grantResults
            // array leaves granted true.
            boolean granted = true;
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    granted = false;
                    break;
                }
            }

            String key = StringUtil.join(",", Arrays.asList(permissions), true);
            // Removing the entry means each parked request is answered at most once.
            ApiRequest requested = pendingPermissionRequests.remove(key);

            if(granted){
                if(requested != null){
                    // On a grant, the original API call is replayed through invoke with its stored
                    // param and callback.
                    invoke(requested.api, requested.param, requested.callback);
                }
            }else if(requested != null){
                // On a denial, the caller's callback receives a RESULT_FAIL package with null
                // data.
                requested.callback.onResult(AbsModule.packageResultData(AbsModule.RESULT_FAIL, null));
            }
        }else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setInterceptor(ILetoContainerInterceptor interceptor) {
        this.interceptor = interceptor;
    }
}
