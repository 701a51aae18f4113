/*
 * Holds the most recently downloaded H5Config and reads single values from it. Each getter passes
 * one list getter of H5Config.Field to first, which returns that list's first string or null.
 * Until a call to requestConfig has led to a successful download, every getter returns null. Some
 * getters return the stored path as it is, and others prefix it with the portal picture base URL
 * through buildPictureUrl. All values come back as strings, including coupon ids, hours, intervals
 * and counts, so callers must parse them and handle bad values.
 */
package cn.valnetia.gamemaster.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.bean.portal.H5Config;
import cn.valnetia.gamemaster.data.EtagDownloader;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.portal.PortalUrls;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

/**
 * The portal's image URLs and popup settings (the h5Common config of the user's A/B test group),
 * downloaded by PortalUrls. The last config received stays in use.
 */
public class PortalImageUrls {

    /**
     * Created eagerly; the only state is the config, which is shared by all callers.
     */
    private static final PortalImageUrls INSTANCE = new PortalImageUrls();

    /**
     * Null until the first download parses. After that each new config replaces the whole object
     * and it is never cleared. It is volatile so a reader on another thread sees the newest
     * object.
     */
    @Nullable
    private volatile H5Config config;

    @NonNull
    public static PortalImageUrls getInstance() {
        return INSTANCE;
    }

    /** The A/B test group the user belongs to: the selected scheme. */
    @NonNull
    public static String getAbTestGroup() {
        return ABTestManager.getSelectedScheme();
    }

    /** Downloads the config of the user's current group. */
    public void requestConfig() {
        // Each call starts a new download; a successful one replaces the config as a whole.
        new PortalUrls().startDownload(new EtagDownloader.Callback() {
            @Override
            public void onSuccess(@Nullable byte[] jsonBlob) {
                // A null blob leaves the previous config in place.
                if (jsonBlob != null) {
                    // The bytes are decoded as UTF-8 before Gson parses them into H5Config.
                    config = new Gson().fromJson(new String(jsonBlob, StandardCharsets.UTF_8), H5Config.class);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * The full address of a picture path of the config, on the portal picture server.
     */
    @Nullable
    public static String buildPictureUrl(@Nullable String path) {
        // Plain concatenation with no separator added: if the base ends in "/" and the path is
        // "vip/a.png", the result is the base followed by "vip/a.png". A null path gives null, so
        // a missing value stays null through the chained getters below.
        return path == null ? null : SundryConfigLoader.config.getPortalPictureBaseUrl() + path;
    }

    /**
     * The config's first value of a list, or null while there is no config or no value.
     */
    @Nullable
    private String first(@NonNull Function<H5Config.Field, List<String>> source) {
        // The volatile field is read once, so the whole lookup uses one config even if a download
        // replaces it partway through.
        H5Config current = config;
        H5Config.Field field = current == null ? null : current.getField();
        List<String> values = field == null ? null : source.apply(field);
        // A list of ["a", "b"] gives "a". A missing config, field or list, or an empty list, gives
        // null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    // Picture paths of the VIP expiry and first-purchase popups (wholeBackground: the picture
    // covering the whole popup).

    @Nullable
    public String getVipExpiredScBgUrl(boolean wholeBackground) {
        // wholeBackground chooses between the WholeBg list and the plain source list. The result
        // is a raw path either way.
        return first(wholeBackground ? H5Config.Field::getVipExpiredScWholeBgSource : H5Config.Field::getVipExpiredScSource);
    }

    @Nullable
    public String getVipExpiredScS14WholeBgUrl() {
        // The S14 variants have only a whole-background form, so they take no flag.
        return first(H5Config.Field::getVipExpiredScS14WholeBgSource);
    }

    @Nullable
    public String getVipSoonExpiredScBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getVipSoonExpiredScWholeBgSource : H5Config.Field::getVipSoonExpiredScSource);
    }

    @Nullable
    public String getVipSoonExpiredScS14WholeBgUrl() {
        return first(H5Config.Field::getVipSoonExpiredScS14WholeBgSource);
    }

    @Nullable
    public String getVipExpiredPurchasedBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getVipExpiredPurchasedWholeBgSource : H5Config.Field::getVipExpiredPurchasedSource);
    }

    @Nullable
    public String getVipExpiredPurchasedS14WholeBgUrl() {
        return first(H5Config.Field::getVipExpiredPurchasedS14WholeBgSource);
    }

    @Nullable
    public String getVipExpiredPurchasedTwiceBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getVipExpiredPurchasedTwiceWholeBgSource : H5Config.Field::getVipExpiredPurchasedTwiceSource);
    }

    @Nullable
    public String getVipExpiredPurchasedTwiceS14WholeBgUrl() {
        return first(H5Config.Field::getVipExpiredPurchasedTwiceS14WholeBgSource);
    }

    @Nullable
    public String getVipExpiredScTwiceBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getVipExpiredScTwiceWholeBgSource : H5Config.Field::getVipExpiredScTwiceSource);
    }

    @Nullable
    public String getVipExpiredScTwiceS14WholeBgUrl() {
        return first(H5Config.Field::getVipExpiredScTwiceS14WholeBgSource);
    }

    @Nullable
    public String getVipSoonExpiredPurchasedBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getVipSoonExpiredPurchasedWholeBgSource : H5Config.Field::getVipSoonExpiredPurchasedSource);
    }

    @Nullable
    public String getVipSoonExpiredPurchasedS14WholeBgUrl() {
        return first(H5Config.Field::getVipSoonExpiredPurchasedS14WholeBgSource);
    }

    @Nullable
    public String getInlandAccelScUrl() {
        // Inland acceleration has one picture for each state, with no whole-background choice.
        return first(H5Config.Field::getInlandAccelScSource);
    }

    @Nullable
    public String getInlandAccelPurchasedUrl() {
        return first(H5Config.Field::getInlandAccelPurchasedSource);
    }

    @Nullable
    public String getOverseaAccelScBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getOverseaAccelScWholeBgSource : H5Config.Field::getOverseaAccelScSource);
    }

    @Nullable
    public String getOverseaAccelPurchasedBgUrl(boolean wholeBackground) {
        return first(wholeBackground ? H5Config.Field::getOverseaAccelPurchasedWholeBgSource : H5Config.Field::getOverseaAccelPurchasedSource);
    }

    // The accel intercept popups of foreign and inland games: pictures, trial coupon, how often.

    @Nullable
    public String getNewForeignDialogScBgUrl() {
        return first(H5Config.Field::getNewForeignDialogSCBgUrl);
    }

    @Nullable
    public String getNewForeignDialogPurchasedBgUrl() {
        return first(H5Config.Field::getNewForeignDialogPurchasedBgUrl);
    }

    @Nullable
    public String getNewForeignDialogCouponId() {
        // The coupon id is returned exactly as configured.
        return first(H5Config.Field::getNewForeignDialogCouponId);
    }

    @Nullable
    public String getNewForeignDialogCouponHour() {
        // The hour, interval and popup count below are returned as strings; nothing here converts
        // them to numbers.
        return first(H5Config.Field::getNewForeignDialogCouponHour);
    }

    @Nullable
    public String getNewForeignDialogInterval() {
        return first(H5Config.Field::getNewForeignDialogInterval);
    }

    @Nullable
    public String getNewForeignDialogPopupCount() {
        // The foreign popup has a popup count; the inland set below has no count getter.
        return first(H5Config.Field::getNewForeignDialogPopupCount);
    }

    @Nullable
    public String getNewInlandDialogScBgUrl() {
        return first(H5Config.Field::getNewInlandDialogSCBgUrl);
    }

    @Nullable
    public String getNewInlandDialogPurchasedBgUrl() {
        return first(H5Config.Field::getNewInlandDialogPurchasedBgUrl);
    }

    @Nullable
    public String getNewInlandDialogCouponId() {
        return first(H5Config.Field::getNewInlandDialogCouponId);
    }

    @Nullable
    public String getNewInlandDialogCouponHour() {
        return first(H5Config.Field::getNewInlandDialogCouponHour);
    }

    @Nullable
    public String getNewInlandDialogInterval() {
        return first(H5Config.Field::getNewInlandDialogInterval);
    }

    // Picture paths of the home page VIP float view.

    @Nullable
    public String getTryOutFloatUrl() {
        // Returns raw paths without the base URL.
        return first(H5Config.Field::getTryOutFloatSource);
    }

    @Nullable
    public String getRenewalVipWillExpireFloatUrl() {
        return first(H5Config.Field::getRenewalVipWillExpireFloatSource);
    }

    // Full picture addresses of the translation tutorial's background, the VIP page's translation
    // banner and buy dialog.

    @Nullable
    public String getTranslateTutorialBgUrl() {
        // Full address through buildPictureUrl; if the config has no value, the result is still
        // null.
        return buildPictureUrl(first(H5Config.Field::getTranslateTutorialBgSource));
    }

    @Nullable
    public String getTranslatePurchaseBannerUrl() {
        return buildPictureUrl(first(H5Config.Field::getTranslatePurchaseBannerSource));
    }

    @Nullable
    public String getTranslateBuyBgUrl() {
        return buildPictureUrl(first(H5Config.Field::getTranslatePurchaseDialogBgSource));
    }

    // Home page float views: the login guide's and the college discount's full picture addresses,
    // and the discount coupon's picture path (its view builds the address).

    @Nullable
    public String getHomepageLoginFloatViewBgUrl() {
        return buildPictureUrl(first(H5Config.Field::getHomepageLoginFloatViewBgSource));
    }

    @Nullable
    public String getCollegeDiscountFloatViewBgUrl() {
        return buildPictureUrl(first(H5Config.Field::getCollegeDiscountFloatViewBgSource));
    }

    @Nullable
    public String getDiscountCouponFloatViewBgUrl() {
        return first(H5Config.Field::getDiscountCouponFloatViewBgSource);
    }
}
