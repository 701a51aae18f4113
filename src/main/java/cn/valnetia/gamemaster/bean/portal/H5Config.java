/*
 * Holds an H5 display ratio and a large set of named string lists, filled by Gson from the keys in
 * the @SerializedName annotations. H5Config carries the ratio and one nested Field object. Field
 * holds 43 lists, each read back through a matching getter that returns the stored list, or null
 * when its key was absent. Nothing here validates, copies or combines the lists: callers pick the
 * list they need by getter and handle null and empty lists themselves. Both classes build a text
 * form through toString.
 */
package cn.valnetia.gamemaster.bean.portal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fixed once built: both fields are final and there are no setters, so a changed config means a
 * new instance.
 */
public class H5Config {

    /**
     * A plain int, so a missing ratio key gives 0, which cannot be told apart from an explicit 0
     * in the JSON; its unit and range are not checked here.
     */
    @SerializedName("ratio")
    private final int ratio;

    /**
     * Null when the "field" key is absent. toString below prints it as "null" in that case.
     */
    @SerializedName("field")
    private final Field field;

    /**
     * Lets code build a config directly; the constructor stores both arguments as given, with no
     * null check on field.
     */
    public H5Config(int ratio, Field field) {
        this.ratio = ratio;
        this.field = field;
    }

    /**
     * Callers must null-check the result before calling any list getter on it.
     */
    public Field getField() {
        return field;
    }

    /**
     * Returns the ratio exactly as stored; any scaling or bounds are left to the caller.
     */
    public int getRatio() {
        return ratio;
    }

    /**
     * Appends field by string concatenation, so a null field shows as "null".
     */
    @NonNull
    @Override
    public String toString() {
        return "H5Config{" +
                "ratio=" + ratio +
                ", field=" + field +
                '}';
    }

    @Keep
    public static class Field {

        /**
         * Every entry is a list of strings, so even a single value arrives wrapped in a
         * one-element list; an absent key leaves the list null, while an empty JSON array gives an
         * empty list.
         */
        @SerializedName("overseaAccelPurchasedSource")
        private List<String> overseaAccelPurchasedSource;
        @SerializedName("vipExpiredPurchasedTwiceSource")
        private List<String> vipExpiredPurchasedTwiceSource;
        @SerializedName("inlandAccelPurchasedSource")
        private List<String> inlandAccelPurchasedSource;
        @SerializedName("inlandAccelScSource")
        private List<String> inlandAccelScSource;
        @SerializedName("vipExpiredScTwiceSource")
        private List<String> vipExpiredScTwiceSource;
        @SerializedName("vipExpiredPurchasedSource")
        private List<String> vipExpiredPurchasedSource;
        @SerializedName("tryOutFloatSource")
        private List<String> tryOutFloatSource;
        @SerializedName("renewalVipWillExpireFloatSource")
        private List<String> renewalVipWillExpireFloatSource;
        @SerializedName("overseaAccelScSource")
        private List<String> overseaAccelScSource;
        @SerializedName("vipSoonExpiredPurchasedSource")
        private List<String> vipSoonExpiredPurchasedSource;
        @SerializedName("vipSoonExpiredScSource")
        private List<String> vipSoonExpiredScSource;
        @SerializedName("vipExpiredScSource")
        private List<String> vipExpiredScSource;
        @SerializedName("translateTutorialBgSource")
        private List<String> translateTutorialBgSource;
        @SerializedName("translatePurchaseBannerSource")
        private List<String> translatePurchaseBannerSource;
        @SerializedName("vipExpiredPurchasedWholeBgSource")
        private List<String> vipExpiredPurchasedWholeBgSource;
        /**
         * The four newForeignDialog and newInlandDialog background lists are split by two parts of
         * their names, giving four independent keys.
         */
        @SerializedName("newForeignDialogPurchasedBgUrl")
        private List<String> newForeignDialogPurchasedBgUrl;
        @SerializedName("newForeignDialogSCBgUrl")
        private List<String> newForeignDialogSCBgUrl;
        @SerializedName("newInlandDialogPurchasedBgUrl")
        private List<String> newInlandDialogPurchasedBgUrl;
        @SerializedName("newInlandDialogSCBgUrl")
        private List<String> newInlandDialogSCBgUrl;

        @SerializedName("translatePurchaseDialogBgSource")
        private List<String> translatePurchaseDialogBgSource;

        /**
         * The WholeBgSource lists, their S14 variants and their Twice variants each map to their
         * own key; none falls back to another, so a missing variant is simply null.
         */
        @SerializedName("vipExpiredPurchasedS14WholeBgSource")
        private List<String> vipExpiredPurchasedS14WholeBgSource;

        @SerializedName("vipExpiredPurchasedTwiceWholeBgSource")
        private List<String> vipExpiredPurchasedTwiceWholeBgSource;
        @SerializedName("vipExpiredPurchasedTwiceS14WholeBgSource")
        private List<String> vipExpiredPurchasedTwiceS14WholeBgSource;

        @SerializedName("overseaAccelPurchasedWholeBgSource")
        private List<String> overseaAccelPurchasedWholeBgSource;
        @SerializedName("vipSoonExpiredPurchasedWholeBgSource")
        private List<String> vipSoonExpiredPurchasedWholeBgSource;
        @SerializedName("vipSoonExpiredPurchasedS14WholeBgSource")
        private List<String> vipSoonExpiredPurchasedS14WholeBgSource;
        @SerializedName("vipExpiredScWholeBgSource")
        private List<String> vipExpiredScWholeBgSource;
        @SerializedName("vipExpiredScTwiceWholeBgSource")
        private List<String> vipExpiredScTwiceWholeBgSource;
        @SerializedName("vipSoonExpiredScWholeBgSource")
        private List<String> vipSoonExpiredScWholeBgSource;
        @SerializedName("overseaAccelScWholeBgSource")
        private List<String> overseaAccelScWholeBgSource;
        @SerializedName("vipExpiredScS14WholeBgSource")
        private List<String> vipExpiredScS14WholeBgSource;
        @SerializedName("vipExpiredScTwiceS14WholeBgSource")
        private List<String> vipExpiredScTwiceS14WholeBgSource;
        @SerializedName("vipSoonExpiredScS14WholeBgSource")
        private List<String> vipSoonExpiredScS14WholeBgSource;


        /**
         * Coupon ids, coupon hours, intervals and the popup count are also declared as string
         * lists: a numeric value arrives as text, so a caller that needs a number must parse it
         * and handle text that is not numeric.
         */
        @SerializedName("newForeignDialogCouponId")
        private List<String> newForeignDialogCouponId;
        @SerializedName("newForeignDialogCouponHour")
        private List<String> newForeignDialogCouponHour;
        @SerializedName("newInlandDialogCouponId")
        private List<String> newInlandDialogCouponId;
        @SerializedName("newInlandDialogCouponHour")
        private List<String> newInlandDialogCouponHour;
        @SerializedName("newForeignDialogInterval")
        private List<String> newForeignDialogInterval;
        @SerializedName("newInlandDialogInterval")
        private List<String> newInlandDialogInterval;
        /**
         * Only the foreign dialog has a popup-count key; no inland counterpart is declared here.
         */
        @SerializedName("newForeignDialogPopupCount")
        private List<String> newForeignDialogPopupCount;
        @SerializedName("homepageLoginFloatViewBgSource")
        private List<String> homepageLoginFloatViewBgSource;
        @SerializedName("discountCouponFloatViewBgSource")
        private List<String> discountCouponFloatViewBgSource;
        @SerializedName("collegeDiscountFloatViewBgSource")
        private List<String> collegeDiscountFloatViewBgSource;

        /**
         * Each getter below returns its field's list reference as stored, so a caller that
         * modifies the returned list changes this Field too; none of them copies or wraps it.
         */
        public List<String> getOverseaAccelPurchasedSource() {
            return overseaAccelPurchasedSource;
        }

        public List<String> getVipExpiredPurchasedTwiceSource() {
            return vipExpiredPurchasedTwiceSource;
        }

        public List<String> getInlandAccelPurchasedSource() {
            return inlandAccelPurchasedSource;
        }

        public List<String> getInlandAccelScSource() {
            return inlandAccelScSource;
        }

        public List<String> getVipExpiredScTwiceSource() {
            return vipExpiredScTwiceSource;
        }

        public List<String> getVipExpiredPurchasedSource() {
            return vipExpiredPurchasedSource;
        }

        public List<String> getTryOutFloatSource() {
            return tryOutFloatSource;
        }

        public List<String> getRenewalVipWillExpireFloatSource() {
            return renewalVipWillExpireFloatSource;
        }

        public List<String> getOverseaAccelScSource() {
            return overseaAccelScSource;
        }

        public List<String> getVipSoonExpiredPurchasedSource() {
            return vipSoonExpiredPurchasedSource;
        }

        public List<String> getVipSoonExpiredScSource() {
            return vipSoonExpiredScSource;
        }

        public List<String> getVipExpiredScSource() {
            return vipExpiredScSource;
        }

        public List<String> getTranslateTutorialBgSource() {
            return translateTutorialBgSource;
        }

        public List<String> getTranslatePurchaseBannerSource() {
            return translatePurchaseBannerSource;
        }

        public List<String> getVipExpiredPurchasedWholeBgSource() {
            return vipExpiredPurchasedWholeBgSource;
        }

        /**
         * Keys ending in BgUrl rather than BgSource are read the same way; the suffix changes only
         * the JSON key.
         */
        public List<String> getNewForeignDialogPurchasedBgUrl() {
            return newForeignDialogPurchasedBgUrl;
        }

        public List<String> getNewForeignDialogSCBgUrl() {
            return newForeignDialogSCBgUrl;
        }

        public List<String> getNewInlandDialogPurchasedBgUrl() {
            return newInlandDialogPurchasedBgUrl;
        }

        public List<String> getNewInlandDialogSCBgUrl() {
            return newInlandDialogSCBgUrl;
        }

        public List<String> getTranslatePurchaseDialogBgSource() {
            return translatePurchaseDialogBgSource;
        }

        /**
         * The S14 getters return lists separate from their non-S14 counterparts, so a caller
         * wanting a fallback must check both itself.
         */
        public List<String> getVipExpiredPurchasedS14WholeBgSource() {
            return vipExpiredPurchasedS14WholeBgSource;
        }

        public List<String> getVipExpiredPurchasedTwiceWholeBgSource() {
            return vipExpiredPurchasedTwiceWholeBgSource;
        }

        public List<String> getVipExpiredPurchasedTwiceS14WholeBgSource() {
            return vipExpiredPurchasedTwiceS14WholeBgSource;
        }

        public List<String> getOverseaAccelPurchasedWholeBgSource() {
            return overseaAccelPurchasedWholeBgSource;
        }

        public List<String> getVipSoonExpiredPurchasedWholeBgSource() {
            return vipSoonExpiredPurchasedWholeBgSource;
        }

        public List<String> getVipSoonExpiredPurchasedS14WholeBgSource() {
            return vipSoonExpiredPurchasedS14WholeBgSource;
        }

        public List<String> getVipExpiredScWholeBgSource() {
            return vipExpiredScWholeBgSource;
        }

        public List<String> getVipExpiredScTwiceWholeBgSource() {
            return vipExpiredScTwiceWholeBgSource;
        }

        public List<String> getVipSoonExpiredScWholeBgSource() {
            return vipSoonExpiredScWholeBgSource;
        }

        public List<String> getOverseaAccelScWholeBgSource() {
            return overseaAccelScWholeBgSource;
        }

        public List<String> getVipExpiredScS14WholeBgSource() {
            return vipExpiredScS14WholeBgSource;
        }

        public List<String> getVipExpiredScTwiceS14WholeBgSource() {
            return vipExpiredScTwiceS14WholeBgSource;
        }

        public List<String> getVipSoonExpiredScS14WholeBgSource() {
            return vipSoonExpiredScS14WholeBgSource;
        }

        /**
         * These four getters return the id and hour lists separately; nothing here keeps their
         * lengths in step, so pairing entries by index relies on the server sending matching
         * lists.
         */
        public List<String> getNewForeignDialogCouponId() {
            return newForeignDialogCouponId;
        }

        public List<String> getNewForeignDialogCouponHour() {
            return newForeignDialogCouponHour;
        }

        public List<String> getNewInlandDialogCouponId() {
            return newInlandDialogCouponId;
        }

        public List<String> getNewInlandDialogCouponHour() {
            return newInlandDialogCouponHour;
        }

        public List<String> getNewForeignDialogInterval() {
            return newForeignDialogInterval;
        }

        public List<String> getNewInlandDialogInterval() {
            return newInlandDialogInterval;
        }


        /**
         * Returns the popup-count list as strings; for example ["3"] holds the text 3, not a
         * number.
         */
        public List<String> getNewForeignDialogPopupCount() {
            return newForeignDialogPopupCount;
        }

        public List<String> getHomepageLoginFloatViewBgSource() {
            return homepageLoginFloatViewBgSource;
        }

        public List<String> getDiscountCouponFloatViewBgSource() {
            return discountCouponFloatViewBgSource;
        }

        public List<String> getCollegeDiscountFloatViewBgSource() {
            return collegeDiscountFloatViewBgSource;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints 17 of the 43 lists. The WholeBgSource, new dialog, coupon, interval,
            // popup-count and discount-coupon float-view lists do not appear, so this text does
            // not show the full config.
            return "Field{" +
                    "overseaAccelPurchasedSource=" + overseaAccelPurchasedSource +
                    ", vipExpiredPurchasedTwiceSource=" + vipExpiredPurchasedTwiceSource +
                    ", inlandAccelPurchasedSource=" + inlandAccelPurchasedSource +
                    ", inlandAccelScSource=" + inlandAccelScSource +
                    ", vipExpiredScTwiceSource=" + vipExpiredScTwiceSource +
                    ", vipExpiredPurchasedSource=" + vipExpiredPurchasedSource +
                    ", tryOutFloatSource=" + tryOutFloatSource +
                    ", renewalVipWillExpireFloatSource=" + renewalVipWillExpireFloatSource +
                    ", overseaAccelScSource=" + overseaAccelScSource +
                    ", vipSoonExpiredPurchasedSource=" + vipSoonExpiredPurchasedSource +
                    ", vipSoonExpiredScSource=" + vipSoonExpiredScSource +
                    ", vipExpiredScSource=" + vipExpiredScSource +
                    ", translateTutorialBgSource=" + translateTutorialBgSource +
                    ", translatePurchaseBannerSource=" + translatePurchaseBannerSource +
                    ", translatePurchaseDialogBgSource=" + translatePurchaseDialogBgSource +
                    ", homepageLoginFloatViewBgSource=" + homepageLoginFloatViewBgSource +
                    ", collegeDiscountFloatViewBgSource=" + collegeDiscountFloatViewBgSource +
                    '}';
        }
    }

}
