/*
 * Holds the app's persistent settings in one process-wide instance. The constructor loads most
 * fields from a private SharedPreferences file named "settings" through the nested
 * PreferenceStore. Most setters update the in-memory copy and write through only when the value
 * changes. Many on/off flags share one long bitmask, commonFlags, which changes only through
 * updateCommonFlags and applyFlagBits and is read by the isBitNSet methods. RetentionTracker packs
 * a start day into the low 24 bits of one int and the claimed RetentionDay marks above them.
 * Accessors near the end skip the cache and query the store on every call.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import cn.valnetia.gamemaster.tools.VipTimeCheckUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigManager {

    /**
     * Null until initialize runs. getInstance returns it unchanged, so a caller that asks before
     * initialize gets null.
     */
    private static ConfigManager instance;
    /**
     * Backing store for every persisted value. The inner RetentionTracker reads and writes through
     * it too, so it has to be assigned before the tracker is built.
     */
    @NonNull
    private final PreferenceStore preferences;
    /**
     * Loaded from "activation". It only goes from false to true, inside activate.
     */
    private boolean activated;
    /**
     * Built once in the constructor and never replaced; getRetentionRecord hands out this same
     * object.
     */
    @NonNull
    private RetentionTracker retention;
    //最后一次统计激活率的日期
    private int lastDayStatisticActive;

    private int guidPageVersion;
    /**
     * Bitmask behind the isBitNSet and setBitN methods, persisted under "common_flag". A missing
     * key defaults to 0x200, so bit 9 reads as set on a fresh store.
     */
    private long commonFlags;
    private boolean sendUsageStateNotification;

    //最后一次上报设置值时的日期
    private int daySettingValueReport;

    /**
     * Kept only in memory: -1 means no pending mode, and every newly built instance starts at -1
     * again.
     */
    private int pendingMode = -1;

    private boolean useTestUmkey;

    // 最后一次提示VIP将到期时的日期
    private int dayOfRemindVipWillExpired;

    /**
     * -1 when the key was never stored, matching the getter's documented contract.
     */
    private int accelModeUserLastSelected;

    private int clickStartAccelTimes;

    // 最后一次显示开屏对话框的日期
    private int lastDayOfOpenScreenDialog;

    // 上次开始加速的时间，以当前设备的毫秒时间为坐标系
    private long lastStartAccelMillis;

    // 上次弹框提示用户登录的日期
    private int lastDayOfUnloginAutoRemindTask;

    /**
     * Immutable pair. setAccelerateQuantity swaps in a new object rather than mutating this one,
     * so a reference already returned by getAccelerateQuantity keeps its old numbers.
     */
    @NonNull
    private AccelerateQuantity accelerateQuantity;

    public static class AccelerateQuantity {
        public final int max;
        public final int day;

        AccelerateQuantity(int max, int day) {
            this.max = max;
            this.day = day;
        }
    }

    private boolean switchAccel;

    private boolean hasGameDownloadFailed;

    /**
     * Loaded with "" as the default, so setUserLoginName can call equals on it without a null
     * check.
     */
    private String userLoginName;

    private int keyUpdateUnionidNowDay;

    /**
     * Entries each end with ";" and run oldest first, e.g. "a;b;c;". Only addSearchHistory and
     * clearSearchHistory change it.
     */
    @NonNull
    private String searchHistoryContent;

    /**
     * This and the three auto-buy times default to -1 when their keys are absent. subscribeTime
     * has a getter but no setter here.
     */
    private long subscribeTime;
    private long sendAutoBuyTime;
    private long sendNotificationAutoBuyTime;
    private long sendWillAutoBuyTime;
    private boolean userHasSeenMyGame;
    private boolean hasShowRemoveGameDialog;
    private boolean hasDownloadFailedNotification;
    private boolean hasClickNoShowAccPreventStopTutorial;

    private boolean hasShowQuestionnaire;
    private boolean hasChanceGetQuestionCoupon;

    /**
     * Defaults to 0, so matchesActivateVersionCode(0) is true on a store that never recorded a
     * version.
     */
    private int activateVersionCode;

    private long lastCleanRamTime;

    private int lastCleanRamValue;

    /**
     * The three VIP notify strings are records built and queried only by VipTimeCheckUtils; this
     * class stores whatever those helpers return, starting from "".
     */
    private String twoDayVipExpiredNotify;

    private String oneDayVipExpiredNotify;

    private String vipExpiredNotify;

    /**
     * Starts as "" and can only be replaced by a non-empty value (see setLoginWay).
     */
    private String loginWay;

    private int h5GameRemindClickDay;

    private String bookstoreLastShowTitle;
    private long bookstoreTileLastUpdateTime;
    private boolean bookstoreHasClicked;

    private boolean logined;

    /**
     * Reads from the given store, or from a new PreferenceStore on the application context when
     * pref is null. The order matters: preferences must exist before RetentionTracker reads
     * "retention", and commonFlags must be loaded before the unactivated branch below updates it.
     */
    private ConfigManager(Context context, @Nullable PreferenceStore pref) {
        this.preferences = (pref != null ? pref : new PreferenceStore(context.getApplicationContext()));
        this.activated = this.preferences.getBoolean("activation", false);
        this.retention = new RetentionTracker();
        this.lastDayStatisticActive = preferences.getInt("last_day_statistic_active", 0);
        this.guidPageVersion = preferences.getInt("guid_page_version", 0);
        commonFlags = preferences.getLong("common_flag", 0x200L);
        // The default passed here is the field's own value, which is still false at this point.
        this.sendUsageStateNotification = preferences.getBoolean("toSendUsageStateNotification", sendUsageStateNotification);
        this.daySettingValueReport = preferences.getInt("day_setting_value_report", 0);
        this.useTestUmkey = preferences.getBoolean("use_test_umkey", false);
        this.dayOfRemindVipWillExpired = preferences.getInt("day_of_remind_vip_will_expired", 0);
        this.accelModeUserLastSelected = preferences.getInt("accel_mode_user_last_selected", -1);
        this.clickStartAccelTimes = preferences.getInt("click_start_accel_times", 0);
        this.lastDayOfOpenScreenDialog = preferences.getInt("last_day_of_open_screen_dialog", 0);
        this.lastStartAccelMillis = preferences.getLong("last_start_accel_millis", 0);
        this.lastDayOfUnloginAutoRemindTask = preferences.getInt("last_day_of_unlogin_auto_remind_task", 0);
        this.accelerateQuantity =
                new AccelerateQuantity(preferences.getInt("accelerate_quantity_max", 0),
                        preferences.getInt("accelerate_quantity_day", 0));
        this.switchAccel = preferences.getBoolean("switch_accel", false);
        this.hasGameDownloadFailed = preferences.getBoolean("key_has_game_download_failed", false);
        // While not activated, bit 45 (0x200000000000) is set and persisted on each construction.
        // Once it is stored, applyFlagBits sees no change and skips the write.
        if (!activated) {
            updateCommonFlags(0x200000000000L, true);
        }
        this.userLoginName = preferences.getString("user_login_name", "");
        this.keyUpdateUnionidNowDay = preferences.getInt("key_update_unionid_now_day", 0);
        searchHistoryContent = preferences.getString("key_search_history_content", "");
        this.sendAutoBuyTime = preferences.getLong("key_send_auto_buy_time", -1);
        this.sendNotificationAutoBuyTime = preferences.getLong("key_send_notification_auto_buy_time", -1);
        this.sendWillAutoBuyTime = preferences.getLong("key_send_will_auto_buy_time", -1);
        this.subscribeTime = preferences.getLong("key_subscribe_time", -1);
        this.userHasSeenMyGame = preferences.getBoolean("key_user_has_seen_my_game", false);
        this.hasShowRemoveGameDialog = preferences.getBoolean("key_has_show_remove_game_dialog", false);
        this.hasDownloadFailedNotification = preferences.getBoolean("key_has_download_failed_notification", false);
        this.hasClickNoShowAccPreventStopTutorial = preferences.getBoolean("key_has_click_no_show_acc_prevent_stop_tutorial", false);
        this.hasShowQuestionnaire = preferences.getBoolean("key_has_show_questionnaire", false);
        this.hasChanceGetQuestionCoupon = preferences.getBoolean("key_has_chance_get_question_coupon", false);
        this.activateVersionCode = preferences.getInt("key_activate_version_code", 0);
        this.lastCleanRamTime = preferences.getLong("key_last_clean_ram_time", 0);
        this.lastCleanRamValue = preferences.getInt("key_last_clean_ram_value", 0);
        this.twoDayVipExpiredNotify = preferences.getString("key_two_day_vip_expired_notify", "");
        this.oneDayVipExpiredNotify = preferences.getString("key_one_day_vip_expired_notify", "");
        this.vipExpiredNotify = preferences.getString("key_vip_expired_notify", "");
        this.loginWay = preferences.getString("key_login_way", "");
        this.h5GameRemindClickDay = preferences.getInt("key_h5_game_remind_click_day", 0);
        this.bookstoreLastShowTitle = preferences.getString("key_bookstore_last_show_title", "");
        this.bookstoreTileLastUpdateTime = preferences.getLong("key_bookstore_tile_last_update_time", 0);
        this.bookstoreHasClicked = preferences.getBoolean("key_bookstore_has_clicked", false);
        this.logined = preferences.getBoolean("key_logined", false);
    }

    /**
     * Throws if an instance already exists. The two-argument overload has no such check and
     * silently replaces any existing instance.
     */
    public static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("ConfigManager instance already exists");
        }
        initialize(context, null);
    }

    /**
     * A null store makes the constructor build one on the application context.
     */
    public static void initialize(Context context, @Nullable PreferenceStore store) {
        instance = new ConfigManager(context, store);
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Empties the file synchronously, but the cached fields keep their loaded values until a new
     * instance is built, so getters still report them.
     */
    public void clear() {
        preferences.clear();
    }

    /**
     * @return 如果已激活，返回 true
     */
    public boolean isActivated() {
        return this.activated;
    }

    /**
     * Has an effect only once per store. It records today as the retention start day, then
     * persists the activation flag; later calls return without doing anything.
     */
    public void activate() {
        if (!activated) {
            // setRetentionBits keeps only the low 24 bits, so this also wipes any RetentionDay
            // marks already recorded.
            this.retention.setRetentionBits(TimeUtils.getToday());
            this.activated = true;
            this.preferences.putValue("activation", true);
        }
    }

    /**
     * Returns only the low 24 bits, i.e. the start day without the claim marks.
     */
    public int getRetention() {
        return this.retention.getRetentionBits();
    }

    /**
     * @return 留存信息
     */
    @NonNull
    public RetentionTracker getRetentionRecord() {
        // Claims marked through the returned tracker are persisted by the tracker itself.
        return this.retention;
    }

    public int getLastDayStatisticActive() {
        return this.lastDayStatisticActive;
    }

    /**
     * Setters shaped like this compare first, so storing the value already held costs no
     * preference write.
     */
    public void setLastDayStatisticActive(int value) {
        if (this.lastDayStatisticActive != value) {
            this.lastDayStatisticActive = value;
            this.preferences.putValue("last_day_statistic_active", value);
        }
    }

    public int getH5GameRemindClickDay() {
        return h5GameRemindClickDay;
    }

    public void setH5GameRemindClickDay(int h5GameRemindClickDay) {
        if (this.h5GameRemindClickDay != h5GameRemindClickDay) {
            this.h5GameRemindClickDay = h5GameRemindClickDay;
            this.preferences.putValue("key_h5_game_remind_click_day", this.h5GameRemindClickDay);
        }
    }

    public String getBookstoreLastShowTitle() {
        return bookstoreLastShowTitle;
    }

    public void setBookstoreLastShowTitle(String bookstoreLastShowTitle) {
        // Compared with equals on the cached value, which is loaded with "" as the default.
        if (!this.bookstoreLastShowTitle.equals(bookstoreLastShowTitle)) {
            this.bookstoreLastShowTitle = bookstoreLastShowTitle;
            preferences.putValue("key_bookstore_last_show_title", this.bookstoreLastShowTitle);
        }
    }

    public long getBookstoreTileLastUpdateTime() {
        return bookstoreTileLastUpdateTime;
    }

    public void setBookstoreTileLastUpdateTime(long bookstoreTileLastUpdateTime) {
        if (this.bookstoreTileLastUpdateTime != bookstoreTileLastUpdateTime) {
            this.bookstoreTileLastUpdateTime = bookstoreTileLastUpdateTime;
            preferences.putValue("key_bookstore_tile_last_update_time", bookstoreTileLastUpdateTime);
        }
    }

    public boolean isBookstoreHasClicked() {
        return bookstoreHasClicked;
    }

    /**
     * Writes on every call, even when the flag is already true, unlike markLogined, which returns
     * early.
     */
    public void markBookstoreClicked() {
        this.bookstoreHasClicked = true;
        preferences.putValue("key_bookstore_has_clicked", bookstoreHasClicked);
    }

    /**
     * 判断用户是否登陆过
     *
     * @return true/false
     */
    public boolean isLogined() {
        return logined;
    }

    /**
     * 打标识，表明用户已经登陆过
     */
    public void markLogined() {
        // The early return skips a redundant write once the flag is set.
        if (logined) {
            return;
        }
        this.logined = true;
        preferences.putValue("key_logined", true);
    }

    /**
     * 获取引导页版本
     */
    public int getGuidPageVersion() {
        return guidPageVersion;
    }

    /**
     * 设置引导页版本
     *
     * @param guidPageVersion 引导页版本
     */
    public void setGuidPageVersion(int guidPageVersion) {
        if (this.guidPageVersion != guidPageVersion) {
            this.guidPageVersion = guidPageVersion;
            this.preferences.putValue("guid_page_version", guidPageVersion);
        }
    }

    /**
     * Synchronized on this instance, so two flag updates cannot interleave their read and write of
     * commonFlags. Returns true only when the mask changed something: flags 0x200 with mask 0x4000
     * set become 0x4200 and return true, and an identical second call returns false.
     */
    private synchronized boolean updateCommonFlags(long value, boolean set) {
        long newValue = applyFlagBits("common_flag", this.commonFlags, value, set);
        if (commonFlags != newValue) {
            this.commonFlags = newValue;
            return true;
        }
        return false;
    }

    /**
     * Setting ORs the mask in; clearing ANDs with its complement, e.g. clearing 0x4000 from 0x4200
     * gives 0x200. The store is written only when the result differs, and the caller must assign
     * the returned value to keep the cache in step.
     */
    private long applyFlagBits(String key, long oldValue, long mask, boolean set) {
        long newValue;
        if (set) {
            newValue = oldValue | mask;
        } else {
            newValue = oldValue & ~mask;
        }
        if (oldValue != newValue) {
            preferences.putValue(key, newValue);
        }
        return newValue;
    }

    /**
     * 得到"最后一次上报设置值时的日期"。
     *
     * @return "最后一次上报设置值时的日期"
     */
    public int getDaySettingValueReport() {
        return daySettingValueReport;
    }

    /**
     * 设置"最后一次上报设置值时的日期"。
     *
     * @param value 新的"最后一次上报设置值时的日期"
     */
    public void setDaySettingValueReport(int value) {
        if (this.daySettingValueReport != value) {
            this.daySettingValueReport = value;
            this.preferences.putValue("day_setting_value_report", value);
        }
    }

    /**
     * 获取挂起的加速模式，假如有的话。
     *
     * @return 如果当前没有任何挂起的加速模式，返回 -1；否则返回挂起的加速模式
     */
    public int getPendingMode() {
        return this.pendingMode;
    }

    /**
     * 设置挂起的加速模式
     *
     * @param value  要设置的加速模式
     */
    public void setPendingMode(int value) {
        // Not persisted; it is lost when a new instance is built.
        this.pendingMode = value;
    }

    public void resetPendingMode() {
        this.pendingMode = -1;
    }

    public boolean isUseTestUmkey() {
        return this.useTestUmkey;
    }

    /**
     * Returns whether the value actually changed, which tells the caller whether a write happened.
     */
    public boolean setUseTestUmkey(boolean value) {
        if (this.useTestUmkey != value) {
            this.useTestUmkey = value;
            this.preferences.putValue("use_test_umkey", value);
            return true;
        }
        return false;
    }

    /**
     * 0x200 is bit 9, which is true on a fresh store because commonFlags defaults to 0x200.
     */
    public boolean isBit9Set() {
        return 0L != (this.commonFlags & 0x200L);
    }

    public boolean isBit14Set() {
        return 0L != (this.commonFlags & 0x4000);
    }

    /**
     * Works in both directions: false clears the bit and persists the new mask.
     */
    public void setBit14(boolean value) {
        this.updateCommonFlags(0x4000, value);
    }

    public int getDayOfRemindVipWillExpired() {
        return this.dayOfRemindVipWillExpired;
    }

    /**
     * 获取用户上一次设置好的自动加速模式。
     *
     * @return 如果曾经设置过，值是一个大于等于零的整数；否则返回 -1
     */
    public int getAccelModeUserLastSelected() {
        return this.accelModeUserLastSelected;
    }

    /**
     * 设置用户上一次设置好的自动加速模式。
     */
    public void setAccelModeUserLastSelected(int value) {
        if (this.accelModeUserLastSelected != value) {
            this.accelModeUserLastSelected = value;
            this.preferences.putValue("accel_mode_user_last_selected", value);
        }
    }

    /**
     * Like setBit14, this can clear the bit as well as set it.
     */
    public void setBit26(boolean value) {
        this.updateCommonFlags(0x4000000L, value);
    }

    public boolean isBit26Set() {
        return 0 != (this.commonFlags & 0x4000000L);
    }

    /**
     * 设置点击开始加速的次数
     *
     * @param times 点击次数
     */
    public void setClickStartAccelTimes(int times) {
        if (this.clickStartAccelTimes != times) {
            this.clickStartAccelTimes = times;
            this.preferences.putValue("click_start_accel_times", times);
        }
    }

    public boolean isBit31Set() {
        return 0 != (this.commonFlags & 0x80000000L);
    }

    /**
     * Set-only: this class offers no way to clear bit 31 again, and the same holds for the other
     * no-argument setBitN methods.
     */
    public void setBit31() {
        this.updateCommonFlags(0x80000000L, true);
    }

    public boolean isBit32Set() {
        return 0 != (this.commonFlags & 0x100000000L);
    }

    public void setBit32() {
        this.updateCommonFlags(0x100000000L, true);
    }

    public boolean isBit46Set() {
        return 0 != (this.commonFlags & 0x400000000000L);
    }

    public void setBit46() {
        this.updateCommonFlags(0x400000000000L, true);
    }

    public boolean isBit59Set() {
        return 0 != (this.commonFlags & 0x800000000000000L);
    }

    public void setBit59() {
        this.updateCommonFlags(0x800000000000000L, true);
    }

    public boolean isBit47Set() {
        return 0 != (this.commonFlags & 0x800000000000L);
    }

    public void setBit47() {
        this.updateCommonFlags(0x800000000000L, true);
    }

    public boolean isBit48Set() {
        return 0 != (this.commonFlags & 0x1000000000000L);
    }

    public void setBit48() {
        this.updateCommonFlags(0x1000000000000L, true);
    }

    public boolean isBit49Set() {
        return 0 != (this.commonFlags & 0x2000000000000L);
    }

    public void setBit49() {
        this.updateCommonFlags(0x2000000000000L, true);
    }

    public boolean isBit50Set() {
        return 0 != (this.commonFlags & 0x4000000000000L);
    }

    public void setBit50() {
        this.updateCommonFlags(0x4000000000000L, true);
    }

    public boolean isBit51Set() {
        return 0 != (this.commonFlags & 0x8000000000000L);
    }

    public void setBit51() {
        this.updateCommonFlags(0x8000000000000L, true);
    }

    public boolean isBit52Set() {
        return 0 != (this.commonFlags & 0x10000000000000L);
    }

    /**
     * Like setBit54, setBit55, setBit57 and setBit58, this takes a flag, so the bit can also be
     * cleared.
     */
    public void setBit52(boolean set) {
        this.updateCommonFlags(0x10000000000000L, set);
    }

    public void setBit53() {
        this.updateCommonFlags(0x20000000000000L, true);
    }

    public boolean isBit54Set() {
        return 0L != (this.commonFlags & 0x40000000000000L);
    }

    public void setBit54(boolean set) {
        this.updateCommonFlags(0x40000000000000L, set);
    }

    public boolean isBit55Set() {
        return 0L != (this.commonFlags & 0x80000000000000L);
    }

    public void setBit55(boolean set) {
        this.updateCommonFlags(0x80000000000000L, set);
    }

    public boolean isBit56Set() {
        return 0L != (this.commonFlags & 0x100000000000000L);
    }

    public void setBit56() {
        this.updateCommonFlags(0x100000000000000L, true);
    }

    public boolean isBit57Set() {
        return 0L != (this.commonFlags & 0x200000000000000L);
    }

    public void setBit57(boolean set) {
        this.updateCommonFlags(0x200000000000000L, set);
    }

    public boolean isBit58Set() {
        return 0L != (this.commonFlags & 0x400000000000000L);
    }

    public void setBit58(boolean set) {
        this.updateCommonFlags(0x400000000000000L, set);
    }

    public boolean isBit60Set() {
        return 0L != (this.commonFlags & 0x1000000000000000L);
    }

    public void setBit60() {
        this.updateCommonFlags(0x1000000000000000L, true);
    }

    public boolean isBit61Set() {
        return 0L != (this.commonFlags & 0x2000000000000000L);
    }

    public void setBit61() {
        this.updateCommonFlags(0x2000000000000000L, true);
    }

    public int getLastDayOfOpenScreenDialog() {
        return this.lastDayOfOpenScreenDialog;
    }

    public void setLastDayOfOpenScreenDialog(int value) {
        if (this.lastDayOfOpenScreenDialog != value) {
            this.lastDayOfOpenScreenDialog = value;
            this.preferences.putValue("last_day_of_open_screen_dialog", value);
        }
    }

    public long getLastStartAccelMillis() {
        return this.lastStartAccelMillis;
    }

    /**
     * Stored as a long in device milliseconds, per the field comment.
     */
    public void setLastStartAccelMillis(long value) {
        if (this.lastStartAccelMillis != value) {
            this.lastStartAccelMillis = value;
            this.preferences.putValue("last_start_accel_millis", this.lastStartAccelMillis);
        }
    }

    public int getLastDayOfUnloginAutoRemindTask() {
        return this.lastDayOfUnloginAutoRemindTask;
    }

    public void setLastDayOfUnloginAutoRemindTask(int value) {
        if (this.lastDayOfUnloginAutoRemindTask != value) {
            this.lastDayOfUnloginAutoRemindTask = value;
            this.preferences.putValue("last_day_of_unlogin_auto_remind_task", value);
        }
    }

    public void setBit42(boolean set) {
        this.updateCommonFlags(0x40000000000L, set);
    }

    /**
     * Bit 41 is mask 0x20000000000, i.e. 1 shifted left 41 places.
     */
    public boolean isBit41Set() {
        return 0L != (this.commonFlags & 0x20000000000L);
    }

    public void setBit41() {
        this.updateCommonFlags(0x20000000000L, true);
    }

    @NonNull
    public AccelerateQuantity getAccelerateQuantity() {
        return this.accelerateQuantity;
    }

    /**
     * Writes both keys whenever either number differs. The in-memory pair is replaced before the
     * writes.
     */
    public void setAccelerateQuantity(int max, int day) {
        if ((max != this.accelerateQuantity.max) || (day != this.accelerateQuantity.day)) {
            this.accelerateQuantity = new AccelerateQuantity(max, day);
            this.preferences.putValue("accelerate_quantity_day", day);
            this.preferences.putValue("accelerate_quantity_max", max);
        }
    }

    public boolean isBit43Set() {
        return 0L != (this.commonFlags & 0x80000000000L);
    }

    public void setBit43() {
        this.updateCommonFlags(0x80000000000L, true);
    }

    /**
     * Bit 44 (0x100000000000) wins: once setBit44 runs, this is always false. Otherwise it
     * reflects bit 45, which the constructor sets while not activated. E.g. 0x200000000200 gives
     * true and 0x300000000200 gives false.
     */
    public boolean isBit45SetAndBit44Clear() {
        if (0L != (this.commonFlags & 0x100000000000L)) {
            return false;
        }
        return 0L != (this.commonFlags & 0x200000000000L);
    }

    public void setBit44() {
        this.updateCommonFlags(0x100000000000L, true);
    }

    public boolean isSwitchAccel () {
        return this.switchAccel;
    }

    public void setSwitchAccel(boolean switchAccel) {
        if (switchAccel != this.switchAccel) {
            this.switchAccel = switchAccel;
            this.preferences.putValue("switch_accel", switchAccel);
        }
    }

    /**
     * Uses equals on the cached name, which is loaded with "" as the default.
     */
    public void setUserLoginName(String userLoginName) {
        if (!this.userLoginName.equals(userLoginName)) {
            this.userLoginName = userLoginName;
            this.preferences.putValue("user_login_name", userLoginName);
        }
    }

    public String getUserLoginName() {
        return this.userLoginName;
    }

    public void setKeyUpdateUnionidNowDay(int value) {
        if (this.keyUpdateUnionidNowDay != value) {
            this.keyUpdateUnionidNowDay = value;
            this.preferences.putValue("key_update_unionid_now_day", this.keyUpdateUnionidNowDay);
        }
    }

    public int getKeyUpdateUnionidNowDay() {
        return this.keyUpdateUnionidNowDay;
    }

    /**
     * Makes content the newest entry, placed last, either by moving an existing match to the end
     * or by appending, then rebuilds and persists the whole string on every call.
     */
    public void addSearchHistory(String content) {
        // split drops trailing empty strings, so "a;b;" gives [a, b]; an empty history gives a
        // single empty element, which the rebuild loop skips.
        List<String> historyList = new ArrayList<>(Arrays.asList(searchHistoryContent.split(";")));
        // 如果大于16个字符，取前15个字符 拼接 ...
        if (content.length() > 16) {
            // Anything over 16 characters becomes the first 15 plus "...". A 20-character query is
            // stored as 18 characters, and the duplicate check below compares this shortened form.
            content = content.substring(0, 15) + "...";
        }
        // 如果当前list中含有当前字符串 则将此字符串变成最新搜索的
        if (historyList.contains(content)) {
            int size = historyList.size();
            int index = historyList.indexOf(content);
            // Shifts the later entries left by one and puts content last, so [a, b, c] with a
            // becomes [b, c, a] and the size stays the same.
            for (int i = index; i < size - 1; i++) {
                historyList.set(i, historyList.get(i + 1));
            }
            historyList.set(size - 1, content);
        } else {
            historyList.add(content);
            // 当前历史中的数据大于10 取最后10个
            if (historyList.size() > 10) {
                historyList.remove(0);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < historyList.size(); i++) {
            String str = historyList.get(i);
            // Skips empty strings, such as the placeholder left by splitting an empty history;
            // each kept entry gets a trailing ";".
            if (!TextUtils.isEmpty(str)) {
                builder.append(str + ";");
            }
        }

        searchHistoryContent = builder.toString();
        this.preferences.putValue("key_search_history_content", searchHistoryContent);
    }

    public void clearSearchHistory() {
        // Persists "" rather than removing the key, so the next load reads an empty history either
        // way.
        searchHistoryContent = "";
        this.preferences.putValue("key_search_history_content", searchHistoryContent);
    }

    public String getSearchHistory() {
        return this.searchHistoryContent;
    }

    /**
     * Not cached: getLastLocale reads the store on each call and defaults to "".
     */
    public void setLastLocale(String lastLocale) {
        this.preferences.putValue("key_last_locale", lastLocale);
    }

    public String getLastLocale() {
        return this.preferences.getString("key_last_locale", "");
    }

    public long getSubscribeTime() {
        return subscribeTime;
    }

    /**
     * This setter, setSendNotificationAutoBuyTime and setSendWillAutoBuyTime share the
     * compare-then-write pattern; a never-set value reads as -1.
     */
    public void setSendAutoBuyTime(long sendAutoBuyTime) {
        if (this.sendAutoBuyTime != sendAutoBuyTime) {
            this.sendAutoBuyTime = sendAutoBuyTime;
            this.preferences.putValue("key_send_auto_buy_time", sendAutoBuyTime);
        }
    }

    public long getSendAutoBuyTime() {
        return sendAutoBuyTime;
    }
    public void setSendNotificationAutoBuyTime(long sendNotificationAutoBuyTime) {
        if (this.sendNotificationAutoBuyTime != sendNotificationAutoBuyTime) {
            this.sendNotificationAutoBuyTime = sendNotificationAutoBuyTime;
            this.preferences.putValue("key_send_notification_auto_buy_time", sendNotificationAutoBuyTime);
        }
    }

    public long getSendNotificationAutoBuyTime() {
        return sendNotificationAutoBuyTime;
    }

    public void setSendWillAutoBuyTime(long sendWillAutoBuyTime) {
        if (this.sendWillAutoBuyTime != sendWillAutoBuyTime) {
            this.sendWillAutoBuyTime = sendWillAutoBuyTime;
            this.preferences.putValue("key_send_will_auto_buy_time", sendWillAutoBuyTime);
        }
    }

    public long getSendWillAutoBuyTime() {
        return sendWillAutoBuyTime;
    }

    public void setUserHasSeenMyGame(boolean userHasSeenMyGame) {
        if (this.userHasSeenMyGame != userHasSeenMyGame) {
            this.userHasSeenMyGame = userHasSeenMyGame;
            this.preferences.putValue("key_user_has_seen_my_game", userHasSeenMyGame);
        }
    }

    public boolean isUserHasSeenMyGame() {
        return userHasSeenMyGame;
    }

    public void setHasShowRemoveGameDialog(boolean hasShowRemoveGameDialog) {
        if (this.hasShowRemoveGameDialog != hasShowRemoveGameDialog) {
            this.hasShowRemoveGameDialog = hasShowRemoveGameDialog;
            this.preferences.putValue("key_has_show_remove_game_dialog", hasShowRemoveGameDialog);
        }
    }

    public boolean isHasShowRemoveGameDialog() {
        return hasShowRemoveGameDialog;
    }

    public void setHasGameDownloadFailed(boolean hasGameDownloadFailed) {
        if (this.hasGameDownloadFailed != hasGameDownloadFailed) {
            this.hasGameDownloadFailed = hasGameDownloadFailed;
            this.preferences.putValue("key_has_game_download_failed", hasGameDownloadFailed);
        }
    }

    public boolean isHasGameDownloadFailed() {
        return hasGameDownloadFailed;
    }

    public void setHasDownloadFailedNotification(boolean hasDownloadFailedNotification) {
        if (this.hasDownloadFailedNotification != hasDownloadFailedNotification) {
            this.hasDownloadFailedNotification = hasDownloadFailedNotification;
            this.preferences.putValue("key_has_download_failed_notification", hasDownloadFailedNotification);
        }
    }

    public boolean isHasDownloadFailedNotification() {
        return hasDownloadFailedNotification;
    }

    public void setHasClickNoShowAccPreventStopTutorial(boolean hasClickNoShowAccPreventStopTutorial) {
        if (this.hasClickNoShowAccPreventStopTutorial != hasClickNoShowAccPreventStopTutorial) {
            this.hasClickNoShowAccPreventStopTutorial = hasClickNoShowAccPreventStopTutorial;
            this.preferences.putValue("key_has_click_no_show_acc_prevent_stop_tutorial", hasClickNoShowAccPreventStopTutorial);
        }
    }

    public boolean isHasClickNoShowAccPreventStopTutorial() {
        return hasClickNoShowAccPreventStopTutorial;
    }

    public void setHasShowQuestionnaire(boolean hasShowQuestionnaire) {
        if (this.hasShowQuestionnaire != hasShowQuestionnaire) {
            this.hasShowQuestionnaire = hasShowQuestionnaire;
            this.preferences.putValue("key_has_show_questionnaire", hasShowQuestionnaire);
        }
    }

    public boolean isHasShowQuestionnaire() {
        return hasShowQuestionnaire;
    }

    public void setHasChanceGetQuestionCoupon(boolean hasChanceGetQuestionCoupon) {
        if (this.hasChanceGetQuestionCoupon != hasChanceGetQuestionCoupon) {
            this.hasChanceGetQuestionCoupon = hasChanceGetQuestionCoupon;
            this.preferences.putValue("key_has_chance_get_question_coupon", hasChanceGetQuestionCoupon);
        }
    }

    public boolean isHasChanceGetQuestionCoupon() {
        return hasChanceGetQuestionCoupon;
    }

    public void setActivateVersionCode(int activateVersionCode) {
        if (this.activateVersionCode != activateVersionCode) {
            this.activateVersionCode = activateVersionCode;
            this.preferences.putValue("key_activate_version_code", activateVersionCode);
        }
    }

    /**
     * Compares only against the cached code; 0 matches until setActivateVersionCode stores
     * something else.
     */
    public boolean matchesActivateVersionCode(int versionCode) {
        return activateVersionCode == versionCode;
    }

    public void setLastCleanRamTime(long lastCleanRamTime) {
        if (this.lastCleanRamTime != lastCleanRamTime) {
            this.lastCleanRamTime = lastCleanRamTime;
            this.preferences.putValue("key_last_clean_ram_time", lastCleanRamTime);
        }
    }

    public long getLastCleanRamTime() {
        return lastCleanRamTime;
    }

    public void setLastCleanRamValue(int lastCleanRamValue) {
        if (this.lastCleanRamValue != lastCleanRamValue) {
            this.lastCleanRamValue = lastCleanRamValue;
            this.preferences.putValue("key_last_clean_ram_value", lastCleanRamValue);
        }
    }

    public int getLastCleanRamValue() {
        return lastCleanRamValue;
    }

    /**
     * Replaces the cached record with the result of VipTimeCheckUtils.updatePackageRecord for this
     * user and token, then persists it without a change check.
     */
    public void addTwoDayVipExpiredNotify(@NonNull String userId, @NonNull String token) {
        twoDayVipExpiredNotify = VipTimeCheckUtils.updatePackageRecord(twoDayVipExpiredNotify, userId, token);
        this.preferences.putValue("key_two_day_vip_expired_notify", twoDayVipExpiredNotify);
    }

    /**
     * Queries the two-day record that addTwoDayVipExpiredNotify maintains.
     */
    public boolean isVipWillExpireNotified(@NonNull String userId, @NonNull String token) {
        return VipTimeCheckUtils.containsRecordPair(twoDayVipExpiredNotify, userId, token);
    }

    public void addOneDayVipExpiredNotify(@NonNull String userId, @NonNull String token) {
        oneDayVipExpiredNotify = VipTimeCheckUtils.updatePackageRecord(oneDayVipExpiredNotify, userId, token);
        this.preferences.putValue("key_one_day_vip_expired_notify", oneDayVipExpiredNotify);
    }

    /**
     * Queries the one-day record that addOneDayVipExpiredNotify maintains.
     */
    public boolean isVipExpiringSoonNotified(@NonNull String userId, @NonNull String token) {
        return VipTimeCheckUtils.containsRecordPair(oneDayVipExpiredNotify, userId, token);
    }

    public void addVipExpiredNotify(@NonNull String userId, @NonNull String token) {
        vipExpiredNotify = VipTimeCheckUtils.updatePackageRecord(vipExpiredNotify, userId, token);
        this.preferences.putValue("key_vip_expired_notify", vipExpiredNotify);
    }

    /**
     * Queries the record that addVipExpiredNotify maintains.
     */
    public boolean containsVipExpiredNotify(@NonNull String userId, @NonNull String token) {
        return VipTimeCheckUtils.containsRecordPair(vipExpiredNotify, userId, token);
    }

    /**
     * Null or empty input is ignored, so this method cannot clear a stored login way. The store is
     * written before the field.
     */
    public void setLoginWay(String loginWay) {
        if (!TextUtils.isEmpty(loginWay) && !loginWay.equals(this.loginWay)) {
            preferences.putValue("key_login_way", loginWay);
            this.loginWay = loginWay;
        }
    }

    public String getLoginWay() {
        return loginWay;
    }


    /**
     * Every method synchronizes on the store object. The readers return the caller's default
     * instead of throwing when the key holds a different type.
     */
    static public class PreferenceStore {

        private final SharedPreferences preferences;

        PreferenceStore(Context context) {
            this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        }

        /**
         * commit blocks until the file is written, whereas putValue uses apply.
         */
        public synchronized void clear() {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.clear();
            editor.commit();
        }

        /**
         * SharedPreferences throws ClassCastException for a key stored under another type; here
         * that yields defaultValue.
         */
        synchronized boolean getBoolean(String key, boolean defaultValue) {
            try {
                return this.preferences.getBoolean(key, defaultValue);
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }

        /**
         * Falls back to a long stored under the key, narrowed to int so only its low 32 bits
         * remain (0x100000005L reads as 5). Any other type yields defaultValue.
         */
        synchronized int getInt(String key, int defaultValue) {
            try {
                return this.preferences.getInt(key, defaultValue);
            } catch (ClassCastException e) {
                try {
                    return (int) this.preferences.getLong(key, defaultValue);
                } catch (ClassCastException e1) {
                    return defaultValue;
                }
            }
        }

        /**
         * The reverse fallback: an int stored under the key is widened to long, and the default is
         * narrowed to int for that lookup.
         */
        synchronized long getLong(String key, long defaultValue) {
            try {
                return this.preferences.getLong(key, defaultValue);
            } catch (ClassCastException e) {
                try {
                    return this.preferences.getInt(key, (int) defaultValue);
                } catch (ClassCastException e1) {
                    return defaultValue;
                }
            }
        }

        public synchronized String getString(String key, String defaultValue) {
            try {
                return this.preferences.getString(key, defaultValue);
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }

        /**
         * null removes the key. Boolean, Integer, String and Long go to their matching putter; any
         * other type, such as a Float, throws RuntimeException before anything is saved. apply
         * writes asynchronously.
         */
        synchronized void putValue(String key, Object value) {
            SharedPreferences.Editor editor = this.preferences.edit();
            if (value == null) {
                editor.remove(key);
            } else {
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    editor.putString(key, value.toString());
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else {
                    throw new RuntimeException(String.format("setValue(\"%s\", %s) not implemented", key, value.getClass().getName()));
                }
            }
            editor.apply();
        }
    }

    /**
     * 领取日期。
     */
    public enum RetentionDay {
        /**
         * 领取2日礼包
         */
        DAY_2(0x1000000),

        /**
         * 领取7日礼包
         */
        DAY_7(0x2000000),

        /**
         * 领取14日礼包
         */
        DAY_14(0x4000000),

        /**
         * 领取30日礼包
         */
        DAY_30(0x8000000);

        /**
         * Every mask lies at bit 24 or above, outside the 24-bit day that RetentionTracker keeps,
         * so claim marks and the day share one int without overlap.
         */
        final int mask;

        RetentionDay(int mask) {
            this.mask = mask;
        }
    }

    /**
     * 留存记录器
     */
    public class RetentionTracker {

        /**
         * Low 24 bits hold the start day written by activate; bits 24 to 27 hold the RetentionDay
         * marks. The whole int is persisted under "retention".
         */
        private int retentionBits;

        /**
         * Reads through the outer instance's store, so it must be constructed after preferences is
         * assigned.
         */
        RetentionTracker() {
            this.retentionBits = preferences.getInt("retention", 0);
        }

        private void saveRetention() {
            preferences.putValue("retention", this.retentionBits);
        }

        int getRetentionBits() {
            // Masks off the claim bits so callers see only the day.
            return this.retentionBits & 0xFFFFFF;
        }

        /**
         * 设置留存记录
         *
         * @param value 新的留存记录
         */
        void setRetentionBits(int value) {
            // 高八位不能有值
            value &= 0xFFFFFF;
            // Compared against the full int, marks included, so a call that only drops marks still
            // triggers a write.
            if (value != this.retentionBits) {
                this.retentionBits = value;
                this.saveRetention();
            }
        }

        /**
         * 根据指定的日期，计算应该领取哪些留存日期
         */
        @Nullable
        public RetentionDay getRetentionDay(int dayStamp) {
            // diff counts days since the stored start. The values 1, 6, 13 and 29 map to the 2nd,
            // 7th, 14th and 30th day when the start counts as day 1. E.g. start 100 and dayStamp
            // 106 give diff 6 and DAY_7, unless 0x2000000 is already marked, which gives null; any
            // other diff also gives null.
            int diff = dayStamp - getRetentionBits();
            RetentionDay retention;
            if (diff == 1) {
                retention = RetentionDay.DAY_2;
            } else if (diff == 6) {
                retention = RetentionDay.DAY_7;
            } else if (diff == 13) {
                retention = RetentionDay.DAY_14;
            } else if (diff == 29) {
                retention = RetentionDay.DAY_30;
            } else {
                retention = null;
            }
            if (retention != null && (retention.mask & this.retentionBits) != 0) {
                retention = null;
            }
            return retention;
        }

        /**
         * 标记某天已经领取
         *
         * @param day 某天
         */
        public void markRetentionDay(@NonNull RetentionDay day) {
            // Repeating a claim leaves the bits equal and skips the write.
            int value = this.retentionBits | day.mask;
            if (value != this.retentionBits) {
                this.retentionBits = value;
                this.saveRetention();
            }
        }
    }

    /**
     * From here on the accessors keep no cached copy and read or write the store on every call.
     */
    public int getFreeVipCompleteCount() {
        return preferences.getInt("key_free_vip_complete_count", 0);
    }

    public void resetFreeVipCompleteCount() {
        preferences.putValue("key_free_vip_complete_count", 0);
    }

    public long getLastAuthTime() {
        return preferences.getLong("key_last_auth_time", 0);
    }

    public long getLastGameSwitchTime() {
        return preferences.getLong("key_last_game_switch_time", 0);
    }

    public void setLastGameSwitchTime(long value) {
        preferences.putValue("key_last_game_switch_time", value);
    }

    public int getLastPromptSessionCount() {
        return preferences.getInt("key_last_prompt_session_count", 0);
    }

    public void setLastPromptSessionCount(int value) {
        preferences.putValue("key_last_prompt_session_count", value);
    }

    /**
     * Defaults to 20 when the key is unset.
     */
    public int getPointsHistoryPageSize() {
        return preferences.getInt("key_points_history_page_size", 20);
    }

    public int getRecordedDay() {
        return preferences.getInt("key_recorded_day", 0);
    }

    public String getServersSelectedJson() {
        return preferences.getString("key_servers_selected_json", "");
    }

    public void setServersSelectedJson(String value) {
        preferences.putValue("key_servers_selected_json", value);
    }

    public int getSmallGameClickSessionCount() {
        return preferences.getInt("key_small_game_click_session_count", 0);
    }

    public boolean isSmallGameClicked() {
        return preferences.getBoolean("key_small_game_clicked", false);
    }

    /**
     * Writes the same key that isSmallGameClicked reads.
     */
    public void onGameCenterStarted() {
        preferences.putValue("key_small_game_clicked", true);
    }

    public boolean isAccModeHintWifiOnly() {
        return preferences.getBoolean("key_acc_mode_hint_wifi_only", false);
    }

    public boolean isReportFloatBarClosed() {
        return preferences.getBoolean("key_report_float_bar_closed", false);
    }

    public void markReportFloatBarClosed() {
        preferences.putValue("key_report_float_bar_closed", true);
    }

    public void setAccModeClicked() {
        preferences.putValue("key_acc_mode_clicked", true);
    }

    /**
     * Defaults to true when unset, as does shouldShowNoticeSnackBar.
     */
    public boolean isCameraCheckEnabled() {
        return preferences.getBoolean("key_camera_check", true);
    }

    public boolean isCreditGiftsRead() {
        return preferences.getBoolean("key_credit_gifts_read", false);
    }

    public void setCreditGiftsRead() {
        preferences.putValue("key_credit_gifts_read", true);
    }

    /**
     * Reads the key that markAccelModeGuideShown writes.
     */
    public boolean isGuideFinished() {
        return preferences.getBoolean("key_accel_mode_guide_shown", false);
    }

    public void markAccelModeGuideShown() {
        preferences.putValue("key_accel_mode_guide_shown", true);
    }

    public boolean isInstalledAppsReported() {
        return preferences.getBoolean("key_installed_apps_reported", false);
    }

    public void setInstalledAppsReported() {
        preferences.putValue("key_installed_apps_reported", true);
    }

    public boolean isMobileFdErrorPrompted() {
        return preferences.getBoolean("key_mobile_fd_error_prompted", false);
    }

    public void setMobileFdErrorPrompted() {
        preferences.putValue("key_mobile_fd_error_prompted", true);
    }

    public boolean isMtkPrivilegeEnabled() {
        return preferences.getBoolean("key_mtk_privilege_owned", false);
    }

    public void setMtkPrivilegeOwned(boolean value) {
        preferences.putValue("key_mtk_privilege_owned", value);
    }

    /**
     * Reads the key that setWifiPrivilegeOwned writes.
     */
    public boolean isModePrivilegeEnabled() {
        return preferences.getBoolean("key_wifi_privilege_owned", false);
    }

    public void setWifiPrivilegeOwned(boolean value) {
        preferences.putValue("key_wifi_privilege_owned", value);
    }

    public boolean isRegisterVipReceived() {
        return preferences.getBoolean("key_register_vip_received", false);
    }

    public void setWifiAccelEnabled(boolean value) {
        preferences.putValue("key_wifi_accel", value);
    }

    public boolean shouldShowNoticeSnackBar() {
        return preferences.getBoolean("key_notice_snack_bar", true);
    }


    /**
     * Statistics are on once the user has agreed to the privacy statement.
     */
    public boolean isStatisticEnabled() {
        return AppSettings.getInstance().isPrivacyAgreed();
    }

    /**
     * The switch is kept with the general settings (AppSettings.setAutoDeleteApk).
     */
    public boolean isApkAutoDeleteEnabled() {
        return AppSettings.getInstance().isAutoDeleteApk();
    }
}
