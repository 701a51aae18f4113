package cn.valnetia.gamemaster.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ad.hw.HuaweiAdProvider;
import cn.valnetia.gamemaster.ad.splash.SplashAd2;
import cn.valnetia.gamemaster.ad.splash.SplashAdProxy;
import cn.valnetia.gamemaster.ad.tobid.WindMillInitializer;

/**
 * 广告管理器：启动时初始化第三方广告 SDK，并创建开屏广告
 */
public class AdManager {

    public static void init(@NonNull Activity activity) {
        HuaweiAdProvider.getInstance().initSdk(activity);
        WindMillInitializer.initialize(activity.getApplicationContext());
    }

    /**
     * @param showPrivacy the privacy dialog was shown on this start, so the privacy page stands in
     *                    for an ad
     * @param disableOwn  init had already run, so the app's own ad is not chosen first
     */
    @NonNull
    public static SplashAd2 createSplashAd(@NonNull Activity activity, boolean showPrivacy, boolean disableOwn) {
        return new SplashAdProxy(activity, showPrivacy, disableOwn);
    }
}
