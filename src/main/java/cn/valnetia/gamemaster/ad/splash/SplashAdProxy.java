/*
 * Picks one concrete splash ad when it is constructed and then forwards show and needWait to it.
 * Construction also calls prepare right away, so loading starts as soon as the proxy exists. show
 * reports the chosen type to statistics after delegating, and onActivityDestroy tears down the
 * third-party ad scheduler whichever ad was chosen.
 */
package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.statistic.StatisticEvents;

import dalvolin.logging.SdkLog;

/**
 * 开屏广告代理器
 * <p>
 * 该类在内部，按一定条件，决定展示隐私协议页、自营广告或第三方广告
 */
public class SplashAdProxy implements SplashAd2 {

    private static final String TAG = "ContosoAD";
    private final static String PROXY_TAG = "SplashAdProxy";

    @NonNull
    private final BaseSplashAd currentAd;
    private final boolean showPrivacyAd;
    private final boolean disableOwnAd;

    public SplashAdProxy(@NonNull Activity activity, boolean showPrivacy, boolean disableOwn) {
        this.showPrivacyAd = showPrivacy;
        this.disableOwnAd = disableOwn;
        // The choice must come before the log and startAd, both of which use currentAd.
        this.currentAd = chooseAd();
        SdkLog.logDebug("[%s][%s] - create splash:%s", TAG, PROXY_TAG, currentAd.getType());
        startAd(activity);
    }

    @NonNull
    private BaseSplashAd chooseAd() {
        // The candidates are tried in order: privacy, own (unless disabled), third-party, then own
        // again with the daily check skipped. That last step runs even when disableOwnAd is true
        // and returns null only if the channel or activation check fails. PrivacySplashAd.create
        // never returns null, so showPrivacy always wins.
        BaseSplashAd result = this.showPrivacyAd ? PrivacySplashAd.create() : null;
        if (result == null && !disableOwnAd) {
            result = OwnSplashAd.create(false);
        }
        if (result == null) {
            result = TripartiteSplashAd.create();
        }
        if (result == null) {
            result = OwnSplashAd.create(true);
        }
        return result == null ? NoSplashAd.create() : result;
    }

    private void startAd(Activity activity) {
        this.currentAd.prepare(activity);
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull ShowCallback callback) {
        this.currentAd.show(activity, callback);
        // The type is reported after show returns, whatever result the callback received.
        StatisticEvents.reportLoginLaunchPage(currentAd.getType());
    }

    @Override
    public boolean needWait() {
        return this.currentAd.needWait();
    }

    @Override
    public void onActivityDestroy() {
        SdkLog.logDebug("[%s][%s] - onActivityDestroy", TAG, PROXY_TAG);
        AdTaskScheduler.getInstance().onDestroy();
    }
}
