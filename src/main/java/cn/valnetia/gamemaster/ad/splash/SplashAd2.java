package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ad.AdProvider;

/**
 * 开屏广告类
 */
public interface SplashAd2 {

    /**
     * 显示广告
     *
     * @param activity 当前 Activity 的实例
     * @param callback 显示结果回调
     */
    void show(@NonNull Activity activity,
              @NonNull ShowCallback callback);

    /**
     * 可能需要等待
     *
     * @return true 表示，还需要等待
     */
    boolean needWait();

    /**
     * 宿主 Activity 销毁事件
     */
    void onActivityDestroy();

    /**
     * Every implementation shown calls this exactly once per show, passing its own getType()
     * value.
     */
    interface ShowCallback {

        /**
         * @param adType     广告类型
         * @param showResult 显示结果
         */
        void call(@BaseSplashAd.AdType int adType, @AdProvider.ShowResult int showResult);
    }
}
