/*
 * Wraps the SensorsDataAPI SDK: it starts the SDK, registers super and profile properties, and
 * tracks events. Until initSdk runs, sdkReady is false and the WhenReady methods store runnables
 * in pendingTasks under a key built from the event and its parameters, so a repeated identical
 * call replaces the earlier one. initSdk sets sdkReady, then onSdkInitialized registers base
 * properties, replays and clears the queue, and tracks the install. Every tracking path funnels
 * through trackEventInternal, which also lets EventReporter record the accel-click origin. The
 * once-per-day checks store the last reported day in AppSettings.
 */
package cn.valnetia.gamemaster.statistic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.utils.TimeUtils;
import dalvolin.logging.SdkLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 神策数据埋点 */
public class SensorsStatistic {

    public @interface StatisticMarker {
    }

    public @interface StatisticFlag {
    }

    private static final String TAG = "StatSA";

    /**
     * initSdk picks the default project when a debug config exists and the production project
     * otherwise.
     */
    private static final String PRODUCTION_URL = "https://analytics.example/sa?project=production";

    private static final String DEFAULT_URL = "https://analytics.example/sa?project=default";

    private static final String PROP_BUSINESS = "business";

    private static final String PROP_APP_CHANNEL = "app_channel";

    private static final String PROP_AB_TEST = "ab_test";

    // 累计内购次数
    private static final String PROP_PURCHASE_TIMES = "purchase_times";

    // 首日用户标签
    private static final String PROP_USERTYPE_FIRST = "usertype_first";

    // 最新用户标签
    private static final String PROP_USERTYPE_LATEST = "usertype_latest";

    private static final String PROP_SVIP_ORDER_VALID = "xy_svip_order_valid";

    private static final String PROP_AUTO_RENEW_STATUS = "auto_renew_status";

    public static final String IS_ACCEL_CN = "is_accel_cn";

    public static final String IS_ACCEL_OVERSEA = "is_accel_oversea";

    /**
     * Property key sent with the install event in trackAppInstall.
     */
    private static final String DOWNLOAD_CHANNEL_KEY = "DownloadChannel";

    /**
     * Prepended to the account's user id to form the id passed to the SDK's login.
     */
    private static final String ANDROID_PREFIX = "android_";

    /**
     * Fixed pending keys: repeated registerAbTestWhenReady or reportIdentifyWhenReady calls before
     * readiness keep only one queued task each.
     */
    private static final String PENDING_ABTEST_KEY = "waiting_event_abtest";

    private static final String PENDING_IDENTIFY_KEY = "waiting_event_identify";

    /**
     * Resolved once in the static initializer, so AppMain's context must be available when this
     * class is first loaded.
     */
    private static final String APP_CHANNEL;

    /**
     * Set to true only by initSdk and never reset; it decides whether a call runs immediately or
     * goes to pendingTasks.
     */
    private static boolean sdkReady;

    /**
     * The id most recently passed to login, so that loginIfChanged only calls login when the id
     * actually differs.
     */
    private static String lastLoginUserId;

    /**
     * A HashMap, so flushPendingTasks replays tasks in hash iteration order, not in the order they
     * were queued.
     */
    @NonNull
    private static final Map<String, Runnable> pendingTasks = new HashMap<>();

    /**
     * True until the first app_active report in this process, after which it stays false.
     */
    private static boolean isFirstTimeOfDay = true;

    static {
        APP_CHANNEL = com.dalvolin.common.utils.DeviceUtils.getChannel(AppMain.getContext());
    }

    /**
     * 上报活跃
     */
    public static void reportDailyActive() {
        // shouldReportDailyActive stores today's date as a side effect, so calling it consumes the
        // day even if nothing else happens.
        if (shouldReportDailyActive()) {
            SensorsStatistic.trackEventWhenReady(
                    StatisticEventName.EVENT_APP_ACTIVE,
                    "is_first_time_of_the_day",
                    isFirstTimeOfDay,
                    "XYspace_enable_status",
                    SpaceDialogHelper.isSpacePageDisplayed() ? "on" : "off");
            // Cleared only after the call. The queued lambda has already captured the boxed value
            // true, so a deferred report still sends true.
            isFirstTimeOfDay = false;
        }
    }

    public static void reportRegisteredIfNeeded() {
        if (shouldReportRegistered()) {
            SensorsStatistic.trackSimpleEvent(StatisticEventName.EVENT_APP_ACTIVE_REGISTERED);
            // Once this flag is stored, shouldReportRegistered returns false, so the registered
            // event is not sent again.
            AppSettings.getInstance().setActiveRegisteredReported(true);
        }
    }

    /**
     * The checks run in order and the first true one picks the label; if none is true, "unknown"
     * is sent.
     */
    public static void registerAbTestProperty() {
        String abTest = "unknown";
        if (ABTestManager.isBlankSelection()) {
            abTest = "A";
        } else if (ABTestManager.isBlankScheme()) {
            abTest = "B";
        } else if (ABTestManager.isBlankPlan()) {
            abTest = "C";
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(PROP_AB_TEST, abTest);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception ignore) {
        }
    }

    public static void registerUserProperties() {
        JSONObject properties = new JSONObject();
        try {
            // shouldReportDailyUserType returns true at most once per day. On that call, purchase
            // times and the first-day user type are included; later calls only refresh the latest
            // user type and order validity.
            if (shouldReportDailyUserType()) {
                properties.put(PROP_PURCHASE_TIMES, UserAuthManager.getAppPurchaseTimes());
                properties.put(PROP_USERTYPE_FIRST, AppEventReporter.getInstance().getUserType());
            }
            properties.put(PROP_USERTYPE_LATEST, AppEventReporter.getInstance().getUserType());
            properties.put(PROP_SVIP_ORDER_VALID, UserAuthManager.isXySvipOrderValid());
            // The auto-renew status is registered only while logged in.
            if (AccountManager.isLoggedIn()) {
                properties.put(PROP_AUTO_RENEW_STATUS, getAutoRenewStatus());
            }
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception ignore) {
        }
    }

    public static void loginIfChanged() {
        String loginUserId = getLoginUserId();
        // A null id leaves both lastLoginUserId and the SDK login untouched; nothing here logs the
        // SDK out.
        if (loginUserId != null && !loginUserId.equals(lastLoginUserId)) {
            lastLoginUserId = loginUserId;
            SensorsDataAPI.sharedInstance().login(lastLoginUserId);
        }
    }

    public static void registerBaseProperties() {
        JSONObject properties = new JSONObject();
        try {
            properties.put(PROP_BUSINESS, "mobile");
            properties.put(PROP_APP_CHANNEL, APP_CHANNEL);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception ignore) {
        }
    }

    public static boolean shouldReportDailyActive() {
        // Logged-in and logged-out states use separate day keys, so switching state on the same
        // day can produce a second active report.
        String dateKey = AccountManager.isLoggedIn()
                ? "key_sensors_active_login_day"
                : "key_sensors_active_unlogin_day";
        int lastDate = AppSettings.getInstance().getSensorsActiveDay(dateKey);
        // Example: stored day 100 and today 101 gives a difference of 1, so the method stores 101
        // and returns true; a second call the same day gives 0 and returns false.
        if ((TimeUtils.getCurrentDay() - lastDate) > 0) {
            AppSettings.getInstance().setSensorsActiveDay(dateKey, TimeUtils.getCurrentDay());
            return true;
        }
        return false;
    }

    public static boolean shouldReportRegistered() {
        // True only when the app status is normal and the registered event has not been reported
        // yet.
        return UserAuthManager.isAppStatusNormal()
                && !AppSettings.getInstance().isActiveRegisteredReported();
    }

    public static boolean shouldReportDailyUserType() {
        int lastDate = AppSettings.getInstance().getUserTypeReportDay();
        int today = TimeUtils.getCurrentDay();
        if ((today - lastDate) > 0) {
            AppSettings.getInstance().setUserTypeReportDay(today);
            return true;
        }
        return false;
    }

    public static void trackAppInstall() {
        JSONObject properties = new JSONObject();
        try {
            properties.put(DOWNLOAD_CHANNEL_KEY, APP_CHANNEL);
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            SdkLog.logException(e, "AppStatistic");
        }
    }

    /**
     * Every tracking method ends here. recordFromPage runs after the SDK call so EventReporter
     * sees the same properties that were sent.
     */
    private static void trackEventInternal(String event, @Nullable JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(event, properties);
        EventReporter.recordFromPage(event, properties);
        SdkLog.logDebug("[%s] - event:%s, %s", TAG, event, properties == null ? "null" : properties);
    }

    /**
     * Runs onSdkReady now if the SDK is started; otherwise it is queued under a fixed key and run
     * when the queue is flushed.
     */
    public static void reportIdentifyWhenReady() {
        if (sdkReady) {
            onSdkReady();
        } else {
            pendingTasks.put(PENDING_IDENTIFY_KEY, SensorsStatistic::onSdkReady);
        }
    }

    public static void registerAbTestWhenReady() {
        if (sdkReady) {
            registerAbTestProperty();
        } else {
            pendingTasks.put(PENDING_ABTEST_KEY, SensorsStatistic::registerAbTestProperty);
        }
    }

    public static void trackSimpleEvent(@StatisticEventName String event) {
        trackEventInternal(event, null);
    }

    public static void trackEventWithProperty(@StatisticEventName String event, String propKey, String propVal) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(propKey, propVal);
            trackEventInternal(event, properties);
        } catch (Exception ignore) {
        }
    }

    public static void trackEventWithParams(@StatisticEventName String event, @Nullable Object... params) {
        JSONObject properties = buildEventProperties(params);
        trackEventInternal(event, properties);
    }

    public static void trackEventWhenReady(@StatisticEventName String event, @Nullable Object... params) {
        if (sdkReady) {
            trackEventWithParams(event, params);
        } else {
            // The lambda captures the params array, so the queued event sends the values as they
            // were when this call was made.
            pendingTasks.put(buildPendingKey(event, params), () -> runPendingEvent(event, params));
        }
    }

    public static void trackEventWithMap(@StatisticEventName String event, Map<String, ?> params) {
        JSONObject properties = mapToJsonObject(params);
        trackEventInternal(event, properties);
    }

    public static void trackEventWithMapWhenReady(@StatisticEventName String event, @Nullable Map<String, ?> params) {
        if (sdkReady) {
            trackEventWithMap(event, params);
        } else {
            // The map is wrapped as a single varargs element, so the key is the event, "_", the
            // map's toString and ":". Example: "app_ad_request_{ad_type=x}:".
            pendingTasks.put(buildPendingKey(
                    event, params), () -> runPendingMapEvent(event, params));
        }
    }

    public static void trackPageShow(String pageName) {
        trackEventWithProperty(StatisticEventName.EVENT_APP_PAGE_SHOW, "page_name", pageName);
    }

    public static void trackPageShowFrom(String pageName, String from) {
        trackEventWithParams(StatisticEventName.EVENT_APP_PAGE_SHOW, "page_name", pageName, "from", from);
    }

    /**
     * Returns null, and the event is then tracked without properties, when params is null or
     * empty, the first element is null, or any element is null or a Map. So a single null value
     * drops every property. With an odd length, the last key gets "": ("a", 1, "b") gives {a:1,
     * b:""}.
     */
    @Nullable
    public static JSONObject buildEventProperties(@Nullable Object... params) {
        if (params == null || params.length == 0 || params[0] == null || hasInvalidParams(params)) {
            SdkLog.logInfo("[%s] - statistic sensors params maybe invalid!!!", "AppStatistic");
            return null;
        }
        if (params.length % 2 == 1) {
            SdkLog.logInfo("[%s] - statistic sensors params length is odd %s", "AppStatistic", params.length);
        }
        JSONObject properties = new JSONObject();
        try {
            // Keys are cast to String. A non-String key throws, the exception is caught, and only
            // the pairs already put are kept.
            for (int i = 0; i < params.length; i += 2) {
                String key = (String) params[i];
                Object val = i + 1 < params.length ? params[i + 1] : "";
                properties.put(key, val);
            }
        } catch (Exception ignore) {
        }
        return properties;
    }

    /**
     * Null or empty maps return null. If a put throws partway through, the caught exception leaves
     * only the entries added before it.
     */
    @Nullable
    public static JSONObject mapToJsonObject(@Nullable Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        JSONObject properties = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignore) {
        }
        return properties;
    }

    /**
     * Even-indexed elements are followed by ":" and odd ones by ";". Example: ("from", "home",
     * "x", 1) gives "event_from:home;x:1;".
     */
    public static String buildPendingKey(@StatisticEventName String event, @Nullable Object... params) {
        StringBuilder key = new StringBuilder();
        key.append(event).append("_");
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    key.append(params[i]).append(":");
                } else {
                    key.append(params[i]).append(";");
                }
            }
        }
        return key.toString();
    }

    /**
     * Maps are rejected here because buildEventProperties treats its elements as flat key/value
     * pairs; maps go through mapToJsonObject instead.
     */
    private static boolean hasInvalidParams(@NonNull Object... params) {
        for (Object param : params) {
            if (param == null || param instanceof Map) {
                return true;
            }
        }
        return false;
    }

    /**
     * An active contract wins first. Otherwise, a status that is not restricted reports "not_vip",
     * and a restricted one reports "vip_without_auto_renew".
     */
    private static String getAutoRenewStatus() {
        if (UserAuthManager.isContractStatusActive()) {
            return "auto_renewing";
        }
        if (!UserAuthManager.isAppStatusRestricted()) {
            return "not_vip";
        }
        return "vip_without_auto_renew";
    }

    @Nullable
    public static String getLoginUserId() {
        final String userId = UserAuthManager.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // Example: user id "12345" becomes "android_12345". Results containing the fixed marker
        // substring return null, so login is skipped for them.
        String loginUserId = String.format("%s%s", ANDROID_PREFIX, userId);
        if (loginUserId.startsWith(ANDROID_PREFIX)
                && (loginUserId.length() > 8)
                && !loginUserId.contains("46e5d797-33da-48869a77")) {
            return loginUserId;
        } else {
            return null;
        }
    }

    /**
     * Registers user properties, then logs in if the id changed, then sends the registered event
     * if it is still due.
     */
    public static void onSdkReady() {
        registerUserProperties();
        loginIfChanged();
        reportRegisteredIfNeeded();
    }

    /**
     * sdkReady is already true when this runs, so each replayed task tracks directly instead of
     * queueing again. The map is cleared only after every task has run.
     */
    public static void flushPendingTasks() {
        for (Runnable task : pendingTasks.values()) {
            task.run();
        }
        pendingTasks.clear();
    }

    public static void initSdk(@NonNull Context context) {
        String url;
        if (AppCacheDir.getInstance().getDebugConfig() != null) {
            url = DEFAULT_URL;
        } else {
            url = PRODUCTION_URL;
        }
        final SAConfigOptions configOptions = new SAConfigOptions(url);
        // The SDK's logging follows SdkLog's loggability for the given tag.
        configOptions.enableLog(SdkLog.isLoggable("DalvolinGame"))
                .setAutoTrackEventType(3);
        SensorsDataAPI.startWithConfigOptions(context, configOptions);
        // Set after the SDK has started and before onSdkInitialized, so flushed tasks and all
        // later calls take the direct path.
        sdkReady = true;
        onSdkInitialized();
    }

    private static void runPendingEvent(String event, Object[] params) {
        trackEventWithParams(event, params);
    }

    private static void runPendingMapEvent(String event, Map params) {
        trackEventWithMap(event, params);
    }

    private static void initSdkDelayedTask(Context context) {
        initSdk(context);
    }

    private static void onSdkInitialized(){
        registerBaseProperties();
        flushPendingTasks();
        trackAppInstall();
    }

    public static void initSdkDelayed(@NonNull Context context) {
        // Initialization is delayed by 200 ms on the main thread handler; calls made during that
        // window are queued.
        MainThreadHandler.getInstance().postDelayed(() -> initSdkDelayedTask(context), 200L);
    }

    public static void setProfileProperty(boolean once, String key, String value) {
        final JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
            // With once set, profileSetOnce is used, which keeps an existing value; otherwise
            // profileSet overwrites it.
            if (once) {
                SensorsDataAPI.sharedInstance().profileSetOnce(properties);
            } else {
                SensorsDataAPI.sharedInstance().profileSet(properties);
            }
        } catch (Exception ignore) {
        }
    }
}
