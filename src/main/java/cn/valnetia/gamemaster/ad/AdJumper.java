package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.LocalUserInfo;

import helper.AppContextHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where an ad click leads, and which ads may be shown and clicked. The jump itself is
 * AdManager2.handleAction; the last jump argument (AdPosition) is 1 when a web page opens full
 * screen, else 0.
 */
public class AdJumper {

    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdPosition {
    }

    public static void jump(@NonNull Activity activity, int turnType, @Nullable String url, @Nullable String title,
                            boolean shareSwitch, @AdPosition int position) {
        AdManager2.getInstance().handleAction(activity, turnType, url, title, shareSwitch, position == 1);
    }

    public static void jumpTo(@NonNull Activity activity, int turnType, @Nullable String url, @Nullable String title,
                              boolean shareSwitch, @AdPosition int position) {
        jump(activity, turnType, url, title, shareSwitch, position);
    }

    /** Opens url in pageClass (or full screen when position is 1). */
    public static void openWebPage(@NonNull Activity activity, @NonNull String url, @NonNull Class<?> pageClass, @Nullable String title,
                                   int requestCode, boolean fullScreen, boolean shareSwitch, @AdPosition int position) {
        AdManager2.openPage(activity, url, pageClass, title, requestCode, fullScreen, shareSwitch, position == 1);
    }

    public static void jumpToLink(@NonNull Activity activity, @NonNull String url, @NonNull Class<?> pageClass, @Nullable String title,
                                  int requestCode, boolean fullScreen, boolean shareSwitch, @AdPosition int position) {
        openWebPage(activity, url, pageClass, title, requestCode, fullScreen, shareSwitch, position);
    }

    /** The jump position of an ad: 1 when its page opens full screen. */
    @AdPosition
    public static int buildExtra(@NonNull AdConfigInfo ad) {
        return ad.isOpenH5FullScreen() ? 1 : 0;
    }

    public static int buildParams(@NonNull AdConfigInfo ad) {
        return buildExtra(ad);
    }

    public static int getExtraFlag(@NonNull AdConfigInfo ad) {
        return buildExtra(ad);
    }

    public static int getExtraParams(@NonNull AdConfigInfo ad) {
        return buildExtra(ad);
    }

    public static int getJumpExtra(@NonNull AdConfigInfo ad) {
        return buildExtra(ad);
    }

    public static int getJumpAction(@NonNull AdConfigInfo ad) {
        return buildExtra(ad);
    }

    /**
     * Whether a click can go anywhere: a turn type that handleAction knows (all of 0 to 11 but 3),
     * with a target address for the web types 6 and 7.
     */
    public static boolean canJump(@Nullable AdConfigInfo ad) {
        if (ad == null) {
            return false;
        }
        int turnType = ad.getTurnType();
        if (turnType == 6 || turnType == 7) {
            return !TextUtils.isEmpty(ad.getTargetUrl());
        }
        return turnType >= 0 && turnType <= 11 && turnType != 3;
    }

    public static boolean isSupported(@Nullable AdConfigInfo ad) {
        return canJump(ad);
    }

    /** Within its on-line schedule now. */
    public static boolean isValid(@Nullable AdConfigInfo ad) {
        return AdManager2.isAdValid(ad);
    }

    public static boolean isAvailable(@Nullable AdConfigInfo ad) {
        return isValid(ad);
    }

    public static boolean canShow(@Nullable AdConfigInfo ad) {
        return isValid(ad);
    }

    /** Visible to users of this status (e.g. the new-user group) in this app version. */
    public static boolean isVisibleTo(@NonNull AdConfigInfo ad, int userStatus) {
        return AdManager2.isAdVisibleFor(ad, userStatus);
    }

    public static boolean matchesUserType(@NonNull AdConfigInfo ad, int userStatus) {
        return isVisibleTo(ad, userStatus);
    }

    public static boolean matchesUserGroup(@NonNull AdConfigInfo ad, int userStatus) {
        return isVisibleTo(ad, userStatus);
    }

    /** A bound of 0 is open, as in AdLoader.isInSchedule. */
    public static boolean isInTimeRange(long now, long start, long end) {
        return AdLoader.isInSchedule(now, start, end);
    }

    /**
     * The user's Honor account binding changed, and with it the OS ad that applies: the OS ad is
     * loaded again.
     */
    public static void refreshBindState(@Nullable LocalUserInfo userInfo) {
        AdDataInitializer.init(AppContextHelper.createDownloadRequest(AppMain.getContext()));
    }

    /** The channel query of ad and message requests, e.g. "?channel=huawei" or "". */
    @NonNull
    public static String getUrlParams() {
        return AdManager2.getChannelQuery();
    }
}
