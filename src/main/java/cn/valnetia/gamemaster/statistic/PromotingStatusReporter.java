/*
 * Once per day, for a logged-in user, picks one promotion status from the membership state and
 * sends it to an analytics event together with the days since expiry. reportPromotingStatus
 * supplies the expiry time and server time, and calcPromotingStatus applies its rules in priority
 * order, where the first match wins. The two expiry checks change state as well as answer. They
 * store per-user records in a private preference file, so a given expiry is reported as expired
 * once and can later be reported as expired again. The report day is saved before the status is
 * worked out.
 */
package cn.valnetia.gamemaster.statistic;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.PreferenceStore;
import cn.valnetia.gamemaster.tools.VipTimeCheckUtils;
import cn.valnetia.gamemaster.ui.user.ReturningUserHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.TimeUtils;

import dalvolin.logging.SdkLog;

public class PromotingStatusReporter {

    /**
     * Possible values of the expected_promoting_status event property; calcPromotingStatus returns
     * exactly one of them per report.
     */
    public static String STATUS_NEW_USER_TRIAL = "new_user_trial";
    public static String STATUS_ABOUT_EXPIRE = "about_expire";
    public static String STATUS_EXPIRED = "expired";
    public static String STATUS_EXPIRED_AGAIN = "expired_again";
    public static String STATUS_BACK_USER_TRIAL = "back_user_trial";
    public static String STATUS_NO_PROMOTION = "no_promotion_needed";

    /**
     * Takes server time minus expiry, so the result is positive once expiry has passed and
     * negative while the membership is still running.
     */
    private static int diffDays(long expiredMills, long serverMills) {
        return TimeUtils.millisToDays(serverMills - expiredMills);
    }

    /**
     * The order is part of the rule. checkExpiredNotify and checkExpiredTwiceNotify write records,
     * so they run only when none of the earlier rules matched. Moving them up would record an
     * expiry on a day when a different status was sent.
     */
    @PromotingStatusRule
    private static String calcPromotingStatus(@NonNull String userId, long expiredMills, long serverMills) {
        // A normal app status wins over every time-based check below.
        if (UserAuthManager.isAppStatusNormal()) {
            return STATUS_NEW_USER_TRIAL;
        }

        // Uses the parsed expiry and server time.
        if (isAboutToExpire(expiredMills, serverMills)) {
            return STATUS_ABOUT_EXPIRE;
        }

        if (isReturningUser(userId)) {
            return STATUS_BACK_USER_TRIAL;
        }

        if (checkExpiredNotify(userId)) {
            return STATUS_EXPIRED;
        }

        if (checkExpiredTwiceNotify(userId)) {
            return STATUS_EXPIRED_AGAIN;
        }

        return STATUS_NO_PROMOTION;
    }

    /**
     * Holds the report day and the two expiry record strings in one preference file. The store is
     * built when this class is first loaded, from the context AppContextProvider returns at that
     * moment.
     */
    private static class VipStateRecord {

        private static final String PREF_NAME = "vip_state_record_sp";
        private static final String KEY_REPORT_DAY = "vip_state_report_day";
        private static final String KEY_EXPIRED_NOTIFY = "key_vip_expired_notify_report";
        private static final String KEY_EXPIRED_TWICE_NOTIFY = "key_vip_expired_twice_notify_report";

        @NonNull
        private static final PreferenceStore store = new PreferenceStore(AppContextProvider.getContext(), PREF_NAME);

        public static String getExpiredNotifyRecord() {
            return store.getString(KEY_EXPIRED_NOTIFY, "");
        }

        public static String getExpiredTwiceNotifyRecord() {
            return store.getString(KEY_EXPIRED_TWICE_NOTIFY, "");
        }

        /**
         * 0 is the default when no day has been stored yet.
         */
        public static int getReportDay() {
            return store.getInt(KEY_REPORT_DAY, 0);
        }

        public static void setExpiredNotifyRecord(String expiredNotifyRecord) {
            store.putValue(KEY_EXPIRED_NOTIFY, expiredNotifyRecord);
        }

        public static void setExpiredTwiceNotifyRecord(String expiredTwiceNotifyRecord) {
            store.putValue(KEY_EXPIRED_TWICE_NOTIFY, expiredTwiceNotifyRecord);
        }

        public static void setReportDay(int reportDate) {
            store.putValue(KEY_REPORT_DAY, reportDate);
        }
    }

    /**
     * 检查当前的会员过期是否尚未记录，未记录则记录下来
     *
     * @param userId 用户ID
     * @return true--新的过期记录；false--已记录过
     */
    private static boolean checkExpiredNotify(@NonNull String userId) {
        // A new expiry is recognised only while the app status is limited.
        if (!UserAuthManager.isAppStatusLimited()) {
            return false;
        }
        String expiredTime = UserAuthManager.getAccelExpiredTime();
        String expiredNotifyReport = VipStateRecord.getExpiredNotifyRecord();
        // The record string holds user and expiry-time pairs. A missing pair for this user and
        // expiry means a new expiry. It is added here, and the twice-notify record is also updated
        // with the current time and the false flag, so the later check has a starting point.
        if (!VipTimeCheckUtils.containsRecordPair(expiredNotifyReport, userId, expiredTime)) {
            String expiredNotifyValue = VipTimeCheckUtils.updatePackageRecord(expiredNotifyReport, userId, expiredTime);
            VipStateRecord.setExpiredNotifyRecord(expiredNotifyValue);

            String expiredTwiceNotifyReport = VipStateRecord.getExpiredTwiceNotifyRecord();
            String expiredTwiceNotifyValue =
                    VipTimeCheckUtils.updateVipRecord(expiredTwiceNotifyReport, userId, expiredTime, System.currentTimeMillis(), false);
            VipStateRecord.setExpiredTwiceNotifyRecord(expiredTwiceNotifyValue);
            return true;
        }
        return false;
    }

    /**
     * Unlike checkExpiredNotify, this does not check for a limited status. It relies on
     * VipTimeCheckUtils.isRecordStale and, on true, rewrites the record with the current time and
     * the true flag.
     */
    private static boolean checkExpiredTwiceNotify(@NonNull String userId) {
        String expiredTime = UserAuthManager.getAccelExpiredTime();
        String expiredTwiceNotifyReport = VipStateRecord.getExpiredTwiceNotifyRecord();
        if (VipTimeCheckUtils.isRecordStale(expiredTwiceNotifyReport, userId, expiredTime)) {
            String expiredTwiceNotifyValue =
                    VipTimeCheckUtils.updateVipRecord(expiredTwiceNotifyReport, userId, expiredTime, System.currentTimeMillis(), true);
            VipStateRecord.setExpiredTwiceNotifyRecord(expiredTwiceNotifyValue);
            return true;
        }
        return false;
    }

    @interface PromotingStatusRule {
    }

    private static boolean isReturningUser(String userId) {
        return ReturningUserHelper.isReturningNotVipUser(userId, 30);
    }

    /**
     * True only when expiry is still ahead and comes strictly before server time plus 3 days.
     * Example: server at day 0 noon and expiry at day 2 noon gives day 3 noon > day 2 noon, so
     * true. An expiry at day 4 gives false, and so does an expiry equal to server time.
     */
    private static boolean isAboutToExpire(long expiredMills, long serverMills) {
        if (expiredMills > serverMills) {
            long dayLatterMills = TimeUtils.addDays(serverMills, 3);
            return dayLatterMills > expiredMills;
        }
        return false;
    }

    private static boolean isReportedToday(int day) {
        return VipStateRecord.getReportDay() == day;
    }

    public static void reportPromotingStatus() {
        // The login and user-id checks run before the day is stored, so a signed-out call does not
        // use up the day's report.
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // 判断是否上报过
        int day = TimeUtils.today();
        if (isReportedToday(day)) {
            return;
        }
        // 上报
        VipStateRecord.setReportDay(day);
        // The expiry string from UserAuthManager is parsed with this fixed pattern and compared
        // with the server time, not the device clock.
        long expiredTimeMills = TimeUtils.parseTime(UserAuthManager.getAccelExpiredTime(), "yyyy-MM-dd HH:mm:ss");
        long serverMils = UserAuthManager.getServerTime();
        SdkLog.logDebug("[%s][VipReport] %s", "DalvolinUser",
                "expired time:" + UserAuthManager.getAccelExpiredTime()
                        + ", long expire time:" + expiredTimeMills + ", server time:" + serverMils);
        SensorsStatistic.trackEventWhenReady("app_promoting_status", "expected_promoting_status", calcPromotingStatus(userId, expiredTimeMills, serverMils),
                "expired_days", diffDays(expiredTimeMills, serverMils));
    }

}
