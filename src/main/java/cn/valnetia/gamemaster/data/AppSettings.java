/*
 * Keeps the app's persisted settings in one lazily created instance backed by a PreferenceStore
 * named "settings". The private constructor loads most values into fields once, so their getters
 * answer from memory. Their setters update the field and write the store, usually only when the
 * value changed. Many other accessors skip the cache and read or write the store on every call.
 * Two 64-bit words, commonFlag and commonFlag2, pack many boolean flags: the bit accessors test
 * them, and setFlag and setFlag2 change them through updateFlag. The inner RetentionRecord shares
 * the same store and packs the activation day with reported retention milestones; activate records
 * that day once.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.FileNameRecords;
import cn.valnetia.gamemaster.tools.VipTimeCheckUtils;

import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettings {

    /**
     * Name of the PreferenceStore file opened in the constructor; every key this class reads or
     * writes lives in that one store.
     */
    public static final String SETTINGS_NAME = "settings";
    /**
     * Delimiter of the search history; addSearchHistory splits and joins with the same ";" written
     * as a literal, so the two must stay equal.
     */
    public static final String SEPARATOR = ";";
    /**
     * Same string that the constructor reads and activate writes as a literal, so a change here
     * alone would not move the stored flag.
     */
    public static final String KEY_ACTIVATION = "activation";
    /**
     * Key under which RetentionRecord loads and saves its packed int; RetentionRecord uses the
     * same text as a literal.
     */
    static final String KEY_RETENTION = "retention";
    public static final String APP_NAME = "NOVAPLAY APP";
    public static final String LABEL_ACCEL_GAMES = "ACCEL GAMES";
    /**
     * Keys accepted by getColdLaunchDay and setColdLaunchDay; they are also the store keys those
     * fields are persisted under.
     */
    public static final String KEY_COLD_LAUNCH_UNLOGIN_DAY = "key_cold_launch_unLogin_day";
    public static final String KEY_COLD_LAUNCH_LOGIN_DAY = "key_cold_launch_login_day";
    /**
     * Also the store key written by setSensorsCommonParamsOnceADay and read by the constructor.
     */
    public static final String KEY_SENSORS_COMMON_PARAMS_ONCE_A_DAY = "key_sensors_common_params_once_a_day";
    /**
     * Keys accepted by getSensorsActiveDay and setSensorsActiveDay, and the store keys the two
     * fields persist under.
     */
    public static final String KEY_SENSORS_ACTIVE_UNLOGIN_DAY = "key_sensors_active_unlogin_day";
    public static final String KEY_SENSORS_ACTIVE_LOGIN_DAY = "key_sensors_active_login_day";
    /**
     * Store keys for the day setters and getters of the subscribe dialog and the role report,
     * which read the store directly instead of a cached field.
     */
    public static final String KEY_GAME_SUBSCRIBE_LAST_DIALOG_DAY = "key_game_subscribe_last_dialog_day";
    public static final String KEY_GOOSE_DUCK_SET_ROLE_REPORT_LAST_DAY = "key_goose_duck_set_role_report_last_day";
    public static final String KEY_SYSTEM_WEB_VIEW_VERSION = "key_system_web_view_version";

    /**
     * Declared volatile so that the unsynchronized first check in getInstance sees a fully built
     * object once another thread has published it.
     */
    private static volatile AppSettings instance;

    /**
     * Opened once per instance; RetentionRecord reaches the same store through getStore, so both
     * write to one file.
     */
    private final PreferenceStore store;
    /**
     * Cached copy of the "activation" key; only activate changes it, and only from false to true.
     */
    private boolean activated;

    private final RetentionRecord retention;

    private int lastDayStatisticActive;
    private int daySettingValueReport;
    private boolean useTestUmKey;
    private int lastSelectedAccMode;
    private int clickStartAccelTimes;
    private int lastDayOfOpenScreenDialog;
    /**
     * Immutable pair replaced as a whole by setAccelerateQuantity, so a reader never sees the max
     * of one update with the day of another.
     */
    private AccelerateQuantity accelerateQuantity;
    private String userLoginName;
    private String userNickName;
    private String userAvatar;
    /**
     * Holds entries each followed by ';', as built by addSearchHistory; clearSearchHistory and a
     * fresh install leave it as "".
     */
    @NonNull
    private String searchHistoryContent;
    /**
     * Falls back to -1 when never stored; the three auto-buy times below use the same -1 fallback.
     */
    private long subscribeTime;
    private long sendAutoBuyTime;
    private long sendNotificationAutoBuyTime;
    private long sendWillAutoBuyTime;
    private boolean hasGameDownloadFailed;
    private boolean hasDownloadFailedNotification;
    private boolean hasClickNoShowAccPreventStopTutorial;
    private boolean hasShowQuestionnaire;
    private boolean hasChanceGetQuestionCoupon;
    private int activateVersionCode;
    private long lastCleanRamTime;
    private int lastCleanRamValue;
    private int completeFreeVipTaskTimes;
    private long showImportantNoticeTime;
    private int importantNoticeVersion;
    private int debugVpnProxyMode;
    private long reportExitInfoTimestamp;
    private int lastDayRemindNotificationPermission;
    private int ratioForFaceRecognition;
    private boolean firstLaunch;
    private int coldLaunchUnLoginDay;
    private int coldLaunchLoginDay;
    private int accelBadDialogOnceDaily;
    private int sensorsCommonParamsOnceADay;
    private int sensorsActiveUnloginDay;
    private int sensorsActiveLoginDay;
    private int discountCouponShowDay;
    /**
     * Each word packs single-bit flags; bit n is tested with the mask 1L << n, so bit 26 of
     * commonFlag is 67108864L, written 0x4000000L in its getter.
     */
    private long commonFlag;
    private long commonFlag2;
    private boolean toSendUsageStateNotification;
    /**
     * Memory-only: never written to the store, -1 after construction and again after
     * resetTransientState.
     */
    private int transientState = -1;
    /**
     * These record strings are opaque here; they are only built and queried through
     * VipTimeCheckUtils and stored unchanged under their keys.
     */
    private String thirdDayVipSoonExpiredNotify;
    private String twoDayVipExpiredNotify;
    private String oneDayVipExpiredNotify;
    private String vipExpiredNotify;
    private String vipExpiredTwiceNotify;
    private String loginWay;
    private String lastSelectGameArea;
    private String selectedSchemeForFaceRecognition;
    private String deviceId;
    private String firstPayActivePageShow;
    private String renewActivePageShow;
    private String continueBuyDialogShow;
    private String firstPayHomepageH5Guide;
    private String homepageFloatVipPurchaseTimes;
    /**
     * Built and queried only through FileNameRecords; this class never parses it.
     */
    private String screenRecordCutVideoRecord;
    private long reservedLong;

    /**
     * Loads every cached field once; a key missing from the store yields the fallback passed
     * beside it, so a fresh install starts with those defaults.
     */
    private AppSettings() {
        store = new PreferenceStore(AppMain.getContext(), SETTINGS_NAME);
        activated = store.getBoolean("activation", false);
        // Must run after store is assigned: the RetentionRecord constructor reads the "retention"
        // key through getStore(this), which returns this field.
        retention = new RetentionRecord();
        lastDayStatisticActive = store.getInt("last_day_statistic_active", 0);
        // The fallback 0x200 gives a fresh install bit 9 of commonFlag already set, so
        // isCommonFlagBit9Set returns true before anything is written.
        commonFlag = store.getLong(getCommonFlagKey(), 0x200);
        commonFlag2 = store.getLong("common_flag_2", 0x0);
        // The fallback is the field's own current value, which at this point is still Java's
        // default false.
        toSendUsageStateNotification = store.getBoolean("toSendUsageStateNotification", toSendUsageStateNotification);
        daySettingValueReport = store.getInt("day_setting_value_report", 0);
        useTestUmKey = store.getBoolean("use_test_umkey", false);
        lastSelectedAccMode = store.getInt("user_last_selected_acc_mode", -1);
        clickStartAccelTimes = store.getInt("click_start_accel_times", 0);
        lastDayOfOpenScreenDialog = store.getInt("last_day_of_open_screen_dialog", 0);
        // Both parts use fallback 0, so a fresh install gets AccelerateQuantity(0, 0);
        // setAccelerateQuantity compares against these values.
        accelerateQuantity = new AccelerateQuantity(store.getInt("accelerate_quantity_max", 0), store.getInt("accelerate_quantity_day", 0));
        userLoginName = store.getString("user_login_name", "");
        userNickName = store.getString("user_nick_name", "");
        userAvatar = store.getString("user_avatar", "");
        searchHistoryContent = store.getString("key_search_history_content", "");
        sendAutoBuyTime = store.getLong("key_send_auto_buy_time", -1);
        sendNotificationAutoBuyTime = store.getLong("key_send_notification_auto_buy_time", -1);
        sendWillAutoBuyTime = store.getLong("key_send_will_auto_buy_time", -1);

        subscribeTime = store.getLong("key_subscribe_time", -1);
        hasGameDownloadFailed = store.getBoolean("key_has_game_download_failed", false);
        hasDownloadFailedNotification = store.getBoolean("key_has_download_failed_notification", false);
        hasClickNoShowAccPreventStopTutorial = store.getBoolean("key_has_click_no_show_acc_prevent_stop_tutorial", false);
        hasShowQuestionnaire = store.getBoolean("key_has_show_questionnaire", false);
        hasChanceGetQuestionCoupon = store.getBoolean("key_has_chance_get_question_coupon", false);
        activateVersionCode = store.getInt("key_activate_version_code", 0);
        lastCleanRamTime = store.getLong("key_last_clean_ram_time", 0);
        lastCleanRamValue = store.getInt("key_last_clean_ram_value", 0);
        thirdDayVipSoonExpiredNotify = store.getString("key_third_day_vip_soon_expired_notify", "");
        twoDayVipExpiredNotify = store.getString("key_two_day_vip_expired_notify", "");
        oneDayVipExpiredNotify = store.getString("key_one_day_vip_expired_notify", "");
        vipExpiredNotify = store.getString("key_vip_expired_notify", "");
        vipExpiredTwiceNotify = store.getString("key_vip_expired_twice_notify", "");

        loginWay = store.getString("key_login_way", "");

        completeFreeVipTaskTimes = store.getInt("key_complete_free_vip_task_times", 0);

        showImportantNoticeTime = store.getLong("key_show_important_notice_time", 0);

        // Fallback -1 when no version was stored; setImportantNoticeVersion writes only when the
        // new value differs from the cached one.
        importantNoticeVersion = store.getInt("key_important_notice_version", -1);
        lastSelectGameArea = store.getString("key_last_select_game_area", "");

        debugVpnProxyMode = store.getInt("key_debug_vpn_proxy_mode", 0);

        reportExitInfoTimestamp = store.getLong("key_report_exit_info_timestamp", 0);
        lastDayRemindNotificationPermission = store.getInt("key_last_day_remind_notification_permission", 0);
        selectedSchemeForFaceRecognition = store.getString("key_selected_scheme_for_face_recognition", "");
        // Fallback 100 when the key is absent; setRatioForFaceRecognition skips writes that repeat
        // the cached value.
        ratioForFaceRecognition = store.getInt("key_ratio_for_face_recognition", 100);
        deviceId = store.getString( "key_device_id", "");
        // A missing key means no launch has consumed the marker, so the fallback is true;
        // consumeFirstLaunch stores false under this key.
        firstLaunch = store.getBoolean("key_app_launch_counts", true);
        coldLaunchUnLoginDay = store.getInt("key_cold_launch_unLogin_day", 0);
        coldLaunchLoginDay = store.getInt("key_cold_launch_login_day", 0);
        accelBadDialogOnceDaily = store.getInt("key_accel_bad_dialog_once_daily", 0);
        firstPayActivePageShow = store.getString("key_first_pay_active_page_show", "");
        renewActivePageShow = store.getString("key_renew_active_page_show", "");
        sensorsCommonParamsOnceADay = store.getInt("key_sensors_common_params_once_a_day", 0);
        sensorsActiveUnloginDay = store.getInt("key_sensors_active_unlogin_day", 0);
        sensorsActiveLoginDay = store.getInt("key_sensors_active_login_day", 0);
        firstPayHomepageH5Guide = store.getString("key_first_pay_homepage_h5_guide", "");
        homepageFloatVipPurchaseTimes = store.getString("key_homepage_float_vip_purchase_times", "");
        continueBuyDialogShow = store.getString("key_continue_buy_dialog_show", "");
        screenRecordCutVideoRecord = store.getString("key_screen_record_cut_video_record", "");
        discountCouponShowDay = store.getInt("key_discount_coupon_show_day", 0);
    }



    /**
     * Runs under the instance lock and returns true only when a bit changed; by then updateFlag
     * has already written the new word. Example: with commonFlag2 = 0x4, setFlag2(0x4, true)
     * returns false and writes nothing.
     */
    private synchronized boolean setFlag2(long mask, boolean set) {
        final long newValue = updateFlag("common_flag_2", commonFlag2, mask, set);
        if (commonFlag2 != newValue) {
            commonFlag2 = newValue;
            return true;
        }
        return false;
    }

    /**
     * Same scheme for commonFlag; being synchronized on the same instance as setFlag2, updates to
     * the two words never interleave.
     */
    private synchronized boolean setFlag(long mask, boolean set) {
        final long newValue = updateFlag("common_flag", commonFlag, mask, set);
        if (commonFlag != newValue) {
            commonFlag = newValue;
            return true;
        }
        return false;
    }

    // Sets or clears the mask bits and persists the result only when it changed
    private long updateFlag(String name, long last, long mask, boolean set) {
        // Example with last = 0x200 and mask 0x4000: set gives 0x4200 and is written; clear gives
        // 0x200, equal to last, so nothing is written.
        long ret;
        if (set) {
            ret = last | mask;
        }else{
            ret = last & (~mask);
        }
        // Skipping an unchanged write lets setFlag and setFlag2 compare the returned word with the
        // cached one to detect a change.
        if (last != ret) {
            store.putValue(name, ret);
        }
        return ret;
    }

    /**
     * Key of commonFlag: the constructor reads through this method while setFlag writes the same
     * string as a literal, so both must stay equal.
     */
    static String getCommonFlagKey() {
        return "common_flag";
    }

    /**
     * Static bridge that the inner RetentionRecord uses to reach the store of its outer instance.
     */
    static PreferenceStore getStore(AppSettings settings) {
        return settings.store;
    }

    /**
     * Equals 1L << 59, the same bit that markCommonFlagBit59 sets and isCommonFlagBit59Set tests
     * as 0x800000000000000L.
     */
    public static long getCommonFlagBit59Mask() {
        return 576460752303423488L;
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once created, the inner one
     * stops two racing threads from both running the constructor.
     */
    public static AppSettings getInstance()
    {
        if(instance == null) {
            synchronized(AppSettings.class){
                if(instance == null) instance = new AppSettings();
            }
        }
        return instance;
    }

    /**
     * The next getInstance builds a new object and reloads all cached fields from the store;
     * objects already handed out keep their old field values.
     */
    static void resetInstance() {
        instance = null;
    }

    /**
     * Comparing with the mask itself: the result is true exactly when bit 21 (0x200000) is 0, the
     * same as an == 0 test.
     */
    public boolean isFlag2Bit21Clear()
    {
        return (this.commonFlag2 & 0x200000L) != 0x200000L;
    }


    /**
     * Returns whether the value changed; the store is written only in that case.
     */
    public boolean setUseTestUmKey(boolean isTrue) {
        if(this.useTestUmKey!=isTrue) {
            this.useTestUmKey = isTrue;
            this.store.putValue("use_test_umkey", useTestUmKey);
            return true;
        }
        return false;
    }

    public boolean isFlag2Bit2Set()
    {
        return (this.commonFlag2 & 0x4L) != 0L;
    }

    /**
     * Bit 1 is the mask 0x2; the change result from setFlag2 is dropped, so callers cannot tell
     * whether it was already set.
     */
    public void markFlag2Bit1()
    {
        setFlag2(0x2, true);
    }

    public boolean isFlag2Bit23Set()
    {
        return (this.commonFlag2 & 0x800000L) != 0L;
    }

    /**
     * Cached value: true after activate, or when "activation" was stored as true before this
     * instance loaded.
     */
    public boolean isActivated()
    {
        return this.activated;
    }

    // Returns whether this is the first launch and clears the stored marker
    public boolean consumeFirstLaunch()
    {
        // The field keeps its loaded value, so a second call on the same instance still returns
        // true, and isFirstLaunch keeps answering true until a new instance reloads the stored
        // false.
        final boolean firstLaunch = this.firstLaunch;
        store.putValue("key_app_launch_counts", Boolean.FALSE);
        return firstLaunch;
    }

    /**
     * Only the two KEY_COLD_LAUNCH constants select a field and any other key reads as 0; a switch
     * on a null String throws NullPointerException.
     */
    public int getColdLaunchDay(String key) {
        switch (key) {
            case KEY_COLD_LAUNCH_LOGIN_DAY:
                return this.coldLaunchLoginDay;
            case KEY_COLD_LAUNCH_UNLOGIN_DAY:
                return this.coldLaunchUnLoginDay;
            default:
                return 0;
        }
    }

    /**
     * Unknown keys are ignored and a null key throws NullPointerException; each branch writes only
     * when its value changes.
     */
    public void setColdLaunchDay(String key , int value) {
        switch (key) {
            case KEY_COLD_LAUNCH_LOGIN_DAY:
                if (coldLaunchLoginDay != value) {
                    coldLaunchLoginDay = value;
                    store.putValue("key_cold_launch_login_day", value);
                }
                break;
            case KEY_COLD_LAUNCH_UNLOGIN_DAY:
                if (coldLaunchUnLoginDay != value) {
                    coldLaunchUnLoginDay = value;
                    store.putValue("key_cold_launch_unLogin_day", value);
                }
                break;
            default:
                break;
        }
    }

    public boolean isFlag2Bit24Set()
    {
        return (commonFlag2 & 0x1000000L) != 0L;
    }

    /**
     * Sets bit 35 (0x800000000L), after which isFlag2Bit35Clear returns false.
     */
    public void markFlag2Bit35() {
        setFlag2(0x800000000L, true);
    }


    public boolean isFlag2Bit35Clear()
    {
        return (this.commonFlag2 & 0x800000000L) == 0L;
    }

    public boolean isFlag2Bit34Set()
    {
        return (this.commonFlag2 & 0x400000000L) != 0L;
    }

    /**
     * Not cached: written straight to the store and read back by getLastShowAccelOrSpace, which
     * falls back to 0.
     */
    public void setLastShowAccelOrSpace(int checkRes) {
        store.putValue("key_last_show_accel_or_space", checkRes);
    }

    public int getLastShowAccelOrSpace() {
        return store.getInt("key_last_show_accel_or_space", 0);
    }

    public int getImportantNoticeVersion() {
        return this.importantNoticeVersion;
    }

    /**
     * Skips the write when the version is unchanged; the loaded fallback is -1.
     */
    public void setImportantNoticeVersion(int value) {
        if(importantNoticeVersion!=value) {
            importantNoticeVersion = value;
            store.putValue("key_important_notice_version", value);
        }
    }

    public long getShowImportantNoticeTime() {
        return showImportantNoticeTime;
    }

    /**
     * Writes only on a change, so repeating the same time costs no store write.
     */
    public void setShowImportantNoticeTime(long time) {
        if(this.showImportantNoticeTime != time) {
            this.showImportantNoticeTime = time;
            this.store.putValue("key_show_important_notice_time", this.showImportantNoticeTime);
        }
    }

    /**
     * The L suffix keeps 0x80000000L a positive long with only bit 31 set, rather than the
     * negative int sign bit.
     */
    public boolean isCommonFlagBit31Set() {
        return 0L != (commonFlag & 0x80000000L);
    }

    /**
     * Memory-only value; -1 after construction or resetTransientState.
     */
    public int getTransientState() {
        return transientState;
    }

    /**
     * -1 when no subscribe time was ever stored.
     */
    public long getSubscribeTime() {
        return subscribeTime;
    }

    public boolean isCommonFlagBit59Set() {
        return 0L != (commonFlag & 0x800000000000000L);
    }

    /**
     * Not cached; getOaidMd5 reads it back from the store with fallback "none".
     */
    public void setOaidMd5(@NonNull String md5) {
        store.putValue("key_oaid_md5", md5);
    }

    public void setLastDayRemindNotificationPermission(int day) {
        if (this.lastDayRemindNotificationPermission != day) {
            this.lastDayRemindNotificationPermission = day;
            store.putValue("key_last_day_remind_notification_permission", day);
        }
    }

    /**
     * 67108864L is 1L << 26, the bit isCommonFlagBit26Set tests.
     */
    public void setCommonFlagBit26(boolean value) {
        setFlag(67108864L, value);
    }

    public int getDebugVpnProxyMode() {
        return this.debugVpnProxyMode;
    }

    /**
     * Read from the store on every call; -1 when setTabBarVipAdShowStatus never ran.
     */
    public int getTabBarVipAdShowStatus() {
        return store.getInt("key_tab_bar_vip_ad_show_status", -1);
    }

    public boolean isCommonFlagBit50Set() {
        return 0L != (commonFlag & 0x4000000000000L);
    }

    /**
     * Writes on every call, even when the day is unchanged, unlike most cached setters here.
     */
    public void setDiscountCouponShowDay(int day) {
        this.discountCouponShowDay = day;
        store.putValue("key_discount_coupon_show_day", day);
    }

    /**
     * Not cached; getGameSubscribeLastDialogDay reads the store with fallback 0.
     */
    public void setGameSubscribeLastDialogDay(int day) {
        store.putValue("key_game_subscribe_last_dialog_day", day);
    }

    public void setXjyTagDisappearTime(long time) {
        store.putValue("key_xjy_tag_disappear_time", time);
    }

    /**
     * The low 24 bits of the retention word, the day activate recorded; 0 on a fresh install
     * before activation.
     */
    public int getActivationDay() {
        return retention.getBaseDay();
    }

    /**
     * Comparing the masked word with 1048576L (0x100000) is equivalent to a nonzero test for this
     * single bit.
     */
    public boolean isFlag2Bit20Set() {
        return (commonFlag2 & 0x100000L) == 1048576L;
    }

    public void markFlag2Bit38() {
        // 274877906944L is 1L << 38, the bit isFlag2Bit38Set tests.
        setFlag2(274877906944L, true);
    }

    public void setGooseDuckSetRoleReportLastDay(int day) {
        store.putValue("key_goose_duck_set_role_report_last_day", day);
    }

    public boolean isFlag2Bit16Clear()
    {
        return (commonFlag2 & 0x10000L) == 0L;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isUseTestUmKey() {
        return useTestUmKey;
    }

    /**
     * Passing false clears bit 21, after which isFlag2Bit21Clear returns true.
     */
    public void setFlag2Bit21(boolean isTrue)
    {
        setFlag2(2097152L, isTrue);
    }

    /**
     * Writes the store only when the cached day differs.
     */
    public void setSensorsCommonParamsOnceADay(int value) {
        if (this.sensorsCommonParamsOnceADay != value) {
            this.sensorsCommonParamsOnceADay = value;
            store.putValue("key_sensors_common_params_once_a_day", value);
        }
    }

    /**
     * Read from the store each call; "none" when setOaidStr never ran.
     */
    public String getOaidStr() {
        return store.getString("key_oaid_str", "none");
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getOaidMd5() {
        return store.getString("key_oaid_md5", "none");
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public boolean isFlag2Bit36Clear() {
        return 0L == (commonFlag2 & 0x1000000000L);
    }

    /**
     * Not cached; getFrontSightSetting reads it back with fallback "".
     */
    public void setFrontSightSetting(String setting) {
        store.putValue("key_front_sight_setting", setting);
    }

    /**
     * TextUtils.equals also treats two nulls as equal, so the store is written only on a real
     * change.
     */
    public void setLastSelectGameArea(@NonNull String area) {
        if (!TextUtils.equals(lastSelectGameArea, area)) {
            lastSelectGameArea = area;
            store.putValue("key_last_select_game_area", area);
        }
    }

    public int getDiscountCouponShowDay() {
        return discountCouponShowDay;
    }

    public String getUserLoginName() {
        return userLoginName;
    }

    public boolean isFlag2Bit5Set() {
        return (this.commonFlag2 & 0x20L) != 0L;
    }

    public void setGameMessageListLanguage(int language) {
        store.putValue("key_game_message_list_language", language);
    }

    /**
     * Null or empty values are ignored, so this method cannot clear a stored login way; the store
     * is written before the cached field.
     */
    public void setLoginWay(String way) {
        if (!TextUtils.isEmpty(way) && !way.equals(loginWay)) {
            store.putValue("key_login_way", way);
            loginWay = way;
        }
    }

    public String getFrontSightSetting() {
        return store.getString("key_front_sight_setting", "");
    }

    public long getXjyTagDisappearTime() {
        return store.getLong("key_xjy_tag_disappear_time", 0L);
    }

    public boolean isCommonFlagBit33Set() {
        return 0L != (commonFlag & 0x200000000L);
    }

    public void markFlag2Bit12() {
        setFlag2(4096L, true);
    }

    /**
     * A null may be passed through to the store; getJccModelUpdateMd5 reads the key back with
     * fallback "".
     */
    public void setJccModelUpdateMd5(@Nullable String md5) {
        store.putValue("key_jcc_model_update_md5", md5);
    }

    public int getGameMessageListLanguage() {
        return store.getInt("key_game_message_list_language", 0);
    }

    public boolean isFlag2Bit44Set() {
        return (commonFlag2 & 0x100000000000L) != 0L;
    }

    /**
     * Checks the (first, second) pair against the cached record with VipTimeCheckUtils; nothing is
     * read from the store here.
     */
    public boolean hasOneDayVipExpiredNotify(@NonNull String first, @NonNull String second) {
        return VipTimeCheckUtils.containsRecordPair(oneDayVipExpiredNotify, first, second);
    }

    public void setResourceDownloadMode(String mode) {
        store.putValue("key_resource_download_mode", mode);
    }

    public void setClickLootTemplate(String template) {
        store.putValue("key_click_loot_template", template);
    }

    public boolean isFlag2Bit12Set() {
        return (commonFlag2 & 0x1000L) != 0L;
    }

    public boolean isFlag2Bit40Set() {
        return (commonFlag2 & 0x10000000000L) != 0L;
    }

    /**
     * Like isFlag2Bit20Set, comparing with the mask 524288L (0x80000) equals a nonzero test.
     */
    public boolean isFlag2Bit19Set() {
        return (commonFlag2 & 0x80000L) == 524288L;
    }

    public void setGameServerSelected(String server) {
        store.putValue("key_game_server_selected", server);
    }

    /**
     * 268435456L is 1L << 28, tested by isFlag2Bit28Set.
     */
    public void setFlag2Bit28(boolean value) {
        setFlag2(268435456L, value);
    }

    public String getResourceDownloadMode() {
        return store.getString("key_resource_download_mode", "");
    }

    public boolean isFlag2Bit32Set() {
        return (this.commonFlag2 & 0x100000000L) != 0L;
    }

    public boolean isFlag2Bit1Clear() {
        return (commonFlag2 & 2L) == 0L;
    }

    public void markFlag2Bit16() {
        setFlag2(65536L, true);
    }

    /**
     * Not cached; getDayOfAccelAbilityDialog reads the same key back with fallback 0.
     */
    public void setDayOfAccelAbilityDialog(int day) {
        store.putValue("day_of_accel_ability_dialog", day);
    }

    public String getGameServerSelected() {
        return store.getString("key_game_server_selected", "");
    }

    /**
     * Membership test of userId in the cached record, which addFirstPayHomepageH5Guide extends.
     */
    public boolean hasFirstPayHomepageH5Guide(String userId) {
        return VipTimeCheckUtils.containsUser(firstPayHomepageH5Guide, userId);
    }

    public boolean isFlag2Bit54Set() {
        return (commonFlag2 & 0x40000000000000L) != 0L;
    }

    /**
     * Writes only on a change; hasChanceGetQuestionCoupon returns the cached field.
     */
    public void setHasChanceGetQuestionCoupon(boolean value) {
        if (hasChanceGetQuestionCoupon != value) {
            hasChanceGetQuestionCoupon = value;
            store.putValue("key_has_chance_get_question_coupon", value);
        }
    }

    public void setFlag2Bit33(boolean value) {
        setFlag2(8589934592L, value);
    }

    public boolean hasChanceGetQuestionCoupon() {
        return hasChanceGetQuestionCoupon;
    }

    public boolean isFlag2Bit15Set(){
        return (commonFlag2 & 0x8000L) != 0L;
    }

    /**
     * Uses hasExpiredRecord, the same helper as hasRenewActivePageShow, rather than the
     * containsRecordPair used by the other VIP notify checks.
     */
    public boolean hasThirdDayVipSoonExpiredNotify(@NonNull String first, @NonNull String second) {
        return VipTimeCheckUtils.hasExpiredRecord(thirdDayVipSoonExpiredNotify, first, second);
    }

    public void setHasClickNoShowAccPreventStopTutorial(boolean value) {
        if (this.hasClickNoShowAccPreventStopTutorial != value) {
            this.hasClickNoShowAccPreventStopTutorial = value;
            store.putValue("key_has_click_no_show_acc_prevent_stop_tutorial", value);
        }
    }

    /**
     * Passing false clears bit 2 (0x4), which isFlag2Bit2Set tests.
     */
    public void setFlag2Bit2(boolean value) {
        setFlag2(4L, value);
    }

    public boolean hasClickNoShowAccPreventStopTutorial() {
        return hasClickNoShowAccPreventStopTutorial;
    }

    public boolean isFlag2Bit14Set() {
        return (commonFlag2 & 0x4000L) != 0L;
    }

    /**
     * Checks the cached record that addTwoDayVipExpiredNotify builds with updatePackageRecord.
     */
    public boolean hasTwoDayVipExpiredNotify(@NonNull String first, @NonNull String second) {
        return VipTimeCheckUtils.containsRecordPair(twoDayVipExpiredNotify, first, second);
    }

    public void setFlag2Bit32(boolean value) {
        setFlag2(4294967296L, value);
    }

    public void setFlag2Bit23(boolean value) {
        setFlag2(8388608L, value);
    }

    public boolean isFlag2Bit31Set() {
        return (commonFlag2 & 0x80000000L) != 0L;
    }

    public boolean hasVipExpiredNotify(@NonNull String first, @NonNull String second) {
        return VipTimeCheckUtils.containsRecordPair(vipExpiredNotify, first, second);
    }

    /**
     * Same mask as getCommonFlagBit59Mask; there is no matching clear method for this bit.
     */
    public void markCommonFlagBit59() {
        setFlag(576460752303423488L, true);
    }

    public void setCommonFlagBit33(boolean value) {
        setFlag(8589934592L, value);
    }

    public boolean hasDownloadFailedNotification() {
        return hasDownloadFailedNotification;
    }

    public boolean isFlag2Bit48Set() {
        return (commonFlag2 & 0x1000000000000L) != 0L;
    }

    public boolean isCommonFlagBit26Set() {
        return 0L != (commonFlag & 0x4000000L);
    }

    /**
     * Writes only on a change; the getter reads the cached field.
     */
    public void setHasDownloadFailedNotification(boolean value) {
        if (this.hasDownloadFailedNotification != value) {
            this.hasDownloadFailedNotification = value;
            store.putValue("key_has_download_failed_notification", value);
        }
    }

    /**
     * The chained assignment updates the cache and stores the same string, so
     * hasOneDayVipExpiredNotify sees the new record at once.
     */
    public void addOneDayVipExpiredNotify(@NonNull String first, @NonNull String second) {
        String record = oneDayVipExpiredNotify = VipTimeCheckUtils.updatePackageRecord(oneDayVipExpiredNotify, first, second);
        store.putValue("key_one_day_vip_expired_notify", record);
    }

    public boolean hasGameDownloadFailed() {
        return hasGameDownloadFailed;
    }

    public boolean isFlag2Bit13Set(){
        return (commonFlag2 & 0x2000L) != 0L;
    }

    public boolean isFlag2Bit28Set() {
        return (commonFlag2 & 0x10000000L) != 0L;
    }

    /**
     * Writes only on a change; hasGameDownloadFailed answers from the cached field.
     */
    public void setHasGameDownloadFailed(boolean value) {
        if (this.hasGameDownloadFailed != value) {
            this.hasGameDownloadFailed = value;
            store.putValue("key_has_game_download_failed", value);
        }
    }

    public void setFlag2Bit19(boolean value) {
        setFlag2(524288L, value);
    }

    public boolean hasShowQuestionnaire() {
        return this.hasShowQuestionnaire;
    }

    public void markFlag2Bit15(){
        this.setFlag2(32768L, true);
    }

    /**
     * The early return leaves the store untouched when the ratio is unchanged.
     */
    public void setRatioForFaceRecognition(int value) {
        if (ratioForFaceRecognition == value) {
            return;
        }
        ratioForFaceRecognition = value;
        store.putValue("key_ratio_for_face_recognition", value);
    }

    /**
     * Cached value loaded with fallback "" and replaced as given by
     * setHomepageFloatVipPurchaseTimes.
     */
    @Nullable
    public String getHomepageFloatVipPurchaseTimes() {
        return homepageFloatVipPurchaseTimes;
    }

    public boolean isCommonFlagBit32Set() {
        return 0L != (commonFlag & 0x100000000L);
    }

    /**
     * Not cached; getSandboxTransGames reads it back with fallback "".
     */
    public void setSandboxTransGames(String packageNames) {
        store.putValue("key_sandbox_trans_games", packageNames);
    }

    public void markFlag2Bit14(){
        this.setFlag2(16384L, true);
    }

    /**
     * Reads the current record from the store, adds userId through VipTimeCheckUtils.addUserRecord
     * and writes the result back; nothing is cached for this key.
     */
    public void addRealNameAuthSnackBar(String userId) {
        PreferenceStore preferences = store;
        preferences.putValue("key_real_name_auth_snack_bar", VipTimeCheckUtils.addUserRecord(preferences.getString("key_real_name_auth_snack_bar", ""), userId));
    }

    /**
     * Looks the name up in the cached record that addScreenRecordCutVideoRecord maintains.
     */
    public boolean hasScreenRecordCutVideoRecord(String name) {
        return FileNameRecords.containsFileName(screenRecordCutVideoRecord, name);
    }

    /**
     * Not cached; getAbTest reads it back with fallback "".
     */
    public void setAbTest(String value) {
        store.putValue("key_ab_test", value);
    }

    public void markFlag2Bit48() {
        setFlag2(281474976710656L, true);
    }

    public void setUserReportActiveInfo(String info) {
        store.putValue("user_report_active_info", info);
    }

    public boolean isFlag2Bit38Set() {
        return (this.commonFlag2 & 0x4000000000L) != 0L;
    }

    /**
     * Stores the day only when it differs from the cached one.
     */
    public void setAccelBadDialogOnceDaily(int day) {
        if (accelBadDialogOnceDaily != day) {
            accelBadDialogOnceDaily = day;
            store.putValue("key_accel_bad_dialog_once_daily", day);
        }
    }

    public void markFlag2Bit13() {
        setFlag2(8192L, true);
    }

    public void setFlag2Bit31(boolean value) {
        setFlag2(2147483648L, value);
    }

    /**
     * Read from the store each call; "" when no token was stored.
     */
    public String getJwtToken() {
        return store.getString("key_jwt_token", "");
    }

    public boolean hasFirstPayActivePageShow(String userId) {
        return VipTimeCheckUtils.containsUser(firstPayActivePageShow, userId);
    }

    public void setAccelForeignGamePopupCount(int count) {
        store.putValue("accel_foreign_game_popup_count", count);
    }

    public void markCommonFlagBit31() {
        setFlag(2147483648L, true);
    }

    /**
     * Unconditional write: the store is updated even when the timestamp repeats.
     */
    public void setReportExitInfoTimestamp(long time) {
        this.reportExitInfoTimestamp = time;
        store.putValue("key_report_exit_info_timestamp", time);
    }

    public long getReportExitInfoTimestamp() {
        return this.reportExitInfoTimestamp;
    }

    public boolean isFlag2Bit30Set() {
        return (commonFlag2 & 0x40000000L) != 0L;
    }

    public void setAccelForeignGamePopupReportDay(int day) {
        store.putValue("accel_foreign_game_popup_report_day", day);
    }

    public void markCommonFlagBit32() {
        setFlag(4294967296L, true);
    }

    public void markCommonFlagBit41() {
        setFlag(2199023255552L, true);
    }

    public String getLastLocale() {
        return store.getString("key_last_locale", "");
    }

    public boolean isFlag2Bit43Set() {
        return (commonFlag2 & 0x80000000000L) != 0L;
    }

    public void setAccelForeignGamePopupTime(long time) {
        store.putValue("accel_foreign_game_popup_time", time);
    }

    /**
     * Passes the current wall-clock time to updateProductPurchase, so the later check in
     * hasContinueBuyDialogShow is measured against when this call ran.
     */
    public void addContinueBuyDialogShow(@NonNull String userId) {
        String record = continueBuyDialogShow = VipTimeCheckUtils.updateProductPurchase(continueBuyDialogShow, userId, System.currentTimeMillis());
        store.putValue("key_continue_buy_dialog_show", record);
    }

    public void setUserReturningTrailDialogShowDay(int day) {
        store.putValue("user_returning_trail_dialog_show_day", day);
    }

    public String getSearchHistoryContent() {
        return searchHistoryContent;
    }

    public boolean isFlag2Bit41Set() {
        return (commonFlag2 & 0x20000000000L) != 0L;
    }

    /**
     * Writes only when either part differs; a new AccelerateQuantity replaces the old one, and the
     * day is stored before the max.
     */
    public void setAccelerateQuantity(int max, int day) {
        AccelerateQuantity current = this.accelerateQuantity;
        if (max != current.max || day != current.day) {
            this.accelerateQuantity = new AccelerateQuantity(max, day);
            store.putValue("accelerate_quantity_day", day);
            store.putValue("accelerate_quantity_max", max);
        }
    }

    /**
     * The chained assignment keeps cache and store equal; hasFirstPayActivePageShow reads the
     * cache.
     */
    public void addFirstPayActivePageShow(@NonNull String userId) {
        String record = firstPayActivePageShow = VipTimeCheckUtils.addUserRecord(firstPayActivePageShow, userId);
        store.putValue("key_first_pay_active_page_show", record);
    }

    /**
     * FileNameRecords.addFileName builds the new record, which replaces both cache and stored
     * value.
     */
    public void addScreenRecordCutVideoRecord(@NonNull String name) {
        String record = screenRecordCutVideoRecord = FileNameRecords.addFileName(screenRecordCutVideoRecord, name);
        store.putValue("key_screen_record_cut_video_record", record);
    }

    public long getLastCleanRamTime() {
        return lastCleanRamTime;
    }

    public boolean isFlag2Bit42Set() {
        return (commonFlag2 & 0x40000000000L) != 0L;
    }

    public void setAccelInlandGamePopupTime(long time) {
        store.putValue("accel_inland_game_popup_time", time);
    }

    public void markCommonFlagBit50() {
        setFlag(1125899906842624L, true);
    }

    /**
     * TextUtils.equals handles nulls on both sides, so an unchanged or both-null scheme writes
     * nothing.
     */
    public void setSelectedSchemeForFaceRecognition(String scheme) {
        if (TextUtils.equals(selectedSchemeForFaceRecognition, scheme)) {
            return;
        }
        selectedSchemeForFaceRecognition = scheme;
        store.putValue("key_selected_scheme_for_face_recognition", scheme);
    }

    public int getLastCleanRamValue() {
        return lastCleanRamValue;
    }

    /**
     * Reads the record from the store on every call, matching addRealNameAuthSnackBar, which also
     * keeps no cache.
     */
    public boolean hasRealNameAuthSnackBar(String userId) {
        return VipTimeCheckUtils.containsUser(store.getString("key_real_name_auth_snack_bar", ""), userId);
    }

    /**
     * Stores the mode only when it changes; the loaded fallback is -1.
     */
    public void setLastSelectedAccMode(int mode) {
        if (this.lastSelectedAccMode != mode) {
            this.lastSelectedAccMode = mode;
            store.putValue("user_last_selected_acc_mode", mode);
        }
    }

    public void setHasShowQuestionnaire(boolean value) {
        if (this.hasShowQuestionnaire != value) {
            this.hasShowQuestionnaire = value;
            store.putValue("key_has_show_questionnaire", value);
        }
    }

    public void setSendAutoBuyTime(long time) {
        if (this.sendAutoBuyTime != time) {
            this.sendAutoBuyTime = time;
            store.putValue("key_send_auto_buy_time", time);
        }
    }

    /**
     * Pre-increment then write: from 0 the first call stores 1, and field and store hold the same
     * count afterwards.
     */
    public void increaseCompleteFreeVipTaskTimes() {
        int times = ++completeFreeVipTaskTimes;
        store.putValue("key_complete_free_vip_task_times", times);
    }

    public int getLastDayOfOpenScreenDialog() {
        return lastDayOfOpenScreenDialog;
    }

    /**
     * Checks the cached record that addRenewActivePageShow builds.
     */
    public boolean hasRenewActivePageShow(@NonNull String first, @NonNull String second) {
        return VipTimeCheckUtils.hasExpiredRecord(renewActivePageShow, first, second);
    }

    public void setFlag2Bit24(boolean value) {
        setFlag2(16777216L, value);
    }

    /**
     * Built with updateUserExpiry, the same helper addThirdDayVipSoonExpiredNotify uses.
     */
    public void addRenewActivePageShow(@NonNull String first, @NonNull String second) {
        String record = renewActivePageShow = VipTimeCheckUtils.updateUserExpiry(renewActivePageShow, first, second);
        store.putValue("key_renew_active_page_show", record);
    }

    public void setSendNotificationAutoBuyTime(long time) {
        if (this.sendNotificationAutoBuyTime != time) {
            this.sendNotificationAutoBuyTime = time;
            store.putValue("key_send_notification_auto_buy_time", time);
        }
    }

    public boolean isCommonFlagBit52Set() {
        return 0L !=(commonFlag & 0x10000000000000L);
    }

    public int getLastDayStatisticActive() {
        return lastDayStatisticActive;
    }

    public boolean isFlag2Bit8Set() {
        return (commonFlag2 & 0x100L) != 0L;
    }

    /**
     * Writes only on a change; isActivateVersionCode compares against this cached code.
     */
    public void setActivateVersionCode(int versionCode) {
        if (activateVersionCode != versionCode) {
            activateVersionCode = versionCode;
            store.putValue("key_activate_version_code", versionCode);
        }
    }

    public void markFlag2Bit8() {
        setFlag2(256L, true);
    }

    public void setSendWillAutoBuyTime(long time) {
        if(this.sendWillAutoBuyTime != time) {
            this.sendWillAutoBuyTime = time;
            store.putValue("key_send_will_auto_buy_time", this.sendWillAutoBuyTime);
        }
    }

    /**
     * Inverts isContinueBuyAllowed evaluated at the current time, so the result can change as time
     * passes without any new write.
     */
    public boolean hasContinueBuyDialogShow(String userId) {
        return !VipTimeCheckUtils.isContinueBuyAllowed(continueBuyDialogShow, userId, System.currentTimeMillis());
    }

    public int getLastDayRemindNotificationPermission() {
        return this.lastDayRemindNotificationPermission;
    }

    /**
     * Read from the store each call, the same key addVipPurchaseGuideH5Dialog extends.
     */
    public boolean hasVipPurchaseGuideH5Dialog(String userId) {
        return VipTimeCheckUtils.containsUser(store.getString("key_vip_purchase_guide_h5_dialog", ""), userId);
    }

    // Records the activation day once, as the base of the retention record
    public void activate() {
        // Guarded by the cached flag, so only the first activation records a base day; later calls
        // change nothing.
        if (!activated) {
            // setBaseDay replaces the whole retention word, so any milestone bits stored before
            // activation are dropped here.
            retention.setBaseDay(TimeUtils.getCurrentDay());
            activated = true;
            store.putValue("activation", Boolean.TRUE);
        }
    }

    public void markFlag2Bit53() {
        setFlag2(9007199254740992L, true);
    }

    /**
     * Same switch shape as setColdLaunchDay: unknown keys are ignored and a null key throws
     * NullPointerException.
     */
    public void setSensorsActiveDay(String key , int value) {
        switch (key) {
            case KEY_SENSORS_ACTIVE_UNLOGIN_DAY:
                if (sensorsActiveUnloginDay != value) {
                    sensorsActiveUnloginDay = value;
                    store.putValue("key_sensors_active_unlogin_day", value);
                }
                break;
            case KEY_SENSORS_ACTIVE_LOGIN_DAY:
                if (this.sensorsActiveLoginDay != value) {
                    this.sensorsActiveLoginDay = value;
                    store.putValue("key_sensors_active_login_day", value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses isRecordStale against the record that addVipExpiredTwiceNotify builds with
     * updateVipRecord.
     */
    public boolean hasVipExpiredTwiceNotify(@NonNull String first, @NonNull String second) {
        return VipTimeCheckUtils.isRecordStale(vipExpiredTwiceNotify, first, second);
    }

    public int getGameSubscribeLastDialogDay() {
        return store.getInt("key_game_subscribe_last_dialog_day", 0);
    }

    public boolean isFlag2Bit57Set() {
        return (this.commonFlag2 & 0x200000000000000L) != 0L;
    }

    public void setFlag2Bit58(boolean value) {
        setFlag2(288230376151711744L, value);
    }

    public void markFlag2Bit46() {
        setFlag2(70368744177664L, true);
    }

    public void setFlag2Bit30(boolean value) {
        setFlag2(1073741824L, value);
    }

    /**
     * Resets cache and store to "", which addSearchHistory then splits into a single empty
     * placeholder.
     */
    public void clearSearchHistory() {
        searchHistoryContent = "";
        store.putValue("key_search_history_content", "");
    }

    public int getGooseDuckSetRoleReportLastDay() {
        return store.getInt("key_goose_duck_set_role_report_last_day", 0);
    }

    public boolean isFlag2Bit45Set() {
        return (commonFlag2 & 0x200000000000L) != 0L;
    }

    public void setFlag2Bit37(boolean value) {
        setFlag2(137438953472L, value);
    }

    public void markFlag2Bit50() {
        setFlag2(1125899906842624L, true);
    }

    /**
     * Returns before entering the synchronized setFlag2 when bit 43 is already set.
     */
    public void markFlag2Bit43() {
        if (isFlag2Bit43Set()) {
            return;
        }
        setFlag2(8796093022208L, true);
    }

    /**
     * Delegates to the store's commit; the setters in this class only call putValue.
     */
    public void commit() {
        store.commit();
    }

    public int getSensorsCommonParamsOnceADay() {
        return this.sensorsCommonParamsOnceADay;
    }

    public boolean isFlag2Bit53Set() {
        return (commonFlag2 & 0x20000000000000L) != 0L;
    }

    /**
     * Not cached; getAppStartDate reads it back with fallback 0.
     */
    public void setAppStartDate(int date) {
        store.putValue("key_app_start_date", date);
    }

    public void markFlag2Bit47() {
        setFlag2(140737488355328L, true);
    }

    public void markFlag2Bit41() {
        setFlag2(2199023255552L, true);
    }

    public boolean isFlag2Bit46Set() {
        return (commonFlag2 & 0x400000000000L) != 0L;
    }

    public void setCommonFlagBit52(boolean value) {
        setFlag(4503599627370496L, value);
    }

    public void markFlag2Bit56() {
        setFlag2(72057594037927936L, true);
    }

    public void markFlag2Bit42() {
        setFlag2(4398046511104L, true);
    }

    /**
     * Read from the store each call; "" when setAbTest never ran.
     */
    public String getAbTest() {
        return store.getString("key_ab_test", "");
    }

    /**
     * Returns the cached area, loaded with fallback "" and changed only by setLastSelectGameArea.
     */
    @NonNull
    public String getLastSelectGameArea() {
        return lastSelectGameArea;
    }

    public boolean isFlag2Bit50Set() {
        return (commonFlag2 & 0x4000000000000L) != 0L;
    }

    // The bit is set when the value is false
    public void setFlag2Bit9Clear(boolean clear) {
        // setFlag2Bit9Clear(true) calls setFlag2(512L, false), clearing bit 9 (0x200), after which
        // isFlag2Bit9Clear returns true.
        setFlag2(512L, !clear);
    }

    public void markFlag2Bit55() {
        setFlag2(36028797018963968L, true);
    }

    public void markFlag2Bit57() {
        setFlag2(144115188075855872L, true);
    }

    public int getAccelBadDialogOnceDaily() {
        return this.accelBadDialogOnceDaily;
    }

    public String getLoginWay() {
        return loginWay;
    }

    public boolean isFlag2Bit47Set() {
        return (commonFlag2 & 0x800000000000L) != 0L;
    }

    public void setChineseResDownloadData(String data) {
        store.putValue("key_chinese_res_download_data", data);
    }

    public void markFlag2Bit52() {
        setFlag2(4503599627370496L, true);
    }

    public void markFlag2Bit45() {
        setFlag2(35184372088832L, true);
    }

    /**
     * Read from the store each call; 0 when no count was stored.
     */
    public int getAccelForeignGamePopupCount() {
        return store.getInt("accel_foreign_game_popup_count", 0);
    }

    /**
     * Read from the store with fallback "" each call; no cached copy exists.
     */
    @Nullable
    public String getJccModelUpdateMd5() {
        return store.getString("key_jcc_model_update_md5", "");
    }

    public boolean isFlag2Bit56Set() {
        return (this.commonFlag2 & 0x100000000000000L) != 0L;
    }

    public void setClearGpCacheTimeMillis(long time) {
        store.putValue("key_clear_gp_cache_time_millis", time);
    }

    public void setFlag2Bit20(boolean value) {
        setFlag2(1048576L, value);
    }

    public void setSpaceGamePersistent(String value) {
        store.putValue("key_space_game_persistent", value);
    }

    public int getAccelForeignGamePopupReportDay() {
        return store.getInt("accel_foreign_game_popup_report_day", 0);
    }

    public String getClickLootTemplate() {
        return store.getString("key_click_loot_template", "");
    }

    public boolean isFlag2Bit55Set() {
        return (commonFlag2 & 0x80000000000000L) != 0L;
    }

    public void markFlag2Bit44() {
        this.setFlag2(17592186044416L, true);
    }

    /**
     * Unconditional write; the cached field takes the argument as given, including null.
     */
    public void setHomepageFloatVipPurchaseTimes(String times) {
        this.homepageFloatVipPurchaseTimes = times;
        store.putValue("key_homepage_float_vip_purchase_times", times);
    }

    public void markFlag2Bit54() {
        setFlag2(18014398509481984L, true);
    }

    public long getAccelForeignGamePopupTime() {
        return store.getLong("accel_foreign_game_popup_time", 0L);
    }

    public int getDayOfAccelAbilityDialog() {
        return store.getInt("day_of_accel_ability_dialog", 0);
    }

    public boolean isFlag2Bit52Set() {
        return (commonFlag2 & 0x10000000000000L) != 0L;
    }

    public void markFlag2Bit40() {
        setFlag2(1099511627776L, true);
    }

    public void addFirstPayHomepageH5Guide(@NonNull String userId) {
        String record = firstPayHomepageH5Guide = VipTimeCheckUtils.addUserRecord(firstPayHomepageH5Guide, userId);
        store.putValue("key_first_pay_homepage_h5_guide", record);
    }

    /**
     * Writes only on a change; the loaded fallback is -1.
     */
    public void setSubscribeTime(long time) {
        if (this.subscribeTime != time) {
            this.subscribeTime = time;
            store.putValue("key_subscribe_time", time);
        }
    }

    /**
     * Never null: the constructor and setAccelerateQuantity always assign a new object.
     */
    @NonNull
    public AccelerateQuantity getAccelerateQuantity() {
        return accelerateQuantity;
    }

    public int getRatioForFaceRecognition() {
        return ratioForFaceRecognition;
    }

    public boolean isFlag2Bit39Set() {
        return (this.commonFlag2 & 0x8000000000L) != 0L;
    }

    public void setClickStartAccelTimes(int times) {
        if (this.clickStartAccelTimes != times) {
            this.clickStartAccelTimes = times;
            store.putValue("click_start_accel_times", times);
        }
    }

    public void markFlag2Bit51() {
        setFlag2(2251799813685248L, true);
    }

    /**
     * Not cached; getTabBarVipAdShowStatus reads it with fallback -1.
     */
    public void setTabBarVipAdShowStatus(int status) {
        store.putValue("key_tab_bar_vip_ad_show_status", status);
    }

    public long getAccelInlandGamePopupTime() {
        return store.getLong("accel_inland_game_popup_time", 0L);
    }

    public String getUserReportActiveInfo() {
        return store.getString("user_report_active_info", "");
    }

    public boolean isFlag2Bit51Set() {
        return (commonFlag2 & 0x8000000000000L) != 0L;
    }

    /**
     * updateUserExpiry builds the new record; cache and store receive the same string.
     */
    public void addThirdDayVipSoonExpiredNotify(@NonNull String first, @NonNull String second) {
        String record = thirdDayVipSoonExpiredNotify = VipTimeCheckUtils.updateUserExpiry(thirdDayVipSoonExpiredNotify, first, second);
        store.putValue("key_third_day_vip_soon_expired_notify", record);
    }

    public int getLastSelectedAccMode() {
        return lastSelectedAccMode;
    }

    public int getAppStartDate() {
        return store.getInt("key_app_start_date", 0);
    }

    public boolean isCommonFlagBit41Set() {
        return 0L != (commonFlag & 0x20000000000L);
    }

    /**
     * Equality test against the cached code, which is 0 when never set.
     */
    public boolean isActivateVersionCode(int versionCode) {
        return activateVersionCode == versionCode;
    }

    public void setFlag2Bit34(boolean value) {
        setFlag2(17179869184L, value);
    }

    /**
     * updatePackageRecord builds the new record, as for the one-day and plain expiry notices.
     */
    public void addTwoDayVipExpiredNotify(@NonNull String first, @NonNull String second) {
        String record = twoDayVipExpiredNotify = VipTimeCheckUtils.updatePackageRecord(twoDayVipExpiredNotify, first, second);
        store.putValue("key_two_day_vip_expired_notify", record);
    }

    public String getChineseResDownloadData() {
        return store.getString("key_chinese_res_download_data", "");
    }

    /**
     * The same RetentionRecord built at construction; changes made through it are saved to this
     * instance's store.
     */
    @NonNull
    public RetentionRecord getRetentionRecord() {
        return retention;
    }

    public boolean isFlag2Bit58Set() {
        return (commonFlag2 & 0x400000000000000L) != 0L;
    }

    public void setDayOfReportClickAccel(int day) {
        store.putValue("key_day_of_report_click_accel", day);
    }

    public void setFlag2Bit36(boolean value) {
        setFlag2(68719476736L, value);
    }

    public void markFlag2Bit39() {
        setFlag2(549755813888L, true);
    }

    public long getClearGpCacheTimeMillis() {
        return store.getLong("key_clear_gp_cache_time_millis", 0L);
    }

    public int getUserReturningTrailDialogShowDay() {
        return store.getInt("user_returning_trail_dialog_show_day", 0);
    }

    public boolean isFlag2Bit37Set() {
        return (commonFlag2 & 0x2000000000L) != 0L;
    }

    public void setDayOfReportStartAccel(int day) {
        store.putValue("key_day_of_report_start_accel", day);
    }

    /**
     * Passing false clears bit 5 (0x20), tested by isFlag2Bit5Set.
     */
    public void setFlag2Bit5(boolean value) {
        setFlag2(32L, value);
    }

    public int getClickStartAccelTimes() {
        return clickStartAccelTimes;
    }

    public String getSandboxTransGames() {
        return store.getString("key_sandbox_trans_games", "");
    }

    /**
     * Tests bit 9 of commonFlag2, whose fallback is 0, so this returns true on a fresh install;
     * commonFlag's 0x200 default does not affect it.
     */
    public boolean isFlag2Bit9Clear() {
        return (commonFlag2 & 0x200L) == 0L;
    }

    /**
     * Writes the store only when the day differs from the cached one.
     */
    public void setDaySettingValueReport(int day) {
        if (this.daySettingValueReport != day) {
            this.daySettingValueReport = day;
            store.putValue("day_setting_value_report", day);
        }
    }

    /**
     * Not cached; getJwtToken reads the key back with fallback "".
     */
    public void setJwtToken(String token) {
        store.putValue("key_jwt_token", token);
    }

    /**
     * TextUtils.equals lets a null name compare equal to a null cache, avoiding a write.
     */
    public void setUserNickName(String nickName) {
        if (!TextUtils.equals(this.userNickName, nickName)) {
            this.userNickName = nickName;
            store.putValue("user_nick_name", nickName);
        }
    }

    public String getSelectedSchemeForFaceRecognition() {
        return selectedSchemeForFaceRecognition;
    }

    public boolean isFlag2Bit33Set() {
        return (commonFlag2 & 0x200000000L) != 0L;
    }

    /**
     * 16384L is 1L << 14, tested by isCommonFlagBit14Set.
     */
    public void setCommonFlagBit14(boolean value) {
        setFlag(16384L, value);
    }

    public void setLastLocale(String locale) {
        store.putValue("key_last_locale", locale);
    }

    public void setUserAvatar(String avatar) {
        if (!TextUtils.equals(this.userAvatar, avatar)) {
            this.userAvatar = avatar;
            store.putValue("user_avatar", avatar);
        }
    }

    public int getCompleteFreeVipTaskTimes() {
        return completeFreeVipTaskTimes;
    }

    public long getSendNotificationAutoBuyTime() {
        return this.sendNotificationAutoBuyTime;
    }

    /**
     * Kept only in memory, so the state is lost when a new instance is created.
     */
    public void setTransientState(int state) {
        this.transientState = state;
    }

    // Keeps at most 10 entries; a repeated entry moves to the end
    public void addSearchHistory(String content) {
        // A stored "a;b;" splits into [a, b], since split drops trailing empty pieces; an empty
        // history gives one empty element, which the join below skips.
        List<String> list = new ArrayList<>(Arrays.asList(searchHistoryContent.split(";")));
        // Only text longer than 16 characters is cut, to its first 15 plus "...": a 17-character
        // entry becomes 18 characters. A null content throws NullPointerException here.
        if (content.length() > 16) {
            content = content.substring(0, 15) + "...";
        }
        // The match uses the possibly shortened text, so two long queries sharing their first 15
        // characters count as one entry.
        if (list.contains(content)) {
            int last = list.size() - 1;
            int index = list.indexOf(content);
            // Each later entry moves one slot forward over the match and the last slot receives
            // the content: [a, b, c] with "a" becomes [b, c, a], same size.
            while (index < last) {
                list.set(index, list.get(index + 1));
                index++;
            }
            list.set(last, content);
        } else {
            list.add(content);
            // Adding an eleventh entry drops the oldest at index 0.
            if (list.size() > 10) {
                list.remove(0);
            }
        }
        StringBuilder builder = new StringBuilder();
        // Each non-empty entry is followed by ';', so the stored string ends with the separator,
        // e.g. "b;c;a;".
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (!TextUtils.isEmpty(item)) {
                builder.append(item + ";");
            }
        }
        String record = searchHistoryContent = builder.toString();
        store.putValue("key_search_history_content", record);
    }

    public int getDayOfReportClickAccel() {
        return store.getInt("key_day_of_report_click_accel", 0);
    }

    public long getSendAutoBuyTime() {
        return sendAutoBuyTime;
    }

    /**
     * Unconditional write; getDebugVpnProxyMode returns the cached field.
     */
    public void setDebugVpnProxyMode(int mode) {
        debugVpnProxyMode = mode;
        store.putValue("key_debug_vpn_proxy_mode", mode);
    }

    public void setLastCleanRamTime(long time) {
        if (lastCleanRamTime != time) {
            lastCleanRamTime = time;
            store.putValue("key_last_clean_ram_time", time);
        }
    }

    /**
     * StringUtils2.isEqual decides whether the name changed; only then are field and store
     * updated.
     */
    public void setUserLoginName(String loginName) {
        if (!StringUtils2.isEqual(this.userLoginName, loginName)) {
            this.userLoginName = loginName;
            store.putValue("user_login_name", loginName);
        }
    }

    public int getDayOfReportStartAccel() {
        return store.getInt("key_day_of_report_start_accel", 0);
    }

    public long getSendWillAutoBuyTime() {
        return this.sendWillAutoBuyTime;
    }

    /**
     * Restores -1, the value a new instance starts with.
     */
    public void resetTransientState() {
        transientState = -1;
    }

    public void setLastCleanRamValue(int value) {
        if (lastCleanRamValue != value) {
            lastCleanRamValue = value;
            store.putValue("key_last_clean_ram_value", value);
        }
    }

    /**
     * updatePackageRecord builds the record that hasVipExpiredNotify checks.
     */
    public void addVipExpiredNotify(@NonNull String first, @NonNull String second) {
        String record = vipExpiredNotify = VipTimeCheckUtils.updatePackageRecord(vipExpiredNotify, first, second);
        store.putValue("key_vip_expired_notify", record);
    }

    public int getDaySettingValueReport() {
        return this.daySettingValueReport;
    }

    /**
     * Same switch as getColdLaunchDay: unknown keys read 0 and a null key throws
     * NullPointerException.
     */
    public int getSensorsActiveDay(String key) {
        switch (key) {
            case KEY_SENSORS_ACTIVE_UNLOGIN_DAY:
                return this.sensorsActiveUnloginDay;
            case KEY_SENSORS_ACTIVE_LOGIN_DAY:
                return this.sensorsActiveLoginDay;
            default:
                return 0;
        }
    }

    /**
     * True on a fresh install because commonFlag falls back to 0x200, which is exactly this bit.
     */
    public boolean isCommonFlagBit9Set() {
        return 0L != (commonFlag & 0x200L);
    }

    /**
     * Null or empty ids are ignored, so the stored id cannot be cleared here; any other id is
     * written even if unchanged.
     */
    public void setDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId))
            return;
        this.deviceId = deviceId;
        this.store.putValue( "key_device_id", deviceId);
    }

    public void setLastDayOfOpenScreenDialog(int day) {
        if (this.lastDayOfOpenScreenDialog != day) {
            this.lastDayOfOpenScreenDialog = day;
            store.putValue("last_day_of_open_screen_dialog", day);
        }
    }

    /**
     * Passes time and flag with the pair to updateVipRecord; the result replaces both the cache
     * and the stored value.
     */
    public void addVipExpiredTwiceNotify(@NonNull String first, @NonNull String second, long time, boolean flag) {
        String record = vipExpiredTwiceNotify = VipTimeCheckUtils.updateVipRecord(vipExpiredTwiceNotify, first, second, time, flag);
        store.putValue("key_vip_expired_twice_notify", record);
    }

    public boolean isCommonFlagBit14Set() {
        return 0L != (commonFlag & 0x4000L);
    }

    public String getSpaceGamePersistent() {
        return store.getString("key_space_game_persistent", "");
    }

    /**
     * Not cached; getOaidStr reads it back with fallback "none".
     */
    public void setOaidStr(@NonNull String oaid) {
        store.putValue("key_oaid_str", oaid);
    }

    /**
     * Writes only when the day changes; the cached value starts at the stored one or 0.
     */
    public void setLastDayStatisticActive(int day) {
        if (lastDayStatisticActive != day) {
            lastDayStatisticActive = day;
            store.putValue("last_day_statistic_active", day);
        }
    }

    /**
     * Reads the stored record, appends userId via addUserRecord and stores the result;
     * hasVipPurchaseGuideH5Dialog reads the same key.
     */
    public void addVipPurchaseGuideH5Dialog(String userId) {
        PreferenceStore preferences = store;
        preferences.putValue("key_vip_purchase_guide_h5_dialog", VipTimeCheckUtils.addUserRecord(preferences.getString("key_vip_purchase_guide_h5_dialog", ""), userId));
    }


    /**
     * Immutable pair; both fields are final, so a shared instance cannot change after creation.
     */
    public static class AccelerateQuantity
    {
        public final int max;
        public final int day;

        public AccelerateQuantity(int max, int day)
        {
            this.max = max;
            this.day = day;
        }
    }


    /**
     * Each constant owns one bit above the 24-bit day field, DAY_2 at bit 24 (0x1000000) up to
     * DAY_30 at bit 27 (0x8000000), so marks never overlap the base day.
     */
    public enum RetentionDay
    {
        DAY_2(0x01 << 24),
        DAY_7(0x02 << 24),
        DAY_14(0x04 << 24),
        DAY_30(0x08 << 24);

        /**
         * Package-visible mask that checkRetentionDay and markReported combine with the packed
         * value.
         */
        final int mask;

        RetentionDay(int mask)
        {
            this.mask = mask;
        }
    }

    // Low 24 bits hold the activation day, high bits the reported retention days
    public class RetentionRecord
    {

        /**
         * 24 one-bits: days up to 16777215 fit in the field; larger values wrap when stored by
         * setBaseDay.
         */
        private static final int DAY_MASK = 0xFFFFFF;

        /**
         * Packed word persisted under "retention": base day in bits 0-23, reported milestones
         * above.
         */
        private int value;

        RetentionRecord()
        {
            // Reads through the outer instance, so the outer store field must already be assigned
            // when this runs.
            value = AppSettings.getStore(AppSettings.this).getInt("retention", 0);
        }

        private void save()
        {
            AppSettings.getStore(AppSettings.this).putValue("retention", value);
        }

        /**
         * Masks off the milestone bits: a value of 0x1000064 yields day 100, with DAY_2 marked as
         * reported.
         */
        int getBaseDay()
        {
            return value & DAY_MASK;
        }

        int getValue()
        {
            return value;
        }

        @Nullable
        public RetentionDay checkRetentionDay(int today)
        {
            // Days since activation: base day 100 and today 106 give 6, which selects DAY_7.
            int before = today - getBaseDay();
            RetentionDay ret;
            // Only the exact gaps 1, 6, 13 and 29 match; any other gap, including zero or
            // negative, returns null.
            if (before == 1)
                ret = RetentionDay.DAY_2;
            else if (before == 6)
                ret = RetentionDay.DAY_7;
            else if (before == 13)
                ret = RetentionDay.DAY_14;
            else if (before == 29)
                ret = RetentionDay.DAY_30;
            else
                return null;
            // A milestone already marked by markReported returns null, so each one is handed out
            // at most once for a given retention word.
            if ((ret.mask & value) != 0)
                return null;
            return ret;
        }

        void setBaseDay(int day)
        {
            // Assigning v replaces the whole word, clearing every milestone bit along with the old
            // day; day 16777217 is stored as 1.
            int v = day & 0xFFFFFF;
            if (v != value) {
                value = v;
                save();
            }
        }

        /**
         * OR-ing is idempotent: marking the same milestone twice leaves the word unchanged and
         * skips the save.
         */
        public void markReported(@NonNull RetentionDay day)
        {
            int old = value;
            value |= day.mask;
            if (value != old)
                save();
        }
    }

    /**
     * Read from the store each call with fallback false; setDownloadSpeedupEnabled writes the same
     * key.
     */
    public boolean isDownloadSpeedupEnabled() {
        return store.getBoolean("key_download_speedup", false);
    }

    public void setDownloadSpeedupEnabled(boolean value) {
        store.putValue("key_download_speedup", value);
    }

    public boolean getDownloadAccelConfig() {
        return store.getBoolean("key_download_speedup_apk", false);
    }

    public boolean isDownloadImproveEnabled() {
        return store.getBoolean("key_download_improve", false);
    }

    public void setDownloadImproveEnabled(boolean value) {
        store.putValue("key_download_improve", value);
    }

    public boolean getDownloadAccelOption() {
        return store.getBoolean("key_download_improve_apk", false);
    }

    /**
     * Inverted sense: true until clearDownloadImproveFirstSwitch stores true under the "cleared"
     * key.
     */
    public boolean isDownloadImproveFirstSwitch() {
        return !store.getBoolean("key_download_improve_first_switch_cleared", false);
    }

    public void clearDownloadImproveFirstSwitch() {
        store.putValue("key_download_improve_first_switch_cleared", true);
    }

    /**
     * getDownloadAccelSwitch, isDownloadAccelMode and isGameDownloadAccelOn all read
     * key_download_accel_switch, so they always agree.
     */
    public boolean getDownloadAccelSwitch() {
        return store.getBoolean("key_download_accel_switch", false);
    }

    /**
     * getDownloadAccelMode and isOpenGameSpeedMode both read key_download_accel_apk with fallback
     * false.
     */
    public boolean getDownloadAccelMode() {
        return store.getBoolean("key_download_accel_apk", false);
    }

    public boolean isDownloadAccelMode() {
        return store.getBoolean("key_download_accel_switch", false);
    }

    public boolean isOpenGameSpeedMode() {
        return store.getBoolean("key_download_accel_apk", false);
    }

    /**
     * isApkAccelEnabled and isApkDownloadAccelEnabled both read the key that setApkAccelEnabled
     * writes.
     */
    public boolean isApkAccelEnabled() {
        return store.getBoolean("key_apk_download_accel", false);
    }

    public void setApkAccelEnabled(boolean value) {
        store.putValue("key_apk_download_accel", value);
    }

    public boolean isApkDownloadAccelEnabled() {
        return store.getBoolean("key_apk_download_accel", false);
    }

    /**
     * isResAccelEnabled and isResDownloadAccelEnabled read the same key, so they always agree.
     */
    public boolean isResAccelEnabled() {
        return store.getBoolean("key_res_download_accel", false);
    }

    public boolean isResDownloadAccelEnabled() {
        return store.getBoolean("key_res_download_accel", false);
    }

    public boolean isGameDownloadAccelOn() {
        return store.getBoolean("key_download_accel_switch", false);
    }

    /**
     * Inverted sense: true until setDownloadSpeedupHintShown stores true.
     */
    public boolean isDownloadSpeedupHintNeeded() {
        return !store.getBoolean("key_download_speedup_hint_shown", false);
    }

    public void setDownloadSpeedupHintShown() {
        store.putValue("key_download_speedup_hint_shown", true);
    }

    public boolean isDownloadErrorPending() {
        return store.getBoolean("key_download_error_pending", false);
    }

    public void setDownloadErrorPending(boolean value) {
        store.putValue("key_download_error_pending", value);
    }

    /**
     * disableAccelRemind writes only true, so once called this reads true from then on.
     */
    public boolean isAccelRemindDisabled() {
        return store.getBoolean("key_accel_remind_disabled", false);
    }

    public void disableAccelRemind() {
        store.putValue("key_accel_remind_disabled", true);
    }

    public void setAccelDialogPending(boolean value) {
        store.putValue("key_accel_dialog_pending", value);
    }

    /**
     * setPrivacyAgreed takes no argument and writes only true; the fallback is false.
     */
    public boolean isPrivacyAgreed() {
        return store.getBoolean("key_privacy_agreed", false);
    }

    public void setPrivacyAgreed() {
        store.putValue("key_privacy_agreed", true);
    }

    public boolean isAccessTutorialShown() {
        return store.getBoolean("key_access_tutorial_shown", false);
    }

    public void markAccessTutorialShown() {
        store.putValue("key_access_tutorial_shown", true);
    }

    public boolean isAnimationShown() {
        return store.getBoolean("key_animation_shown", false);
    }

    public void markAnimationShown() {
        store.putValue("key_animation_shown", true);
    }

    public void markFrontSightTutorialViewed() {
        store.putValue("key_front_sight_tutorial_viewed", true);
    }

    public void markLootTutorialShown() {
        store.putValue("key_loot_tutorial_shown", true);
    }

    public void markMarkerTutorialShown() {
        store.putValue("key_marker_tutorial_shown", true);
    }

    public void markReconnectTutorialShown() {
        store.putValue("key_reconnect_tutorial_shown", true);
    }

    public void markMobileFdErrorShown() {
        store.putValue("key_mobile_fd_error_shown", true);
    }

    /**
     * Inverted sense: true until markSwitchPromptShown stores true.
     */
    public boolean isSwitchPromptEnabled() {
        return !store.getBoolean("key_switch_prompt_shown", false);
    }

    public void markSwitchPromptShown() {
        store.putValue("key_switch_prompt_shown", true);
    }

    /**
     * Inverted sense: true until clearOneKeyReddot stores true.
     */
    public boolean needShowOneKeyReddot() {
        return !store.getBoolean("key_one_key_reddot_cleared", false);
    }

    public void clearOneKeyReddot() {
        store.putValue("key_one_key_reddot_cleared", true);
    }

    public boolean isNotificationRedDotDismissed() {
        return store.getBoolean("key_notification_red_dot_dismissed", false);
    }

    public void setNotificationRedDotDismissed(boolean value) {
        store.putValue("key_notification_red_dot_dismissed", value);
    }

    /**
     * isSpaceDotDismissed and isSpacePageVisited read the same key, which setSpacePageVisited sets
     * to true.
     */
    public boolean isSpaceDotDismissed() {
        return store.getBoolean("key_space_page_visited", false);
    }

    public boolean isSpacePageVisited() {
        return store.getBoolean("key_space_page_visited", false);
    }

    public void setSpacePageVisited() {
        store.putValue("key_space_page_visited", true);
    }

    /**
     * Inverted sense: true until setLocationRemembered stores true.
     */
    public boolean shouldShowLocationDialog() {
        return !store.getBoolean("key_location_remembered", false);
    }

    public void setLocationRemembered() {
        store.putValue("key_location_remembered", true);
    }

    /**
     * Reads the no-remind key; setWifi4gGuideShown writes a separate key that this getter does not
     * consult.
     */
    public boolean isWifi4gGuideSuppressed() {
        return store.getBoolean("key_wifi_4g_guide_no_remind", false);
    }

    public void setWifi4gGuideNoRemind(boolean value) {
        store.putValue("key_wifi_4g_guide_no_remind", value);
    }

    public void setWifi4gGuideShown(boolean value) {
        store.putValue("key_wifi_4g_guide_shown", value);
    }

    public boolean isJccPermissionDialogShown() {
        return store.getBoolean("key_jcc_permission_dialog_shown", false);
    }

    public void markJccPermissionDialogShown() {
        store.putValue("key_jcc_permission_dialog_shown", true);
    }

    public boolean isGooseDuckWidgetClicked() {
        return store.getBoolean("key_goose_duck_widget_clicked", false);
    }

    public void setGooseDuckWidgetClicked() {
        store.putValue("key_goose_duck_widget_clicked", true);
    }

    public void markGooseDuckEnabled() {
        store.putValue("key_goose_duck_enabled", true);
    }

    public boolean isMiuiNoRemind() {
        return store.getBoolean("key_miui_no_remind", false);
    }

    public void setMiuiNoRemind(boolean value) {
        store.putValue("key_miui_no_remind", value);
    }

    public boolean isLoginQuestionClosed() {
        return store.getBoolean("key_login_question_closed", false);
    }

    public void setLoginQuestionClosed(boolean value) {
        store.putValue("key_login_question_closed", value);
    }

    public boolean isAccelAuthTipShowed() {
        return store.getBoolean("key_accel_auth_tip_showed", false);
    }

    public void setAccelAuthTipShowed(boolean value) {
        store.putValue("key_accel_auth_tip_showed", value);
    }

    /**
     * Whether the accel questionnaire may be shown in the given region (RegionUtils.getRegion):
     * only in the mainland one, "cn".
     */
    public boolean isRegionAllowed(@Nullable String region) {
        // Calling equals on the literal makes a null region return false instead of throwing.
        return "cn".equals(region);
    }

    public boolean isFreeVipDialogShown() {
        return store.getBoolean("key_free_vip_dialog_shown", false);
    }

    public void setFreeVipDialogShown(boolean value) {
        store.putValue("key_free_vip_dialog_shown", value);
    }

    public boolean isOperatorPromptDisabled() {
        return store.getBoolean("key_operator_prompt_disabled", false);
    }

    /**
     * Writes key_continue_buy_dialog_shown, a separate key from key_continue_buy_dialog_show used
     * by addContinueBuyDialogShow.
     */
    public void setContinueBuyDialogShown(boolean value) {
        store.putValue("key_continue_buy_dialog_shown", value);
    }

    public boolean isLoginReported() {
        return store.getBoolean("key_login_reported", false);
    }

    public void markLoginReported() {
        store.putValue("key_login_reported", true);
    }

    public boolean isCompetitiveReported() {
        return store.getBoolean("key_competitive_reported", false);
    }

    public void setCompetitiveReported() {
        store.putValue("key_competitive_reported", true);
    }

    public boolean isActiveRegisteredReported() {
        return store.getBoolean("key_active_registered_reported", false);
    }

    public void setActiveRegisteredReported(boolean value) {
        store.putValue("key_active_registered_reported", value);
    }

    public boolean hasStoppedAccel() {
        return store.getBoolean("key_has_stopped_accel", false);
    }

    public void setStoppedAccel() {
        store.putValue("key_has_stopped_accel", true);
    }

    public int getUserTypeReportDay() {
        return store.getInt("key_user_type_report_day", 0);
    }

    public void setUserTypeReportDay(int value) {
        store.putValue("key_user_type_report_day", value);
    }

    public boolean isAutoClickEnabled() {
        return store.getBoolean("key_auto_click", false);
    }

    public void setAutoClickEnabled(boolean value) {
        store.putValue("key_auto_click", value);
    }

    /**
     * isAutoLaunchGameEnabled and isStartGameAuto read key_start_game_auto with fallback true, so
     * the option is on until setStartGameAuto(false).
     */
    public boolean isAutoLaunchGameEnabled() {
        return store.getBoolean("key_start_game_auto", true);
    }

    public boolean isStartGameAuto() {
        return store.getBoolean("key_start_game_auto", true);
    }

    public void setStartGameAuto(boolean value) {
        store.putValue("key_start_game_auto", value);
    }

    /**
     * Fallback true: enabled when nothing was stored.
     */
    public boolean isCacheCleanEnabled() {
        return store.getBoolean("key_cache_clean", true);
    }

    /**
     * Fallback true; setAutoDeleteApk writes the same key.
     */
    public boolean isAutoDeleteApk() {
        return store.getBoolean("key_auto_delete_apk", true);
    }

    public void setAutoDeleteApk(boolean value) {
        store.putValue("key_auto_delete_apk", value);
    }

    public boolean isShakeAdDisabled() {
        return store.getBoolean("key_shake_ad_disabled", false);
    }

    public boolean isOptionEnabled() {
        return store.getBoolean("key_option_enabled", false);
    }

    /**
     * Fallback true when the key is absent.
     */
    public boolean isAssociateUpgradeEnabled() {
        return store.getBoolean("key_associate_upgrade", true);
    }

    public boolean isCouponTrialEnabled() {
        return store.getBoolean("key_coupon_trial", false);
    }

    public void setGiftCouponEnabled(boolean value) {
        store.putValue("key_gift_coupon", value);
    }

    public void setAnfuCouponUnclaimed(boolean value) {
        store.putValue("key_anfu_coupon_unclaimed", value);
    }

    public void setScoreSubmitted(boolean value) {
        store.putValue("key_score_submitted", value);
    }

    public void setVipPurchasePending(boolean value) {
        store.putValue("key_vip_purchase_pending", value);
    }

    public void setAccelModeSwitched(boolean value) {
        store.putValue("key_accel_mode_switched", value);
    }

    public void setAdvancedModeSelected(boolean value) {
        store.putValue("key_advanced_mode_selected", value);
    }

    /**
     * isDebugMode and isJniDebugEnabled both read key_debug_mode, which setDebugMode writes.
     */
    public boolean isDebugMode() {
        return store.getBoolean("key_debug_mode", false);
    }

    public void setDebugMode(boolean value) {
        store.putValue("key_debug_mode", value);
    }

    public boolean isJniDebugEnabled() {
        return store.getBoolean("key_debug_mode", false);
    }

    public boolean isModelChecked() {
        return store.getBoolean("key_model_checked", false);
    }

    public void setModelChecked(boolean value) {
        store.putValue("key_model_checked", value);
    }

    public void setCheckThreeMode(int value) {
        store.putValue("key_check_three_mode", value);
    }

    public void setTestVariant(String value) {
        store.putValue("key_test_variant", value);
    }

    /**
     * -1 when absent; resetPointHistoryCount writes -1 back, so a reset reads the same as never
     * set.
     */
    public int getPointHistoryCount() {
        return store.getInt("key_point_history_count", -1);
    }

    public void setPointHistoryCount(int value) {
        store.putValue("key_point_history_count", value);
    }

    public void resetPointHistoryCount() {
        store.putValue("key_point_history_count", -1);
    }

    /**
     * Reads the same key as getPointHistoryCount, so the two getters always return the same value.
     */
    public int getPointsPageSize() {
        return store.getInt("key_point_history_count", -1);
    }

    public int getAccelSecondsOverride() {
        return store.getInt("key_accel_seconds_override", 0);
    }

    public int getAchieveCountOverride() {
        return store.getInt("key_achieve_count_override", 0);
    }

    /**
     * Read from the store each call; "none" when absent.
     */
    public String getAccelGamePackage() {
        return store.getString("key_accel_game_package", "none");
    }

    public long getAutoBuyReferenceTime() {
        return store.getLong("key_auto_buy_reference_time", 0);
    }

    public int getDefaultTab() {
        return store.getInt("key_default_tab", 0);
    }

    /**
     * Writes key_space_current_page; the name of the method and its key differ.
     */
    public void setCurrentPage(int value) {
        store.putValue("key_space_current_page", value);
    }

    public int getLastAdShownDay() {
        return store.getInt("key_last_ad_shown_day", 0);
    }

    public void setLastAdShownDay(int value) {
        store.putValue("key_last_ad_shown_day", value);
    }

    public int getLastGuideCheckId() {
        return store.getInt("key_last_guide_check_id", 0);
    }

    public void setLastGuideCheckId(int value) {
        store.putValue("key_last_guide_check_id", value);
    }

    public void setLastCheckTime(long value) {
        store.putValue("key_last_check_time", value);
    }

    public long getLastLoginTime() {
        return store.getLong("key_last_login_time", 0);
    }

    public int getLimitedStartDay() {
        return store.getInt("key_limited_start_day", 0);
    }

    public String getLoginSource() {
        return store.getString("key_login_source", "");
    }

    /**
     * setLoginSource and setLoginChannel write the same key, so the later call wins;
     * getLoginSource reads it back.
     */
    public void setLoginSource(String value) {
        store.putValue("key_login_source", value);
    }

    public void setLoginChannel(String value) {
        store.putValue("key_login_source", value);
    }

    public String getPurchaseTimesData() {
        return store.getString("key_purchase_times_data", "");
    }

    public String getReturningUserInfo() {
        return store.getString("key_returning_user_info", "");
    }

    public void setReturningUserInfo(String value) {
        store.putValue("key_returning_user_info", value);
    }

    public int getStoredDay() {
        return store.getInt("key_stored_day", 0);
    }

    /**
     * Fallback true when the key was never written.
     */
    public boolean isNewUserFlag() {
        return store.getBoolean("key_new_user_flag", true);
    }

    public void setReactivationShownTime(long value) {
        store.putValue("key_reactivation_shown_time", value);
    }

    /**
     * Writes key_activation_time, separate from the "activation" flag that activate sets.
     */
    public void recordActivationTime(long value) {
        store.putValue("key_activation_time", value);
    }

    public int getUserLevel() {
        return store.getInt("key_user_level", 0);
    }

    /**
     * Reads the count with fallback 0 and stores it plus one, so the first call stores 1.
     */
    public void recordRewardClaim() {
        store.putValue("key_reward_claims", store.getInt("key_reward_claims", 0) + 1);
    }

    public void saveContinueProductId(String value) {
        store.putValue("key_continue_product_id", value);
    }

    /**
     * Calling equals on productId throws NullPointerException for a null id; otherwise true when
     * it equals what saveContinueProductId stored.
     */
    public boolean isContinueProductAvailable(String productId) {
        return productId.equals(store.getString("key_continue_product_id", ""));
    }

    /**
     * Reads the user record from the store each call and tests userId with containsUser.
     */
    public boolean isFirstPayPopupShown(String userId) {
        return VipTimeCheckUtils.containsUser(store.getString("key_first_pay_popup_shown", ""), userId);
    }

    public boolean isMarketingShown(String userId) {
        return VipTimeCheckUtils.containsUser(store.getString("key_marketing_shown", ""), userId);
    }

    /**
     * Checks the (userId, expireTime) pair in the stored record via containsRecordPair.
     */
    public boolean isRenewPopupShown(String userId, String expireTime) {
        return VipTimeCheckUtils.containsRecordPair(store.getString("key_renew_popup_shown", ""), userId, expireTime);
    }


    public boolean isCustomEvent2Reported() {
        return store.getBoolean("key_custom_event_2_reported", false);
    }

    public void setCustomEvent2Reported() {
        store.putValue("key_custom_event_2_reported", true);
    }

    public boolean isCustomEvent3Reported() {
        return store.getBoolean("key_custom_event_3_reported", false);
    }

    public void setCustomEvent3Reported() {
        store.putValue("key_custom_event_3_reported", true);
    }

    public boolean isRecordListSorted() {
        return store.getBoolean("key_record_list_sorted", false);
    }

    public void setRecordListSorted() {
        store.putValue("key_record_list_sorted", true);
    }

    /**
     * Drops the cached fields: the next getInstance reads them again from the store.
     */
    public void refreshSettings() {
        // This object stays usable and keeps its own field values; only callers that call
        // getInstance afterwards get the reloaded copy.
        resetInstance();
    }

    /**
     * Cached at load; consumeFirstLaunch writes the store but leaves this field as it was.
     */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunchAdSkipped(boolean value) {
        store.putValue("key_first_launch_ad_skipped", value);
    }

    public boolean isTryExpiredIntegralReported() {
        return store.getBoolean("key_try_expired_integral_reported", false);
    }

    public void markTryExpiredIntegralReported() {
        store.putValue("key_try_expired_integral_reported", true);
    }

    public boolean isPurchaseExpiredIntegralReported() {
        return store.getBoolean("key_purchase_expired_integral_reported", false);
    }

    public void markPurchaseExpiredIntegralReported() {
        store.putValue("key_purchase_expired_integral_reported", true);
    }

    /**
     * Writes the key that isShakeAdDisabled reads with fallback false.
     */
    public void setShakeAdDisabled(boolean value) {
        store.putValue("key_shake_ad_disabled", value);
    }

    public boolean isFrontSightTutorialViewed() {
        return store.getBoolean("key_front_sight_tutorial_viewed", false);
    }

    public boolean isLootTutorialShown() {
        return store.getBoolean("key_loot_tutorial_shown", false);
    }

    public boolean isMarkerTutorialShown() {
        return store.getBoolean("key_marker_tutorial_shown", false);
    }

    public boolean isReconnectTutorialShown() {
        return store.getBoolean("key_reconnect_tutorial_shown", false);
    }

    /**
     * False until markMobaGuideTutorialShown stores true.
     */
    public boolean isMobaGuideTutorialShown() {
        return store.getBoolean("key_moba_guide_tutorial_shown", false);
    }

    public void markMobaGuideTutorialShown() {
        store.putValue("key_moba_guide_tutorial_shown", true);
    }
}
