/*
 * Initializes the ad SDK once per process from the app id in the AdConfig and hands the SDK's ad
 * manager to the banner and interstitial classes. onInit does nothing when the config is null or
 * its app id is empty. A static flag makes later instances skip initialization. The app name
 * defaults to the label returned by BaseAppUtil unless the config supplies its own.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.util.BaseAppUtil;

@Keep
public class ToutiaoADManager extends BaseADManager {

    /**
     * Static, so it is shared by every instance; it is set only after TTAdSdk.init returns, and it
     * is not synchronized.
     */
    private static boolean sInit = false;
    private final String version = "2.0.1.7";
    private final String TAG = ToutiaoADManager.class.getSimpleName();

    public ToutiaoADManager(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    protected void onInit() {
        if (mAdConfig != null) {
            if (!TextUtils.isEmpty(mAdConfig.getApp_id())) {
                if (!sInit) {
                    String appName = BaseAppUtil.getAppName(mContext, mContext.getPackageName());
                    // A non-empty app name from the config replaces the label looked up from the
                    // package.
                    if (!TextUtils.isEmpty(mAdConfig.getAppName())) {
                        appName = mAdConfig.getAppName();
                    }
                    Log.i(TAG, "toutiao init: " + mAdConfig.getApp_id() + " - " + appName);
                    TTAdSdk.init(mContext, buildConfig(mContext, mAdConfig.getApp_id(),appName));
                    sInit = true;
                }
            }
        }

    }

    /**
     * The ad classes call this in their own onInit to create a loader, so it reads SDK state that
     * onInit is meant to have set up first.
     */
    public static TTAdManager getTTAdManager(){
        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildConfig(Context context, String appId, String appName) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(true)//是否支持多进程，true支持
                .build();
    }
}
