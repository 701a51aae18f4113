/*
 * Stores and checks per-user and per-product facts for VIP and purchase handling as JSON lists of
 * small records, plus one pipe-separated string format. Each check method parses the stored text
 * and looks up records by key. Each update method parses the same text, updates the first match or
 * appends a new record, and returns the new serialized text for the caller to store, so reads and
 * writes on one string must use the same record type. A second group reads registration and expiry
 * times from UserAuthManager and turns them into expiry flags or {flag, millis} pairs.
 */
package cn.valnetia.gamemaster.tools;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.pay.model.Products;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * VIP到期时间、购买次数及购买记录的本地检查与更新工具类
 */
public class VipTimeCheckUtils {

    /**
     * Kept for Gson and serialized with the inherited userId and expired keys plus timestamp and
     * showTwice; isRecordStale and updateVipRecord read and write this shape.
     */
    @Keep
    private static class VipTimeExpireRecord extends UserExpireRecord {
        /**
         * 写入本地记录时的时间戳
         */
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("showTwice")
        private boolean hasShowTwiceDialog;

        public VipTimeExpireRecord(@NonNull String userId, @NonNull String expired, long timestamp, boolean hasShowTwiceDialog) {
            super(userId, expired);
            this.timestamp = timestamp;
            this.hasShowTwiceDialog = hasShowTwiceDialog;
        }

        /**
         * Static accessor that isRecordStale uses to read the flag of a parsed record.
         */
        static boolean hasShowTwice(VipTimeExpireRecord record) {
            return record.hasShowTwiceDialog;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setHasShowTwiceDialog(boolean x) {
            this.hasShowTwiceDialog = x;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }

    /**
     * Uses the same JSON keys, userId and expired, as the first two fields of VipTimeExpireRecord.
     */
    private static class UserExpireRecord {
        /**
         * 用户ID
         */
        @SerializedName("userId")
        private final String userId;

        @SerializedName("expired")
        private String expiredTime;

        public UserExpireRecord(@NonNull String userId, @NonNull String expired) {
            this.userId = userId;
            this.expiredTime = expired;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

    }

    /**
     * List element for containsUser and addUserRecord, which treat the stored text as a set of
     * user ids.
     */
    public static class UserRecord {
        /**
         * 用户ID
         */
        @SerializedName("userId")
        private final String userId;

        public UserRecord(@NonNull String userId) {
            this.userId = userId;
        }

        public String getUserId2() {
            return userId;
        }

    }

    /**
     * 存储商品和购买时间
     */
    private static class ProductPurchaseRecord {
        /**
         * 商品ID
         */
        @SerializedName("productId")
        private final String productId;

        /**
         * 商品购买时间
         */
        @SerializedName("purchaseTime")
        private long purchaseTime;

        public ProductPurchaseRecord(@NonNull String productId, long purchaseTime) {
            this.productId = productId;
            this.purchaseTime = purchaseTime;
        }

        public String getProductId() {
            return productId;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }

        public void setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
        }
    }

    /**
     * 存储用户ID和购买次数
     */
    private static class PurchaseTimesRecord {
        /**
         * 用户ID
         */
        @SerializedName("userId")
        private final String userId;
        /**
         * 购买次数
         */
        @SerializedName("purchaseTimes")
        private int purchaseTimes;

        public PurchaseTimesRecord(@NonNull String userId, int purchaseTimes) {
            this.userId = userId;
            this.purchaseTimes = purchaseTimes;
        }

        public int getPurchaseTimes() {
            return purchaseTimes;
        }

        public String getUserId3() {
            return userId;
        }

        public void setPurchaseTimes(int purchaseTimes) {
            this.purchaseTimes = purchaseTimes;
        }
    }

    /**
     * 判断该用户的VIP过期记录写入后是否已超过一周
     * @param data 本地读取的数据
     * @param userId 用户ID
     * @param expired 过期时间
     */
    public static boolean isRecordStale(String data, @NonNull String userId, @NonNull String expired) {
        // Empty arguments or data, an unparseable list and a user with no record all return false;
        // only the first record for the user is examined.
        if (StringUtils2.isEmpty(userId) || StringUtils2.isEmpty(expired)) {
            return false;
        }
        if (StringUtils2.isEmpty(data)) {
            return false;
        }

        Type listType = new TypeToken<ArrayList<VipTimeExpireRecord>>(){}.getType();
        ArrayList<VipTimeExpireRecord> recordList = GsonUtils.parseJsonType(data, listType);

        if (recordList == null || recordList.isEmpty()) {
            return false;
        }

        long now = System.currentTimeMillis();
        for (VipTimeExpireRecord record : recordList) {
            if (StringUtils2.isEqual(userId, record.getUserId())) {
                // The same expiry whose second dialog has already been shown is never stale,
                // whatever its age.
                if (StringUtils2.isEqual(expired, record.getExpiredTime()) && VipTimeExpireRecord.hasShowTwice(record)) {
                    return false;
                }
                // 这里检查是否超过1周
                long oneWeek = 7 * 24 * 60 * 60 * 1000L;
                // Stale means strictly more than 604800000 ms since the stored timestamp: a record
                // written eight days ago returns true, and one written six days ago returns false.
                return now - record.getTimestamp() > oneWeek;
            }
        }

        return false;
    }

    /**
     * 本地数据中是否存在该用户ID与过期时间的记录
     * @param data 本地读取的数据
     * @param userId 用户ID
     * @param expiredTime 过期时间
     */
    public static boolean hasExpiredRecord(String data, @NonNull String userId, @NonNull String expiredTime) {
        if (StringUtils2.isEmpty(userId) || StringUtils2.isEmpty(expiredTime)) {
            return false;
        }
        if (StringUtils2.isEmpty(data)) {
            return false;
        }

        Type listType = new TypeToken<ArrayList<UserExpireRecord>>(){}.getType();
        ArrayList<UserExpireRecord> records = GsonUtils.parseJsonType(data, listType);

        if (records == null || records.isEmpty()) {
            return false;
        }

        // Unlike isRecordStale, this scans every record, so a later record for the same user with
        // a matching expiry still counts.
        for (UserExpireRecord userExpireRecord : records) {
            if (StringUtils2.isEqual(userId, userExpireRecord.getUserId())
                    && StringUtils2.isEqual(expiredTime, userExpireRecord.getExpiredTime())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查用户ID列表中是否包含指定用户ID
     * @param userIdListJson 用户ID列表的JSON字符串
     * @param userId 要检查的用户ID
     * @return 是否包含该用户ID
     */
    public static boolean containsUser(@Nullable String userIdListJson, @NonNull String userId) {
        if (StringUtils2.isEmpty(userId)) {
            return false;
        }
        if (StringUtils2.isEmpty(userIdListJson)) {
            return false;
        }

        Type listType = new TypeToken<ArrayList<UserRecord>>(){}.getType();
        ArrayList<UserRecord> records = GsonUtils.parseJsonType(userIdListJson, listType);

        if (records == null || records.isEmpty()) {
            return false;
        }

        // Returns true as soon as any stored entry equals the user id; empty inputs and an
        // unparseable list give false.
        for (UserRecord record : records) {
            if (StringUtils2.isEqual(userId, record.getUserId2())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查是否允许续购同一商品
     */
    public static boolean isContinueBuyAllowed(@Nullable String data, @NonNull String productId, long now) {
        Type listType = new TypeToken<ArrayList<ProductPurchaseRecord>>(){}.getType();
        ArrayList<ProductPurchaseRecord> records = GsonUtils.parseJsonType(data, listType);

        // A null or empty parse result means there is no purchase history, and the purchase is
        // allowed.
        if (records == null || records.isEmpty()) {
            return true; // 从未购买过，允许购买
        }

        for (ProductPurchaseRecord record : records) {
            if (StringUtils2.isEqual(productId, record.getProductId())) {
                // The interval comes from the sundry config in days. With 3 days, a purchase made
                // two days ago gives 172800000 > 259200000, which is false, so buying again is
                // refused until more than three full days have passed.
                long nDaysInMillis = SundryConfigLoader.getSundryConfig().getContinueBuyInterval() * 86400000L; // N天转为毫秒
                return (now - record.getPurchaseTime()) > nDaysInMillis;
            }
        }

        return true; // 未找到记录，允许购买
    }


    /**
     * 检查是否允许购买
     *
     * @param data 本地存储的用户ID+购买次数
     * @param userId 用户ID
     * @param newPurchaseTimes 新的购买次数
     */
    public static boolean isPurchaseTimesValid(@Nullable String data, @NonNull String userId, int newPurchaseTimes) {
        if (StringUtils2.isEmpty(userId)) {
            return false;
        }
        // Zero or negative counts are refused before the stored data is read.
        if (newPurchaseTimes <= 0) {
            return false; // 购买次数非法
        }
        Type listType = new TypeToken<ArrayList<PurchaseTimesRecord>>(){}.getType();
        ArrayList<PurchaseTimesRecord> recodes = GsonUtils.parseJsonType(data, listType);

        if (recodes == null || recodes.isEmpty()) {
            return true; // 从未购买过，允许购买
        }

        for (PurchaseTimesRecord record : recodes) {
            if (StringUtils2.isEqual(userId, record.getUserId3())) {
                // 判断新购买次数是否大于本地存储的购买次数
                boolean newPurchaseTimesValid = newPurchaseTimes > record.getPurchaseTimes();
                return newPurchaseTimesValid;
            }
        }

        return true; // 未找到记录，允许购买
    }

    /**
     * 判断VIP是否过期
     */
    public static boolean isVipExpiredWithDays(int days) {
        // Measures from the registration time held by UserAuthManager, parsed as "yyyy-MM-dd
        // HH:mm:ss". The result is true once now is past that time plus the given days.
        String gmtRegisterTime = UserAuthManager.getRegisterTime();
        if (StringUtils2.isEmpty(gmtRegisterTime)) {
            return true; // 没有注册时间，默认已过期
        }

        long now = System.currentTimeMillis();
        long expireMillis = TimeUtils.addDays(TimeUtils.parseTime(gmtRegisterTime, "yyyy-MM-dd HH:mm:ss"), days);
        return now > expireMillis;
    }

    /**
     * 判断VIP是否过期
     */
    public static boolean isVipExpiredWithMillis(long milliseconds) {
        // Same rule as isVipExpiredWithDays, with the period given directly in milliseconds; for
        // example, 3600000 means one hour after registration.
        String gmtRegisterTime = UserAuthManager.getRegisterTime();
        if (StringUtils2.isEmpty(gmtRegisterTime)) {
            return true; // 没有注册时间，默认已过期
        }

        long nowMillis = System.currentTimeMillis();
        long lastMillis = TimeUtils.parseTime(gmtRegisterTime, "yyyy-MM-dd HH:mm:ss");
        long expireMillis = TimeUtils.addMillis(lastMillis, milliseconds);
        return nowMillis > expireMillis;
    }

    /**
     * 检查本地存储的用户ID+过期时间是否存在
     */
    public static boolean containsRecordPair(String currentUserWithExpired, @NonNull String userId, @NonNull String expired) {
        // An empty user id or expiry is answered with true, the opposite of the other checks.
        // Otherwise this is a plain substring search for "userId|expired" in the stored text, the
        // format written by updatePackageRecord.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(expired)) {
            return true;
        }
        if (!TextUtils.isEmpty(currentUserWithExpired)) {
            String recordPair = userId + "|" + expired;
            return currentUserWithExpired.contains(recordPair);
        }
        return false;
    }

    /**
     * 更新本地购买状态
     */
    public static String updateProductPurchase(@Nullable String data, @NonNull String productId, long newPurchaseTime) {
        Type listType = new TypeToken<ArrayList<ProductPurchaseRecord>>(){}.getType();
        ArrayList<ProductPurchaseRecord> records = GsonUtils.parseJsonType(data, listType);

        // A null parse result starts a new list with capacity 4. An existing entry for the product
        // only gets its time replaced, so this method never adds a second entry for a product
        // already present.
        if (records == null) {
            records = new ArrayList<>(4);
            records.add(new ProductPurchaseRecord(productId, newPurchaseTime));
        } else {
            boolean contains = false;
            for (ProductPurchaseRecord record : records) {
                if (StringUtils2.isEqual(productId, record.getProductId())) {
                    contains = true;
                    record.setPurchaseTime(newPurchaseTime);
                    break;
                }
            }
            if (!contains) {
                records.add(new ProductPurchaseRecord(productId, newPurchaseTime));
            }
        }

        return new Gson().toJson(records, listType);
    }

    /**
     * 更新本地用户过期时间
     */
    public static String updateUserExpiry(String currentRecordsData, @NonNull String userId, @NonNull String expired) {
        Type listType = new TypeToken<ArrayList<UserExpireRecord>>(){}.getType();
        ArrayList<UserExpireRecord> records = GsonUtils.parseJsonType(currentRecordsData, listType);

        // Same upsert as updateProductPurchase, keyed by user id, replacing the expiry of the
        // first match.
        if (records == null) {
            records = new ArrayList<>(4);
            records.add(new UserExpireRecord(userId, expired));
        } else {
            boolean contains = false;
            for (UserExpireRecord record : records) {
                if (StringUtils2.isEqual(userId, record.getUserId())) {
                    contains = true;
                    record.setExpiredTime(expired);
                    break;
                }
            }
            if (!contains) {
                records.add(new UserExpireRecord(userId, expired));
            }
        }

        return new Gson().toJson(records, listType);
    }

    public static String addUserRecord(@Nullable String data, @NonNull String userId) {
        Type listType = new TypeToken<ArrayList<UserRecord>>(){}.getType();
        ArrayList<UserRecord> records = GsonUtils.parseJsonType(data, listType);

        // Adds the user id only if it is absent, so calling this twice leaves one entry; the text
        // is re-serialized even when nothing changed.
        if (records == null) {
            records = new ArrayList<>(4);
            records.add(new UserRecord(userId));
        } else {
            boolean contains = false;
            for (UserRecord record : records) {
                if (StringUtils2.isEqual(userId, record.getUserId2())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                records.add(new UserRecord(userId));
            }
        }

        return new Gson().toJson(records, listType);
    }


    /**
     * 更新本地存储的用户购买次数
     */
    public static String updatePurchaseTimes(@Nullable String data, @NonNull String userId, int newPurchaseTimes) {
        Type listType = new TypeToken<ArrayList<PurchaseTimesRecord>>(){}.getType();
        ArrayList<PurchaseTimesRecord> records = GsonUtils.parseJsonType(data, listType);

        // Stores the count as given, with no comparison to the old value.
        if (records == null) {
            records = new ArrayList<>(4);
            records.add(new PurchaseTimesRecord(userId, newPurchaseTimes));
        } else {
            boolean contains = false;
            for (PurchaseTimesRecord record : records) {
                if (StringUtils2.isEqual(userId, record.getUserId3())) {
                    contains = true;
                    record.setPurchaseTimes(newPurchaseTimes);
                    break;
                }
            }
            if (!contains) {
                records.add(new PurchaseTimesRecord(userId, newPurchaseTimes));
            }
        }

        return new Gson().toJson(records, listType);
    }


    /**
     * 添加或替换本地存储的用户记录，
     * 格式为: userId|expired||userId|expired||
     * @param data 读取的本地存储的userId和expired
     */
    public static String updatePackageRecord(String data, @NonNull String userId, @NonNull String expired) {
        // For example, data "a|1||b|2||" with userId "b" and expired "3" splits into "a|1" and
        // "b|2", because String.split drops trailing empty strings, and is rebuilt as
        // "a|1||b|3||".
        if (!TextUtils.isEmpty(data)) {
            boolean found = false;
            String[] userRecords = data.split("\\|\\|");
            for (int i = 0; i < userRecords.length; i++) {
                String[] userRecord = userRecords[i].split("\\|"); // userId|expired
                if (userRecord.length > 0) {
                    if (userId.equals(userRecord[0])) {
                        userRecords[i] = userId + "|" + expired; // 替换为新记录
                        found = true;
                        break;
                    }
                }
            }
            // 如果没有找到更新记录，直接拼接到原始字符串末尾
            if (!found) {
                // The text is appended unchanged, so the result is well formed only when data
                // already ends in "||".
                return data + userId + "|" + expired + "||";
            }

            // 从新的字符串数组写入
            StringBuilder sb = new StringBuilder();
            for (String record : userRecords) {
                // Empty pieces, such as those from a "||||" gap, are dropped while rebuilding.
                if (!TextUtils.isEmpty(record)) {
                    sb.append(record).append("||");
                }
            }
            return sb.toString();
        }

        // Empty or null data starts the string with a single record.
        return userId + "|" + expired + "||";
    }

    /**
     * 更新本地VIP过期记录
     */
    public static String updateVipRecord(String data, @NonNull String userId, @NonNull String expired, long timestamp, boolean showDialogTwice) {
        Type listType = new TypeToken<ArrayList<VipTimeExpireRecord>>(){}.getType();
        ArrayList<VipTimeExpireRecord> records = GsonUtils.parseJsonType(data, listType);

        // Same upsert, replacing expiry, timestamp and dialog flag together on the first record
        // for the user.
        if (records == null) {
            records = new ArrayList<>(4);
            records.add(new VipTimeExpireRecord(userId, expired, timestamp, showDialogTwice));
        } else {
            boolean contains = false;
            for (VipTimeExpireRecord record : records) {
                if (StringUtils2.isEqual(userId, record.getUserId())) {
                    contains = true;
                    record.setExpiredTime(expired);
                    record.setTimestamp(timestamp);
                    record.setHasShowTwiceDialog(showDialogTwice);
                    break;
                }
            }
            if (!contains) {
                records.add(new VipTimeExpireRecord(userId, expired, timestamp, showDialogTwice));
            }
        }

        return new Gson().toJson(records, listType);
    }

    /**
     * 获取VIP有效期剩余时间
     */
    public static long[] getVipRemainingTimes() {
        // Despite the variable name, this is the registration time. When it is present and now is
        // no later than registration plus Products.getFreeAccelTime(), the free period decides the
        // result; otherwise getHomepageFloatTimes does.
        String vipTime = UserAuthManager.getRegisterTime();

        long expiredMillis = 0L;
        long freeTime = 0L;

        if (StringUtils2.isEmpty(vipTime)) {
            long[] homepageTimes = getHomepageFloatTimes();
            expiredMillis = homepageTimes[0];
            freeTime = homepageTimes[1];
        } else {
            long now = System.currentTimeMillis();
            long freeAccelTime = TimeUtils.addMillis(TimeUtils.parseTime(vipTime, "yyyy-MM-dd HH:mm:ss"), Products.getFreeAccelTime());
            if (now <= freeAccelTime) {
                // Inside the free period, a special user group gets {0, remaining free millis};
                // any other user gets {-1, 0}.
                if (UserAuthManager.isUserGroupSpecial()) {
                    expiredMillis = 0L;
                    freeTime = freeAccelTime - System.currentTimeMillis();
                } else {
                    expiredMillis = -1L;
                }
            } else {
                long[] homepageTimes = getHomepageFloatTimes();
                expiredMillis = homepageTimes[0];
                freeTime = homepageTimes[1];
            }
        }


        return new long[]{expiredMillis, freeTime};
    }

    @NonNull
    public static long[] getHomepageFloatTimes() {
        // Returns {1, millis until expiry} only when the stored purchase counts accept the current
        // count and the expiry lies after now and before now plus one day; every other case gives
        // {-1, 0}.
        long now = System.currentTimeMillis();
        long timeInTwenty4H = TimeUtils.addDays(now,  1);
        /**
         * 本地购买次数
         */
        int purchaseTimes = UserAuthManager.getAppPurchaseTimes();

        String currentUser = AccountManager.getInstance().getUserId();
        String currentUserWithExpired = AppSettings.getInstance().getPurchaseTimesData();

        // 本地保存的到期时间
        String expiredTime = UserAuthManager.getAccelExpiredTime();
        // For example, an expiry six hours ahead gives {1, 21600000}, while one two days ahead, or
        // one already past, gives {-1, 0}.
        long expiredMillis = TimeUtils.parseTime(expiredTime, "yyyy-MM-dd HH:mm:ss");
        // The current purchase count from UserAuthManager is checked against the stored per-user
        // counts, so a count not above the stored one returns {-1, 0}.
        boolean isPurchaseTimesValid = VipTimeCheckUtils.isPurchaseTimesValid(currentUserWithExpired, currentUser, purchaseTimes);
        DalvolinLog.debug("Dalvolin", String.format("homepage float view, vip expired time:%s, million seconds:%s, current time:%s, time in oneDay:%s, isPurchaseTimesValid:%s",
                expiredTime, expiredMillis, now, timeInTwenty4H, isPurchaseTimesValid));
        long viewTimes;
        // 购买次数有效，且到期时间在当前时间之后、一天之内时显示浮窗
        if (isPurchaseTimesValid
                && expiredMillis > now
                && timeInTwenty4H > expiredMillis
        ) {
            viewTimes = expiredMillis - now;
            return new long[]{1L, viewTimes};
        }

        return new long[]{-1L, 0L};
    }
}
