/*
 * Abstract contract of a splash ad variant: a type code from AdType, whether it must still wait
 * for its config or images, prepare to start loading, and show, which reports back through
 * SplashAd2.ShowCallback.
 */
package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 开屏广告的基类：SplashAdProxy 按条件选出其中一种
 */
public abstract class BaseSplashAd {

    /**
     * 0 无广告，1 第三方广告，2 自营广告，3 隐私协议页
     */
    @IntDef({0, 1, 2, 3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdType {
    }

    @AdType
    public abstract int getType();

    /**
     * @return true 表示还需要等待（配置或图片尚未下载完成）
     */
    public abstract boolean needWait();

    /**
     * 开始加载，在代理创建时调用
     */
    public abstract void prepare(Activity activity);

    /**
     * The callback is the only way the page learns the outcome of the display.
     */
    public abstract void show(@NonNull Activity activity, @NonNull SplashAd2.ShowCallback callback);
}
