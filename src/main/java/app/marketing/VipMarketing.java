/*
 * Decides whether a VIP-expiry marketing event should open a popup, and which web page it opens.
 * Events are plain strings matched against the constants below. shouldShowPopup and showPopup both
 * branch on isAbTestDisabled, which reads ABTestManager. When isAbTestDisabled is false,
 * shouldShowPopup also checks a per-user "shown" flag in AppSettings. buildPopupUrl maps the sc
 * group and the purchased group to different pages under WebUrls.getBaseUrl(), and logEvent writes
 * events to SdkLog at debug level.
 */
package app.marketing;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.ui.ActivityWebLimitLoading;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import dalvolin.logging.SdkLog;

/**
 * VIP到期、即将到期营销方案
 */

public class VipMarketing {
    private static final String logTag = "DalvolinMarketing";

    /**
     * Six VIP event names. Three with the sc suffix and three with the purchased suffix drive
     * isScEvent, isPurchasedEvent and URL choice.
     */
    public static final String vipSoonExpiredSc = "vip_soon_expired_sc";
    public static final String vipSoonExpiredPurchased = "vip_soon_expired_purchased";
    public static final String vipExpiredSc = "vip_expired_sc";
    public static final String vipExpiredPurchased = "vip_expired_purchased";
    public static final String vipExpiredPurchasedTwice = "vip_expired_purchased_twice";
    public static final String vipExpiredScTwice = "vip_expired_sc_twice";

    public static final String inlandAccelSc = "inland_accel_sc";
    public static final String inlandAccelPurchased = "inland_accel_purchased";
    public static final String overseaAccelSc = "oversea_accel_sc";
    public static final String overseaAccelPurchased = "oversea_accel_purchased";

    /**
     * Source retention only, so it marks which strings are event names and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface MarketingMark {
    }

    public static boolean isPurchasedEvent(@MarketingMark String event) {
        return vipSoonExpiredPurchased.equals(event) ||
                vipExpiredPurchased.equals(event) ||
                vipExpiredPurchasedTwice.equals(event);
    }

    public static boolean isScEvent(@MarketingMark String event) {
        return vipSoonExpiredSc.equals(event) ||
                vipExpiredSc.equals(event) ||
                vipExpiredScTwice.equals(event);
    }

    /**
     * The sc test runs first, then purchased, then the fallback. "vip_expired_sc_twice" gives
     * .../popup/user-onboarding, "vip_soon_expired_purchased" gives .../popup/user-renewal, and
     * null or any other string gives .../overdueshow.
     */
    public static String buildPopupUrl(String event) {
        if (isScEvent(event)) {
            return String.format("%s/app_information/#/popup/user-onboarding", WebUrls.getBaseUrl());
        } else if (isPurchasedEvent(event)) {
            return String.format("%s/app_information/#/popup/user-renewal", WebUrls.getBaseUrl());
        } else {
            return String.format("%s/app_information/#/overdueshow", WebUrls.getBaseUrl());
        }
    }

    /**
     * Matches eight names: the six VIP events plus the two oversea accel ones. The inland accel
     * names do not match.
     */
    public static boolean isMarketingEvent(@MarketingMark String event) {
        return vipSoonExpiredSc.equals(event) ||
                vipSoonExpiredPurchased.equals(event) ||
                vipExpiredSc.equals(event) ||
                vipExpiredPurchased.equals(event) ||
                vipExpiredPurchasedTwice.equals(event) ||
                vipExpiredScTwice.equals(event) ||
                overseaAccelSc.equals(event) ||
                overseaAccelPurchased.equals(event);
    }

    public static void logEvent(@MarketingMark String event) {
        SdkLog.logDebug("[%s] %s", logTag, event);
    }

    /**
     * Only the six VIP events can return true; accel events always return false.
     */
    public static boolean shouldShowPopup(@MarketingMark String event) {
        final boolean isMarketingEvent = vipSoonExpiredSc.equals(event) ||
                vipSoonExpiredPurchased.equals(event) ||
                vipExpiredSc.equals(event) ||
                vipExpiredPurchased.equals(event) ||
                vipExpiredPurchasedTwice.equals(event) ||
                vipExpiredScTwice.equals(event);
        // In this branch the per-user flag is never read, so the result depends only on the event.
        if (isAbTestDisabled())
            return isMarketingEvent;
        final String uid = AccountManager.getInstance().getUserId();
        final boolean shouldShow = AppSettings.getInstance().isMarketingShown(uid);
        // With A/B testing on, a VIP event shows only when isMarketingShown returns false for the
        // current user id.
        return !shouldShow && isMarketingEvent;
    }

    /**
     * Returns true exactly when ABTestManager.isNone() is false.
     */
    public static boolean isAbTestDisabled() {
        return !ABTestManager.isNone();
    }

    /**
     * When isAbTestDisabled is true, the page comes from buildPopupUrl with the name
     * "marketingS14". Otherwise every event opens the overdueshow page with "vipPurchaseGuide".
     * The listener is passed through unchanged.
     */
    public static void showPopup(Context context, @MarketingMark String event, @NonNull ActivityWebLimitLoading.DestroyListener listener) {
        if (isAbTestDisabled()) {
            ActivityWebLimitLoading.startWithCallback(context, buildPopupUrl(event), "marketingS14", true, listener);
        } else {
            ActivityWebLimitLoading.startWithCallback(context, String.format("%s/app_information/#/overdueshow", WebUrls.getBaseUrl()), "vipPurchaseGuide", true, listener);
        }
    }
}
