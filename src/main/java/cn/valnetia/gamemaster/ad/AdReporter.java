package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;

import helper.AppContextHelper;

/**
 * Checks whether the app's own ads (floating ad, user center icon and entries) may show now, opens
 * them, and reports splash ad events.
 */
public class AdReporter {
    private static final AdReporter INSTANCE = new AdReporter();

    @NonNull
    public static AdReporter getInstance() {
        return INSTANCE;
    }

    /** The request of the ad loaders started from a page. */
    @NonNull
    public static ConfigDownloader.DownloadRequest createRequestParams(@NonNull Activity activity) {
        return AppContextHelper.createDownloadRequest(activity.getApplicationContext());
    }

    /** Within its on-line schedule now. */
    public static boolean isConfigInTime(@Nullable AdConfigInfo config) {
        return AdManager2.isAdValid(config);
    }

    /** Visible to the signed-in user's status in this app version. */
    public static boolean isConfigShowable(@Nullable AdConfigInfo config) {
        return config != null && AdManager2.isAdVisibleToSession(config);
    }

    public static boolean isImageInTime(@Nullable AdImageInfo info) {
        return isConfigInTime(info);
    }

    public static boolean isImageShowable(@Nullable AdImageInfo info) {
        return isConfigShowable(info);
    }

    public static boolean isInShowTime(@Nullable AdInfo ad) {
        return isConfigInTime(ad);
    }

    public static boolean isShowCountAvailable(@Nullable AdInfo ad) {
        return isConfigShowable(ad);
    }

    /** A floating ad's click: its app through the deep link when one opens, else its jump. */
    public void handleClick(@NonNull Activity activity, int jumpType, @Nullable String jumpUrl, @Nullable String id,
                            @Nullable String name, @Nullable String deepLink) {
        if (!TextUtils.isEmpty(deepLink)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
                return;
            } catch (ActivityNotFoundException e) {
                // No app takes the link: the ad's own jump below.
            }
        }
        AdManager2.getInstance().handleAction(activity, jumpType, jumpUrl, name, false, false);
    }

    public static void openAdPage(@NonNull Activity activity, @NonNull String url, @NonNull Class<?> pageClass, @Nullable String title,
                                  int requestCode, boolean fullScreen, boolean shareSwitch, boolean withFullScreen) {
        AdManager2.openPage(activity, url, pageClass, title, requestCode, fullScreen, shareSwitch, withFullScreen);
    }

    /** The start page's ad statistic: which ad (or a third-party one), clicked or not, why it closed. */
    public static void reportSplashEvent(Context context, @Nullable AdConfigInfo config, boolean isThirdAd, boolean isClicked,
                                         @NonNull String closeReason) {
        AdManager2.reportAdStatistic(context, config, isThirdAd, isClicked, closeReason);
    }
}
