/*
 * The in-house splash ad. create refuses to build it when the channel is invalid, the device is
 * not activated, or a splash was already recorded for today. prepare starts the config and picture
 * downloads through two inner listeners. Those listeners move two state fields out of NOTRESPOND,
 * and needWait keeps returning true until they do. show itself reports result -1 immediately, the
 * same code TripartiteSplashAd uses when it has no ad data.
 */
package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ad.AdCallbackManager;
import cn.valnetia.gamemaster.ad.AdResourceLoader;
import cn.valnetia.gamemaster.data.AppSettings;

import com.dalvolin.common.Logger;
import com.dalvolin.common.utils.AppContextProvider;

import helper.AppContextHelper;

import java.util.Calendar;

/**
 * 我们自己的开屏广告
 */
public class OwnSplashAd extends BaseSplashAd {

    private enum DownloadState {NOTRESPOND, SUCCESS, FAIL}

    private static final String TAG = "ContosoAD";
    private static final String TAG_OWN = "SplashAdOwn";

    private final ConfigDownloadListener configListener = new ConfigDownloadListener();
    private final PictureDownloadListener pictureListener = new PictureDownloadListener();

    private DownloadState downloadState;
    /**
     * The chained assignment starts both states at NOTRESPOND; only the listener callbacks change
     * them afterwards.
     */
    private DownloadState pictureState = downloadState = DownloadState.NOTRESPOND;

    @Nullable
    public static OwnSplashAd create(boolean skipTodayCheck) {
        if (AdCallbackManager.isChannelInvalid()) {
            Logger.debug(TAG, String.format("[%s] - create null:channel invalid", TAG_OWN));
            return null;
        }
        // 未激活的设备, 不允许展示
        if (!AppSettings.getInstance().isActivated()) {
            Logger.debug(TAG, String.format("[%s] - create null:device not activated", TAG_OWN));
            return null;
        }
        // 当天已显示过开屏广告了，就不再显示
        if (isShownToday(skipTodayCheck)) {
            Logger.debug(TAG, String.format("[%s] - create null:already shown today", TAG_OWN));
            return null;
        }
        return new OwnSplashAd();
    }

    /**
     * 今天是否已经显示过开屏广告了，同时记录今天为最近显示日
     *
     * @return true 表示已经显示过了
     */
    static boolean isShownToday(boolean skipTodayCheck) {
        if(skipTodayCheck) {
            return false;
        }
        // Only the day of the year is stored and compared, not the year.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR); // 今天是一年中的第N天
        AppSettings appSettings = AppSettings.getInstance();
        int firstLogin = appSettings.getLastDayOfOpenScreenDialog();
        appSettings.setLastDayOfOpenScreenDialog(today);
        return today == firstLogin;
    }

    private boolean isDownloadPending() {
        return this.downloadState == DownloadState.NOTRESPOND;
    }

    private boolean isPicturePending() {
        return this.pictureState == DownloadState.NOTRESPOND;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean needWait() {
        // 广告配置尚未下载完成
        if (isDownloadPending() && !AdCallbackManager.isChannelInvalid()) {
            Logger.debug(TAG, String.format("[%s] - need wait for ad config download", TAG_OWN));
            return true;
        }
        // 广告图片尚未下载完成
        if (isPicturePending()) {
            Logger.debug(TAG, String.format("[%s] - need wait for own ad download", TAG_OWN));
            return true;
        }

        return false;
    }

    @Override
    public void prepare(Activity activity) {
        // The download request is built from the application context rather than the passed
        // activity, which is not used here.
        AdResourceLoader.loadSplashAd(AppContextHelper.createDownloadRequest(AppContextProvider.getContext()), configListener, pictureListener);
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull SplashAd2.ShowCallback callback) {
        callback.call(getType(), -1);
    }

    /**
     * 监听广告配置下载结果
     */
    private class ConfigDownloadListener implements AdCallbackManager.AdCallback {

        @Override
        public void onDownloadFail() {
            downloadState = DownloadState.FAIL;
            Logger.debug(TAG, String.format("[%s] - AdListener, onDownloadFail", TAG_OWN));
        }

        @Override
        public void onDownloadSuccess() {
            downloadState = DownloadState.SUCCESS;
            Logger.debug(TAG, String.format("[%s] - AdListener, onDownloadSuccess", TAG_OWN));
        }
    }

    /**
     * 监听广告图片下载结果
     */
    private class PictureDownloadListener implements AdCallbackManager.AdCallback {

        @Override
        public void onDownloadFail() {
            pictureState = DownloadState.FAIL;
            Logger.debug(TAG, String.format("[%s] - AdPictureListener, onDownloadFail", TAG_OWN));
        }

        @Override
        public void onDownloadSuccess() {
            pictureState = DownloadState.SUCCESS;
            Logger.debug(TAG, String.format("[%s] - AdPictureListener, onDownloadSuccess", TAG_OWN));
        }
    }
}
