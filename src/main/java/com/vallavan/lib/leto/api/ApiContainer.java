/*
 * Lets native code show a rewarded video ad and learn its outcome through IApiResultListener. It
 * works in one of two modes. Standalone, built from a context, config and ad view, it sends API
 * calls straight to its own RewardedVideoAdModule, and that module's service events loop back into
 * interceptServiceEvent. Delegating, it wraps an existing container, forwards invocations and
 * events to it, and installs itself as that container's interceptor. showVideo stores the listener
 * and issues create, load and show; the result arrives later as a close or error event, after
 * which the listener is cleared.
 */
package com.vallavan.lib.leto.api;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.vallavan.lib.leto.LetoConst;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.api.ad.RewardedVideoAdModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerInterceptor;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.util.BaseAppUtil;

import org.json.JSONObject;

@Keep
public class ApiContainer implements ILetoContainer, ILetoContainerInterceptor {

    /**
     * getValue returns the integer each constant was built with.
     */
    public enum ApiName {
        SHOW_VIDEO(0);
        ApiName(int i) {
            nativeInt = i;
        }
        public int getValue(){return nativeInt;}
        final int nativeInt;
    }

    @Keep
    public interface IApiResultListener {
        void onApiSuccess(ApiName api);
        /**
         * clicked is passed as true for a close without isEnded, and false for an error event.
         */
        void onApiFailed(ApiName api, boolean clicked);
    }

    private Context _ctx;
    private ViewGroup _adContainer;
    private AppConfig _appConfig;
    private RewardedVideoAdModule _videoModule;
    private IApiResultListener _listener;
    private ILetoContainer _delegateContainer;
    /**
     * Passed to the video module as its full-screen setting. It starts as true.
     */
    boolean mSkipIntegralDownload = true;

    /**
     * With a null config, a default one is built from the channel and user ids. It uses the
     * current time in milliseconds as the client key, the default scene, the mini-game classify
     * and ads enabled. No delegate is set, so this object handles its own events.
     */
    public ApiContainer(Context ctx, AppConfig appConfig, ViewGroup container) {
        _ctx = ctx;
        _adContainer = container;
        if (appConfig != null) {
            _appConfig = appConfig;
        } else {
            _appConfig = new AppConfig(BaseAppUtil.getChannelID(_ctx), LoginManager.getUserId(_ctx));
            _appConfig.setClientKey(String.valueOf(System.currentTimeMillis()));
            _appConfig.setScene(LetoScene.DEFAULT.ordinal());
            _appConfig.setPackageType(0);
            _appConfig.setMgcVersion("1.0.0");
            _appConfig.setClassify(LetoConst.APP_CLASSIFY_MINI_GAME);
            _appConfig.setAdEnabled(true);
        }
    }

    /**
     * Copies the config, ad view and context from the delegate, then registers this object as the
     * delegate's interceptor.
     */
    public ApiContainer(ILetoContainer delegateContainer) {
        _delegateContainer = delegateContainer;
        _appConfig = _delegateContainer.getAppConfig();
        _adContainer = _delegateContainer.getAdContainer();
        _ctx = _delegateContainer.getLetoContext();
        setInterceptor(this);
    }

    /**
     * Both of these act only in delegating mode, because setInterceptor ignores calls when there
     * is no delegate.
     */
    public void reinstallInterceptor() {
        setInterceptor(this);
    }

    public void uninstallInterceptor() {
        setInterceptor(null);
    }

    public void setAdContainer(ViewGroup adContainer) {
        _adContainer = adContainer;
    }

    /**
     * The module is created once, with this container as its container, and reused; the
     * full-screen flag is reapplied on every call. Replacing _listener means only the latest
     * caller hears the outcome. The three calls go through invoke, so in delegating mode they
     * reach the delegate rather than the module, and their direct results are ignored. Success or
     * failure is reported only from interceptServiceEvent.
     */
    public void showVideo(final IApiResultListener listener) {
        if (_videoModule == null) {
            _videoModule = new RewardedVideoAdModule(this, _appConfig);
        }
        _videoModule.setFullScreen(mSkipIntegralDownload);
        _listener = listener;
        invoke("RewardedVideoAd_create", "", new AbstractApiCallback("RewardedVideoAd_create", "") {
            @Override
            public void onResult(String s) {

            }
        });
        invoke("RewardedVideoAd_load", "", new AbstractApiCallback("RewardedVideoAd_load", "") {
            @Override
            public void onResult(String s) {

            }
        });
        invoke("RewardedVideoAd_show", "", new AbstractApiCallback("RewardedVideoAd_show", "") {
            @Override
            public void onResult(String s) {

            }
        });
    }

    @Override
    public void onPageHandleInvoke(String apiName, String data, IApiCallback callback) {

    }

    @Override
    public Context getLetoContext() {
        return _ctx;
    }

    @Override
    public Rect getMenuButtonBoundingClientRect() {
        return new Rect(0,0,0,0);
    }

    @Override
    public ViewGroup getAdContainer() {
        return _adContainer;
    }

    /**
     * Without a delegate, events go to interceptServiceEvent with no callback. This is how the
     * video module's close and error events reach the listener.
     */
    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webViewId) {
        if (_delegateContainer != null) {
            _delegateContainer.notifyServiceSubscribeHandler(event, data, webViewId);
        } else {
            this.notifyServiceSubscribeHandler(event, data, webViewId, null);
        }
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webViewId, ValueCallback<String> callback) {
        if (_delegateContainer != null) {
            _delegateContainer.notifyServiceSubscribeHandler(event, data, webViewId, callback);
        } else {
            this.interceptServiceEvent(event, data, webViewId, callback);
        }
    }

    @Override
    public void notifyPageSubscribeHandler(String event, String data, int[] appPageIds) {
        // do nothing
    }

    @Override
    public boolean onPageEvent(String event, String data) {
        if ( _delegateContainer != null) {
            return _delegateContainer.onPageEvent(event, data);
        }
        return false;
    }

    @Override
    public void onServiceReady() {
        // do nothing
    }

    /**
     * Without a delegate, calls reach only the video module. Anything invoked before showVideo
     * first creates the module gets no handling and no callback.
     */
    @Override
    public void invoke(String event, String data, IApiCallback callback) {
        if (_delegateContainer != null) {
            _delegateContainer.invoke(event, data, callback);
        } else {
            if (_videoModule != null) {
                _videoModule.invoke(event, data, callback);
            }
        }
    }

    @Override
    public ReportTaskManager getReportManager() {
        return null;
    }

    @Override
    public void onPermissionRequested(String[] permissions, ApiRequest apiRequest) {
        // do nothing
    }

    @Override
    public String getRunningGameId() {
        return _appConfig.getAppId();
    }

    @Override
    public void killContainer() {
        // do nothing
    }

    @Override
    public void disableLogEvent(String provider) {
        // do nothing
    }

    @Override
    public void reloadContainer(String query) {
        // do nothing
    }

    @Override
    public void pauseContainer() {
        // do nothing
    }

    @Override
    public void resumeContainer() {
        // do nothing
    }

    @Override
    public String getFrameworkVersion() {
        return null;
    }

    @Override
    public AppConfig getAppConfig() {
        return _appConfig;
    }

    /**
     * Without a delegate, the interceptor is discarded.
     */
    @Override
    public void setInterceptor(ILetoContainerInterceptor interceptor) {
        if (_delegateContainer != null) {
            _delegateContainer.setInterceptor(interceptor);
        }
    }

    /**
     * Returns true when the event is consumed. A close event counts as success only when its data
     * parses as JSON with isEnded true; missing, false or unparseable data becomes a failure with
     * clicked true. An error event reports failure with clicked false. In both cases the listener
     * is cleared, so each showVideo gets at most one outcome. onAppHide is answered at once and
     * consumed only when a callback is present; all other events return false.
     */
    @Override
    public boolean interceptServiceEvent(String event, String data, int webViewId, ValueCallback<String> callback) {
        if ("onAppRewardedVideoAdClose".equals(event)) {
            boolean ended = false;
            try {
                JSONObject obj = new JSONObject(data);
                ended = obj.optBoolean("isEnded");
            } catch (Throwable th){
            }
            if (ended) {
                if (_listener != null) {
                    _listener.onApiSuccess(ApiName.SHOW_VIDEO);
                }
            } else {
                if (_listener != null) {
                    _listener.onApiFailed(ApiName.SHOW_VIDEO, true);
                }
            }
            _listener = null;
            return true;
        }
        else if("onAppRewardedVideoAdError".equals(event)) {
            if (_listener != null) {
                _listener.onApiFailed(ApiName.SHOW_VIDEO, false);
                _listener = null;
            }
            return true;
        }
        else if ("onAppHide".equals(event)) {
            if (callback != null) {
                callback.onReceiveValue("");
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the flag and pushes it to the module if the module already exists.
     */
    public void setSkipIntegralDownload(boolean fullscreen) {
        mSkipIntegralDownload = fullscreen;
        if (_videoModule != null) {
            _videoModule.setFullScreen(mSkipIntegralDownload);
        }
    }

    /**
     * Once the module exists, its own state is reported rather than the field.
     */
    public boolean isSkipIntegralDownload(){
        if(_videoModule != null) {
            return _videoModule.isFullScreen();
        }
        return mSkipIntegralDownload;
    }
}
