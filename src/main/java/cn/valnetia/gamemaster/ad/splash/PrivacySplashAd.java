/*
 * Splash entry for the privacy statement page. create always returns a new instance, and building
 * one reports an ad-request statistic. It never waits and, when shown, reports type 3 with result
 * -1.
 */
package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.statistic.StatisticEvents;

/**
 * “隐私协议声明”页面
 */
public class PrivacySplashAd extends BaseSplashAd {

    private static final String TAG = "ContosoAD";
    private static final String TAG_PRIVACY = "SplashAdPrivacy";

    @NonNull
    public static BaseSplashAd create() {
        return new PrivacySplashAd();
    }

    private PrivacySplashAd() {
        // The statistic is sent from the private constructor, so it is reported once each time
        // create is called.
        StatisticEvents.reportAdRequestResult("ab_newuser", true);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean needWait() {
        return false;
    }

    @Override
    public void prepare(Activity activity) {}

    @Override
    public void show(@NonNull Activity activity, @NonNull SplashAd2.ShowCallback callback) {
        callback.call(getType(), -1);
    }
}
