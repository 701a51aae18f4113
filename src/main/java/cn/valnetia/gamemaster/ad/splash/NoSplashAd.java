/*
 * Splash entry used when no other splash applies: it does nothing in prepare, never asks to wait,
 * and reports type 0 with result -1 as soon as it is shown.
 */
package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * “没有开屏广告”的空实现
 */
public class NoSplashAd extends BaseSplashAd {

    @NonNull
    public static NoSplashAd create() {
        return new NoSplashAd();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean needWait() {
        return false;
    }

    @Override
    public void prepare(Activity activity) {
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull SplashAd2.ShowCallback callback) {
        callback.call(getType(), -1);
    }
}
