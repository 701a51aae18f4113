/*
 * Resolves the acceleration-task coupon for a key, either from a process-wide cache or through two
 * chained network requests. fetchCoupon answers from the cache once it is built. Otherwise it
 * starts a background thread that requests the coupon list; AppCouponsHandler then requests the
 * exchange history, and AccTaskCouponRecordsHandler filters the coupons, replaces the static cache
 * with a map keyed by package name and calls the callback. The cache is shared by all instances,
 * and null means not loaded, so clearing it sends the next fetch back to the network. The callback
 * fires only when an entry exists for the requested key, so an empty or failed response produces
 * no call.
 */
package cn.valnetia.gamemaster.tools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.AppCouponsResponse;
import cn.valnetia.gamemaster.bean.ExchangeRecord;
import cn.valnetia.gamemaster.bean.ExchangeRecordsResponse;
import cn.valnetia.gamemaster.bean.TimeRange;
import cn.valnetia.gamemaster.net.http.ByteArrayHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccTaskCouponManager {
    public AccTaskCouponManager(@Nullable CouponCallback callback) {
        this.callback = callback;
    }

    /**
     * Untyped view of the same field as getCouponCache; the records handler writes through
     * setCachedCoupons and reads back through this accessor.
     */
    static Map getCachedCoupons() {
        return couponCache;
    }

    static void setCachedCoupons(Map couponCache) {
        AccTaskCouponManager.couponCache = couponCache;
    }

    /**
     * Setting the field to null, rather than emptying the map, makes the next fetchCoupon start a
     * new network load.
     */
    public static void clearCouponCache() {
        AccTaskCouponManager.couponCache = null;
    }

    public static Map<String, AccTaskCoupon> getCouponCache() {
        return couponCache;
    }

    /**
     * Edits the shared map in place; it does nothing before the cache is loaded or for an empty
     * id.
     */
    public static void removeCoupon(String couponId) {
        if (couponCache != null && !StringUtils2.isEmpty(couponId)) {
            couponCache.remove(couponId);
        }
    }

    /**
     * Issues the coupon-list request on the thread named THREAD_NAME, off the caller's thread; the
     * handler it creates carries the key and callback through the rest of the chain.
     */
    private static class CouponFetchTask implements Runnable {
        @NonNull
        private final String couponId;
        @Nullable
        private final CouponCallback callback;
        public CouponFetchTask(@NonNull String couponId, @Nullable CouponCallback callback) {
            this.couponId = couponId;
            this.callback = callback;
        }

        @Override
        public void run() {
            AccountApi.queryCouponList(new AppCouponsHandler(couponId, callback), true);
        }
    }

    /**
     * The argument is looked up in a map whose keys are package names taken from PACKAGE_NAME_KEY,
     * so it must be such a name to get a hit. An empty argument is ignored. While the cache is
     * null, every call starts its own load, so two quick calls can both go to the network; once
     * the cache is loaded, a missing key gives no callback.
     */
    public void fetchCoupon(String couponId) {
        if (StringUtils2.isEmpty(couponId)) {
            return;
        }
        Map<String,  AccTaskCoupon> coupons = getCachedCoupons();
        if (coupons == null) {
            ThreadHelper.start(THREAD_NAME, new CouponFetchTask(couponId, callback));
        } else {
            // 直接从缓存中获取对应的优惠券数据
            AccTaskCoupon coupon = coupons.get(couponId);
            if (null != callback && null != coupon) {
                callback.onCouponLoaded(coupon);
            }
        }
    }

    @Nullable
    private final CouponCallback callback;
    /**
     * volatile so a map published by the network handler is seen by later fetchCoupon calls on
     * other threads; the loader swaps the whole reference instead of filling the live map.
     */
    private static volatile Map<String,  AccTaskCoupon> couponCache;

    private static final String THREAD_NAME = "coupon-info";
    private static final String TASK_TYPE_VALUE = "acc_task";
    private static final String COUPON_KEY = "acc_coupon";
    private static final String DURATION_KEY = "acc_duration";
    private static final String PACKAGE_NAME_KEY = "acc_package_name_android";
    private static final String SEPARATOR = ",";
    private static final int RESULT_OK = 0;
    /**
     * 60000, the factor that turns the duration parameter from minutes into milliseconds.
     */
    private static final int MINUTE_MILLIS = 60 * 1000;
    private static final int DEFAULT_DURATION_MINUTES = 1;

    public interface CouponCallback {
        void onCouponLoaded(@NonNull AccTaskCoupon coupon);
    }

    /**
     * taskDuration already holds milliseconds, multiplied in parseDuration; for example, a
     * parameter of "5" gives 300000.
     */
    public static class AccTaskCoupon {
        String couponId;
        int taskDuration;

        public AccTaskCoupon(String couponId, int taskDuration) {
            this.couponId = couponId;
            this.taskDuration = taskDuration;
        }

        public String getCouponId() {
            return couponId;
        }

        public int getTaskDuration() {
            return taskDuration;
        }

        @Override
        public String toString() {
            return "AccTaskCouponBean{" +
                    "couponId='" + couponId + '\'' +
                    ", taskDuration=" + taskDuration +
                    '}';
        }
    }

    public static class AccTaskCouponRecordsHandler extends ByteArrayHttpHandler {
        /**
         * appId is the cache key to report once the map is built; coupons is the list from the
         * first response, kept until the history arrives.
         */
        public AccTaskCouponRecordsHandler(@NonNull String appId, @NonNull List<AppCoupon> appCoupons, @Nullable CouponCallback callback) {
            super(null);
            this.appId = appId;
            this.coupons = appCoupons;
            this.callback = callback;
        }

        /**
         * 判断用户是否已参与兑换活动
         */
        private boolean hasExchanged(@Nullable List<ExchangeRecord> records, @NonNull AppCoupon coupon) {
            // A null or empty history, which is also what a failed history parse yields, counts
            // every coupon as not yet exchanged.
            if (records != null && records.size() != 0) {
                for (ExchangeRecord record : records) {
                    if (StringUtils2.isEqual(coupon.getCouponId(), record.getCouponId())) {
                        return true;
                    }
                }
            }

            return false;
        }

        private void buildTaskCoupons(@NonNull List<AppCoupon> coupons, @Nullable List<ExchangeRecord> records) {
            // Fills a new map and then replaces the shared cache with it. A cache that stays empty
            // still counts as loaded.
            Map<String, AccTaskCoupon> built = new HashMap<>();

            for (AppCoupon coupon : coupons) {
                if (coupon == null) continue;
                HashMap<String, String> clientParas = coupon.getAppClientParas();
                if (clientParas == null || clientParas.isEmpty()) continue;

                // A coupon is considered only when the value stored under COUPON_KEY equals
                // TASK_TYPE_VALUE; all other coupons are skipped silently.
                String couponId = clientParas.get(COUPON_KEY);
                if (StringUtils2.isEqual(TASK_TYPE_VALUE, couponId)) {
                    if (hasExchanged(records, coupon)) continue;
                    // The current time is read once per coupon; coupons already exchanged or
                    // outside their exchange window are left out.
                    if (isOutOfExchangeTime(coupon, System.currentTimeMillis())) continue;

                    String packageNames = clientParas.get(PACKAGE_NAME_KEY);
                    if (StringUtils2.isEmpty(packageNames)) continue;

                    int taskDuration = parseDuration(coupon.getAppClientParas());

                    // Entries are split on commas without trimming, so "a, b" yields the keys "a"
                    // and " b". When two coupons list the same package, the earlier one in the
                    // response keeps the slot, because containsKey blocks the later put.
                    String[] packageNameArray = packageNames.split(SEPARATOR);
                    for (String packageName : packageNameArray) {
                        if (!built.containsKey(packageName)) {
                            built.put(packageName, new AccTaskCoupon(coupon.getCouponId(), taskDuration));
                        }
                    }
                }
            }
            setCachedCoupons(built);
            DalvolinLog.debug("DalvolinData", String.format("acc task coupon data=%s", built.toString()));
        }

        /**
         * Reads the minutes value under DURATION_KEY, with DEFAULT_DURATION_MINUTES as the
         * fallback passed to the parser, and converts it to milliseconds: "3" gives 180000 and the
         * fallback gives 60000.
         */
        private int parseDuration(@NonNull HashMap<String, String> paramsMap) {
            return UiUtils.parseIntOrDefault(paramsMap.get(DURATION_KEY), DEFAULT_DURATION_MINUTES) * MINUTE_MILLIS;
        }

        /**
         * Both bounds are inclusive, so a time equal to from or to is still inside the window. A
         * coupon with no exchange time is treated as out of range and dropped.
         */
        private boolean isOutOfExchangeTime(@NonNull AppCoupon coupon, long currTimeMillis) {
            TimeRange exchangeTime = coupon.getExchangeTime();
            if (exchangeTime == null) return true;
            long beginTime = exchangeTime.getFrom();
            long overTime = exchangeTime.getTo();
            return (currTimeMillis < beginTime) || (currTimeMillis > overTime);
        }

        @Nullable
        private List<ExchangeRecord> parseExchangeRecords(@NonNull String data) {
            ExchangeRecordsResponse response = ExchangeRecordsResponse.deSerialize(data);
            if (response == null) {
                return null;
            }
            if (response.getResultCode() == RESULT_OK) {
                return response.getExchangeHistoryList();
            } else {
                return null;
            }
        }

        @Override
        public void onBodyReceived(@NonNull byte[] bytes) {
            String recordsJson = new String(bytes);

            List<ExchangeRecord> records = parseExchangeRecords(recordsJson);
            buildTaskCoupons(this.coupons, records);
            Map cached = getCachedCoupons();
            AccTaskCoupon coupon = cached == null ? null : (AccTaskCoupon) cached.get(this.appId);
            if (null != this.callback && null != coupon) {
                this.callback.onCouponLoaded(coupon);
            }
        }

        @NonNull
        private final String appId;
        @NonNull
        private final List<AppCoupon> coupons;
        @Nullable
        private final CouponCallback callback;
    }

    public static class AppCouponsHandler extends ByteArrayHttpHandler {
        public AppCouponsHandler(@NonNull String id, @Nullable CouponCallback callback) {
            super(null);
            appId = id;
            this.callback = callback;
        }

        @Nullable
        private List<AppCoupon> parseCouponResponse(@NonNull String data) {
            AppCouponsResponse couponResponse = AppCouponsResponse.deSerialize(data);
            if (couponResponse == null) {
                return null;
            }
            if (couponResponse.getResultCode() == RESULT_OK) {
                return couponResponse.getCouponList();
            } else {
                return null;
            }
        }

        @Override
        protected void onEmptyBody() {
            super.onEmptyBody();
        }

        @Override
        public void onBodyReceived(@NonNull byte[] bytes) {
            String couponsJson = new String(bytes);
            List<AppCoupon> appCoupons = parseCouponResponse(couponsJson);
            if (null != appCoupons && !appCoupons.isEmpty()) {
                AccountApi.queryCouponHistory(new AccTaskCouponRecordsHandler(this.appId, appCoupons, this.callback), 2);
            }
        }

        @Nullable
        private final CouponCallback callback;
        private final String appId;
    }
}
