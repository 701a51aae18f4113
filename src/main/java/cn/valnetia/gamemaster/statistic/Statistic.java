/*
 * Sends analytics events to two places: the Umeng SDK and a Reporter of the app's own. Call
 * initUmeng and initReporter first. Every reportEvent overload ends in one of two private paths.
 * Each path logs the event when the debug flag is on, then passes it to recordEvent, which goes to
 * Umeng or only to the local log. Only the installed-app event is also built into an EventRecord
 * for the Reporter. State is shared through static fields: the Reporter, the device and app info
 * captured by initReporter, and a cached plan name.
 */
package cn.valnetia.gamemaster.statistic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;

import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.ChannelProvider;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;

import cn.valnetia.gamemaster.debugger.DebugFlags;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.data.AppInfoProvider;
import com.dalvolin.common.data.UserInfo2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;

/**
 * Static-only facade; it holds no instance state and all configuration lives in the static fields
 * below, so it is shared by the whole process.
 */
public class Statistic {

    public static String accelerateClickPrefix = "accelerate_click_";
    public static String accelerateSucceedPrefix = "accelerate_succeed_";

    /**
     * Cached result of getPlanName; null until the first call, then fixed for the life of the
     * process.
     */
    private static String planName;

    /**
     * Guards initReporter so that device and app info are collected and the Reporter is built at
     * most once.
     */
    private static boolean reporterInitialized = false;
    /**
     * JSON text from DeviceInfoCollector, set by initReporter; stays null until then, so
     * getDeviceInfo returns null before initialisation.
     */
    private static String deviceInfo;
    /**
     * Read into every EventRecord; it is null if an event reaches the Reporter before initReporter
     * has run.
     */
    @Nullable
    private static String appInfo;
    /**
     * Starts as a no-op Reporter so that reportEvent can call it without a null check. Any
     * installed-app event sent before initReporter is dropped here instead of failing.
     */
    @NonNull
    private static Reporter reporter = new Reporter() {
        @Override
        public void report(@NonNull EventRecord event) { }
    };

    /**
     * Decides which events also go to the own Reporter. On the legacy UI none do; otherwise only
     * the id equal to the lowercase name of OTHERS_INSTALLED_APP, "others_installed_app", matches.
     */
    private static boolean isInstalledAppEvent(@NonNull String eventId) {
        if (UiUtils.isLegacyUi()) {
            return false;
        }
        return Event.OTHERS_INSTALLED_APP.getEventName().equals(eventId);
    }


    /**
     * 初始化友盟
     */
    public static void initUmeng(Context context) {
        // Logged unconditionally, unlike the detailed line below, which depends on the debug flag.
        Log.d("DalvolinStat", "initUmeng");
        // The same channel source is read again in initReporter, so both sinks tag events with one
        // channel.
        final String channelName = ChannelProvider.getChannel(context);
        // With testMode false, getUmengAppKey returns the legacy key on the legacy UI and the
        // regular key otherwise; getAppSecret returns the regular secret.
        boolean testMode = false;
        UMConfigure.init(context,
                getUmengAppKey(testMode), channelName, UMConfigure.DEVICE_TYPE_PHONE,
                getAppSecret(testMode));
        // AUTO lets the Umeng SDK collect page views by itself, with no manual page calls here.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        if (DebugFlags.isEnabled("DalvolinStat"))
            Log.d("DalvolinStat", String.format("Umeng channel '%s', testKey=%b", channelName, testMode));
    }

    /**
     * 初始化 "自有数据统计"
     */
    public static void initReporter(Context context, @Nullable UserInfo2 userInfo, @NonNull String appVersion) {
        // Only the first call takes effect. Later calls with a different user or version are
        // ignored.
        if (reporterInitialized)
            return;
        // Runs only on the first effective call, after the early return above.
        Log.d("DalvolinStat", "initReporter");
        // The flag is set before the collection work, so any later call returns at once, whatever
        // the outcome of the steps below.
        reporterInitialized = true;
        // These values are stored in static fields; getDeviceInfo and createEventRecord read them
        // later and never refresh them.
        deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
        appInfo = AppInfoProvider.getAppInfo(context);
        final String channelName = ChannelProvider.getChannel(context);
        // The reporter is bound to the user, the version and the channel read at this moment.
        reporter = new ConfiguredReporter(userInfo, appVersion, channelName);
    }

    /**
     * The legacy UI check is made first, so on the legacy UI the legacy key is returned even when
     * testMode is true. Only the non-legacy UI distinguishes test from regular keys.
     */
    public static String getUmengAppKey(boolean testMode) {
        if (UiUtils.isLegacyUi()) {
            return "YOUR_UMENG_APPKEY_LEGACY";
        } else {
            if (testMode) {
                return "YOUR_UMENG_APPKEY_TEST";
            } else {
                return "YOUR_UMENG_APPKEY";
            }
        }
    }

    /**
     * Unlike the key, the secret does not depend on the UI mode; only testMode selects between the
     * two values.
     */
    public static String getAppSecret(boolean testMode) {
        if (testMode) {
            return "YOUR_UMENG_SECRET_TEST";
        }
        return "YOUR_UMENG_SECRET";
    }

    /**
     * Passes process shutdown to the Umeng SDK; it does nothing with the own Reporter.
     */
    public static void onProcessKill(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    /**
     * 上报事件
     * @param event 事件枚举
     */
    public static void reportEvent(@NonNull Context context, @NonNull Event event) {
        // The cast picks the String-value overload; without it, the call with a bare null would be
        // ambiguous between the String and Map overloads.
        reportEvent(context, event, (String)null);
    }

    /**
     * 上报事件
     * @param event 事件枚举
     * @param value 字符串类型的值
     */
    public static void reportEvent(@NonNull Context context, @NonNull Event event, @Nullable String value) {
        // Enum events are reported under their lowercase name, e.g. ACCELERATE_SUCCEED becomes
        // "accelerate_succeed".
        reportEvent(context, event.getEventName(), value);
    }

    /**
     * 上报事件
     * @param eventId 事件 ID 字符串
     * @param value 字符串类型的值
     */
    public static void reportEvent(@NonNull Context context, @NonNull String eventId, @Nullable String value) {
        // The formatted line is built only when the debug flag is on, so normal runs skip the
        // formatting cost.
        if (DebugFlags.isEnabled("DalvolinStat"))
            Log.d("DalvolinStat", LogFormatter.format(eventId, value, null));
        // Umeng recording happens before the Reporter check, so every event reaches recordEvent
        // even when it is also sent to the Reporter.
        recordEvent(context, eventId, value, null);
        if (isInstalledAppEvent(eventId)) {
            // The single string value is turned into a map by EventRecord.valueMap before the
            // record is built, because EventRecord carries values as a map.
            Map<String, String> map = Reporter.EventRecord.valueMap(value);
            reporter.report(createEventRecord(eventId, map));
        }
    }

    /**
     * 上报事件
     * @param event 事件枚举
     * @param attributes Map类型的参数列表
     */
    public static void reportEvent(@NonNull Context context, @NonNull Event event, @NonNull Map<String, String> attributes) {
        // Public entry for attribute maps; the String-id variant it calls is private, so map
        // events must come from an Event constant.
        reportEvent(context, event.getEventName(), attributes);
    }

    /**
     * 上报事件
     * @param eventId 事件 ID 字符串
     * @param attributes Map类型的参数列表
     */
    private static void reportEvent(@NonNull Context context, @NonNull String eventId, @NonNull Map<String, String> attributes) {
        // Mirrors the String-value path, passing a null value and the attribute map instead.
        if (DebugFlags.isEnabled("DalvolinStat"))
            Log.d("DalvolinStat", LogFormatter.format(eventId, null, attributes));
        recordEvent(context, eventId, null, attributes);
        if (isInstalledAppEvent(eventId)) {
            // The caller's map is handed straight to the record; the code makes no copy.
            reporter.report(createEventRecord(eventId, attributes));
        }
    }

    /**
     * Shared by both reportEvent paths; value and attributes are passed through untouched to
     * sendUmengEvent or the log.
     */
    private static void recordEvent(@NonNull Context context, @NonNull String eventId, @Nullable String value, @Nullable Map<String, String> attributes) {
        // If the Umeng SDK has not been initialised, the event is only written to the log and not
        // sent to Umeng. The Reporter step in the caller still runs afterwards.
        if (!UMConfigure.getInitStatus()) {
            // Umeng 目前还没初始化
            LogFormatter.log(LogFormatter.format(eventId, value, attributes));
            return;
        }
        sendUmengEvent(context, eventId, value, attributes);
    }

    /**
     * Public, so callers can reach Umeng directly, bypassing the init check in recordEvent and the
     * Reporter.
     */
    public static void sendUmengEvent(@NonNull Context context, @NonNull String eventId, @Nullable String value, @Nullable Map<String, String> attributes) {
        // Read once before sending, so the log line below reflects the flag at entry.
        boolean formatted = DebugFlags.isEnabled("DalvolinStat");
        // Picks one of three SDK calls. Null or empty value with null attributes sends the bare
        // id. A non-empty value with null attributes sends id and value. Any non-null attributes
        // are sent as a map and the value is ignored: value "x" with a map sends only the map.
        if (TextUtils.isEmpty(value) && attributes == null) {
            MobclickAgent.onEvent(context, eventId);
        } else if (attributes == null) {
            MobclickAgent.onEvent(context, eventId, value);
        } else {
            MobclickAgent.onEvent(context, eventId, attributes);
        }
        // Logs after the SDK call, under the LogFormatter tag and with an "Umeng: " prefix, so it
        // records what was attempted whatever the call did.
        if (formatted)
            Log.d(LogFormatter.TAG, "Umeng: " + LogFormatter.format(eventId, value, attributes));
    }

    /**
     * Stamps the record with the current wall-clock time and reads user id, account type and VIP
     * type at the moment of the event, not at init. The sixth argument is always null here.
     */
    @NonNull
    private static Reporter.EventRecord createEventRecord(@NonNull String eventId, @Nullable Map<String, String> values) {
        return new Reporter.EventRecord(System.currentTimeMillis(),
                appInfo, AccountManager.getInstance().getUserId(), Identify.getAccountType(), Identify.getVipType(), null,
                eventId, values);
    }

    /**
     * Lazily builds and caches the name. If the selected scheme is "B", the first call yields
     * "plan_B", and later scheme changes are not reflected.
     */
    public static String getPlanName() {
        if (planName == null) {
            planName = "plan_" + ABTestManager.getSelectedScheme();
        }
        return planName;
    }

    /**
     * Null and "" both count as unbound and give "no bind"; any other string, even whitespace,
     * gives "bind".
     */
    public static String getBindStatus(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return "no bind";
        }
        return "bind";
    }

    /**
     * Returns the JSON captured by initReporter, "{}" if collection failed, or null if
     * initReporter has not run.
     */
    public static String getDeviceInfo() {
        return deviceInfo;
    }


    /**
     * Each constant's lowercase name is the event id sent to both sinks, so renaming a constant
     * changes the id seen by the analytics backends.
     */
    public enum Event {
        /**
         * Declaration order sets each ordinal, the index used into eventNames; inserting or
         * reordering constants shifts ordinals but not the derived names.
         */
        PROCESS_START,
        PROCESS_START_ACTIVATION,
        PROCESS_START_ACTIVATION_RETENTION_2D,
        PROCESS_START_ACTIVATION_RETENTION_7D,
        PROCESS_START_ACTIVATION_RETENTION_14D,
        PROCESS_START_ACTIVATION_RETENTION_30D,
        ACCELERATE_START_WAY,
        ACCELERATE_SUCCEED,
        ACCELERATE_FAIL_REASON,
        ACCELERATE_STOP,
        ACCELERATE_STOP_VPNOFF_ABNORMAL,
        ACCOUNT_REGISTER_START,
        ACCOUNT_REGISTER_SUCCEED,
        ACCOUNT_LOGIN_SUCCEED,
        ACCOUNT_LOGIN_SUCCEED_PHONE,
        ACCOUNT_LOGIN_SUCCEED_THIRDPARTY,
        ACCOUNT_AUTOLOGIN_AUTHENTICATION,
        ACCOUNT_SIGN_OUT_ABNORMAL,
        ACCOUNT_IDENTITY_NOTVIP,
        ACCOUNT_IDENTITY_VIP,
        ACCOUNT_IDENTITY_1,
        ACCOUNT_IDENTITY_2,
        ACCOUNT_IDENTITY_3,
        ACCOUNT_IDENTITY_4,
        ACCOUNT_IDENTITY_5,
        PAGE_USERCENTER_IN,
        PAGE_VIPCENTER_IN,
        SERVICE_PACKAGE_CLICK,
        SERVICE_PACKAGE_PAY_CLICK,
        SERVICE_PAYMENT_CLICK,
        SERVICE_PAYMENT_SUCCEED,
        SERVICE_PAYMENT_SUCCEED_CDKEY,
        ACCELERATE_START_MODE_BASIS,
        ACCELERATE_START_MODE_STABLE,
        ACCELERATE_START_MODE_EXTREME,
        NETWORK_ACCELERATE_START,
        GAME_ACCELERATE_START,
        GAME_NEW,
        EVENT_CHECKIN_CLICK,
        EVENT_TRY_EXPIRED_INTEGRAL,
        EVENT_TRY_EXPIRED_INTEGRAL_ENOUGHORNOT,
        EVENT_PURCHASE_EXPIRED_INTEGRAL,
        EVENT_PURCHASE_EXPIRED_INTEGRAL_ENOUGHORNOT,
        EVENT_GIFT_VIP_EXCHANGE_SUCCEED,
        EVENT_GIFT_VIP_EXPENSIVE_EXCHANGE_SUCCEED,
        OTHERS_CLEANUP_CLICK,
        MESSAGE_READ_CLEANUP,
        OTHERS_SHORTCUT_CLICK,
        OTHERS_PROBLEM_CLICK,
        EVENT_SHARE,
        ACCELERATE_SUCCEED_STARTGAME_CLICK,
        ACCELERATE_REPORT_CREATE,
        EVENT_SHARE_H5_INVITE, // 邀请海报分享
        EVENT_SHARE_H5_INVITE_QQ,  // 邀请海报分享渠道标签--QQ聊天
        EVENT_SHARE_H5_INVITE_SPACE,  // 邀请海报分享渠道标签--QQ空间
        EVENT_SHARE_H5_INVITE_WECHAT,  // 邀请海报分享渠道标签--微信聊天
        EVENT_SHARE_H5_INVITE_MOMENTS,  // 邀请海报分享渠道标签--微信朋友圈
        EVENT_SHARE_H5_INVITE_BROWSER,  // 邀请海报分享渠道标签--其他浏览器
        ACCOUNT_THIRDPARTY_BIND_SUCCEED,  // 第三方绑定成功
        ACCOUNT_THIRDPARTY_UNBIND_SUCCEED,  // 第三方解绑成功
        ACCOUNT_PHONE_CHANGE_SUCCEED,  // 手机号修改成功
        ACCOUNT_PHONE_CHANGE_FAILED, // 手机号修改失败
        EVENT_AD_VIDEO_CLICK,  // 广告-视频（点看广告-点击）
        EVENT_AD_VIDEO_NET_PROMPT,
        EVENT_AD_VIDEO_SUCCEED,  // 广告-视频（拉取视频：成功）
        EVENT_AD_VIDEO_DOWNLOAD_CLICK,
        ACCELERATE_REPORT_SHOW,
        ACCELERATE_REPORT_GRAPH_SLIDE_TIMES_1,
        ACCELERATE_REPORT_GRAPH,
        PAGE_MODE_IN,
        PAGE_EDITGAME_IN,
        GAME_EDITGAME_ADD_SUCCEED,
        GAME_EDITGAME_REMOVE,
        GAME_EDITGAME_DOWNLOAD,
        GAME_EDITGAME_DOWNLOAD_START,
        GAME_EDITGAME_DOWNLOAD_PAUSE_NET,
        GAME_EDITGAME_DOWNLOAD_PAUSE_NET_SUCCEED,
        GAME_EDITGAME_DOWNLOAD_PAUSE_USER,
        GAME_EDITGAME_DOWNLOAD_SUCCEED_PUBG_INT,
        GAME_EDITGAME_DOWNLOAD_SUCCEED_PUBG_TW,
        GAME_EDITGAME_DOWNLOAD_SUCCEED_PUBG_KR,
        GAME_EDITGAME_DOWNLOAD_SUCCEED_PUBG_VN,
        GAME_EDITGAME_DOWNLOAD_SUCCEED_PUBG_TEST,
        GAME_EDITGAME_DOWNLOAD_SUCCEED_PUBG_LIGHT,
        GAME_EDITGAME_UPDATE,
        GAME_EDITGAME_UPDATE_SUCCEED_PUBG_INT,
        GAME_EDITGAME_UPDATE_SUCCEED_PUBG_TW,
        GAME_EDITGAME_UPDATE_SUCCEED_PUBG_KR,
        GAME_EDITGAME_UPDATE_SUCCEED_PUBG_VN,
        GAME_EDITGAME_UPDATE_SUCCEED_PUBG_TEST,
        GAME_EDITGAME_UPDATE_SUCCEED_PUBG_LIGHT,
        GAME_EDITGAME_DOWNLOAD_QUANTITY,
        GAME_EDITGAME_DOWNLOAD_WEB_PROMPT,
        GAME_EDITGAME_ACCELERATE_DOWNLOAD_PROMPT,
        GAME_EDITGAME_DOWNLOAD_ACCELERATE_PROMPT,
        GAME_EDITGAME_DOWNLOAD_CANCEL,
        GAME_EDITGAME_INSTALL,
        GAME_EDITGAME_DOMESTIC_SLIDE,
        GAME_EDITGAME_OVERSEAS_SLIDE,
        GAME_EDITGAME_REMOVE_OVERSEAS_PROMPT,  // 删除海外版游戏弹框点击确定
        PAGE_INTEGRALEXCHANGE_IN,
        EVENT_FRONTPAGE_PROMPT_SHOW,
        EVENT_FRONTPAGE_PROMPT_H5_CLICK,
        EVENT_STARTPAGE_AD_SHOW,
        EVENT_STARTPAGE_AD_CLICK,
        EVENT_STARTPAGE_AD_CLICK_SUCCEED,
        SERVICE_VIP_EXPIRED_PUSH_INADVANCE,  // Vip提前提醒到期提升续费点击
        SERVICE_VIP_EXPIRED_PUSH,  // VIP过期后通知去续费点击
        GAME_ACCELERATE_DURATION,  // 游戏加速时长
        GAME_ACCELERATE_QUANTITY,  // 游戏加速次数
        GAME_ACCELERATE_CHANGE,  // 当天有切换游戏加速
        EVENT_WELFARE_ACCELERATE_CLICK,  // 流量福利
        PROCESS_START_NOT_ACTIVATION,  // 客户端启动次数未激活
        PROCESS_START_RETENTION_2D,  // 客户端次日留存数
        ACCELERATE_START_ACTIVATION,  // 激活用户加速点击次
        ACCELERATE_SUCCEED_ACTIVATION,  // 激活用户加速成功次
        ACCELERATE_START_NOT_ACTIVATION,  // 未激活用户加速点击次
        ACCELERATE_SUCCEED_NOT_ACTIVATION,  // 未激活用户加速成功次
        PAGE_WELCOMEPAGE_SHOW_PLAN_B,  // 启动页浏览次数 -- Plan B
        /**
         * The one event isInstalledAppEvent lets through to the own Reporter on the non-legacy UI.
         */
        OTHERS_INSTALLED_APP,
        OTHERS_INSTALLED_APP_GAME,
        EVENT_CHECKIN_SUCCEED,

        PAGE_MODE_IN_FRONTPAGE,  // 模式切换弹窗浏览
        PAGE_MODE_IN_PROMPT,  // 一键加速进入立即开启浏览
        PAGE_MODE_ADVANCED_QA_CLICK,  // 高级模式QA点击
        PAGE_MODE_PROFESSIONAL_QA_CLICK,  // 专家模式QA点击
        PAGE_MODE_TURN_ON_CLICK_TO_ON,  // 立即开启弹窗立即开启点击
        PAGE_MODE_TURN_ON_CLICK_TO_VIP,  // 立即开启弹窗立即开通点击

        ACCOUNT_LOGIN_BUTTON_VIRTUAL,
        ACCOUNT_LOGIN_BUTTON_WECHAT,
        ACCOUNT_LOGIN_BUTTON_QQ,
        ACCOUNT_LOGIN_BUTTON_WEIBO,
        ACCOUNT_LOGIN_SUCCESS_A_B,  // 快速登录入口A,B登录成功

        EVENT_EXCHANGE_WEEKPLAN_2,

        PAGE_HOMEPAGE_ACTIVATED_OPERATE_DISTRIBUTION,  // 激活后运营投放浏览人次 and 激活后运营投放浏览次数
        PAGE_HOMEPAGE_GAMEADD_CLICK,
        PAGE_HOMEPAGE_LINE_DELAY_QA_CLICK,
        PAGE_HOMEPAGE_EXPECTED_DELAY_QA_CLICK,
        PAGE_HOMEPAGE_START,
        PAGE_USERCENTER_GENERAL_SETTINGS_CLICK,
        PAGE_MORE_EXIT_CLICK,
        PAGE_ABOUTUS_IN_CLICK,
        PAGE_ACCOUNT_CLICK,
        PAGE_VIPCENTER_IN_CLICK,
        PAGE_INTEGRALEXCHANGE_IN_CLICK,
        PAGE_TASK_IN_CLICK,
        PAGE_CDKEY_CLICK,
        PAGE_CUSTOMERSERVICE_IN_CLICK,
        PAGE_CUSTOMERSERVICE_PHONE_CLICK,
        PAGE_CUSTOMERSERVICE_QQ_CLICK,
        PAGE_CUSTOMERSERVICE_GROUP_CLICK,
        PAGE_CUSTOMERSERVICE_WECHATPUBLIC_CLICK,
        PAGE_NEWS_IN_CLICK,
        PAGE_LOGIN_WAY_IN,
        PAGE_LOGIN_WAY_CHOOSE_IN,  // 与(PAGE_LOGIN_IN)区分
        PAGE_LOGIN_IN,  // 与(PAGE_LOGIN_WAY_CHOOSE_IN)区分
        ACCOUNT_LOGIN_PASSWORD_LOGIN_CLICK,
        ACCOUNT_LOGIN_FORGETPASSWORD_CLICK,
        ACCOUNT_REGISTER_IN,
        ACCOUNT_REGISTER_CLICK,
        ACCOUNT_LOGIN_THIRDPARTY_CLICK,
        GAME_ACCELERATE_WANGZHERONGYAO,
        GAME_ACCELERATE_CIJIZHANCHANG,
        GAME_ACCELERATE_CHUANYUEHUOXIAN,
        GAME_ACCELERATE_QUANJUNCHUJI,
        GAME_ACCELERATE_MINGRIZHIHOU,
        GAME_ACCELERATE_WORLDWARHEROES,
        GAME_ACCELERATE_DIWURENGE,
        GAME_ACCELERATE_QIUQIUDAZUOZHAN,
        GAME_ACCELERATE_QQFEICHE,
        GAME_ACCELERATE_BULUOCHONGTU,
        GAME_ACCELERATE_STEAM,
        GAME_ACCELERATE_SWITCH,
        GAME_ACCELERATE_AOV_EU,
        GAME_ACCELERATE_FATEGO,
        GAME_ACCELERATE_PUBGMOILE,
        GAME_ACCELERATE_KUANGYEBIAOCHE8,
        GAME_ACCELERATE_KUANGYEBIAOCHE9,
        GAME_ACCELERATE_MOBILELEGENDSBANGBANG,
        GAME_ACCELERATE_ARKSURVIVALEVOLVED,
        GAME_ACCELERATE_PUBGMOBILELITE,
        GAME_ACCELERATE_CHUANSHUODUIJUE_TAIFU,
        GAME_ACCELERATE_DOMESTIC,
        GAME_ACCELERATE_DOMESTIC_SUCCEED,
        GAME_ACCELERATE_OVERSEAS,
        GAME_ACCELERATE_OVERSEAS_SUCCEED,
        PAGE_HOMEPAGE_ICON_SLIDE_CHANGEGAME,
        OTHERS_OPERATOR_SETTING_WIFI_CLICK,  // 弹框运营商设置指引(无wifi情况)
        OTHERS_OPERATOR_SETTING_4G_CLICK,  // 弹框运营商设置指引（4G情况）
        OTHERS_OPERATOR_SETTING_WIFI_BACK,  // 弹框运营商设置指引(无wifi情况返回)
        OTHERS_OPERATOR_SETTING_4G_BACK,  // 弹框运营商设置指引（4G情况返回）
        OTHERS_OPERATOR_SETTING_ACCCEL_PROMPT,  // 加速前运营商设置指引

        INIT_FAIL_WHEN_APP_START, // 软件启动时，网络初期初始化失败的计数
        ACCOUNT_LOGIN_SUCCEED_THIRDPARTY_UPDATE, // 第三方更新登录-点击成功
        PAGE_NEWS_CLICK,  // 新闻列表项点击（进入新闻浏览页面）
        EVENT_NEWS_GO_CLICK,  // 新闻页点击“立即游戏”
        APP_VERIFY,
        MULTI_USER,

        GAME_LIST_SEARCH_CLICK,  // 搜索点击
        GAME_LIST_SEARCH_INPUT_RESULTS_BACK_CLICK,  // 有结果返回
        GAME_LIST_SEARCH_INPUT_RESULTS_ADD_CLICK,  // 添加
        GAME_LIST_SEARCH_INPUT_NO_RESULT_BACK_CLICK,  // 无结果返回
        GAME_LIST_ACCELERATE_APPLY_CLICK,
        GAME_LIST_SEARCH_NO_GAME,  // 无应用
        EVENT_HOMEPAGE_SUSPENSION_SHOW,  // 首页圆点浏览
        EVENT_HOMEPAGE_SUSPENSION_CLICK,  // 首页圆点点击
        GAME_EDITGAME_ADD_TO_OFFICIAL,  // 添加至官服
        SERVICE_TRY_PROMPT_MODE,
        SERVICE_TRY_REQUEST,  // 试用请求
        SERVICE_TRY_REQUEST_FAILED_WEB,
        PAGE_USERCENTER_GENERAL_SETTINGS_PROGRESS,
        PAGE_USERCENTER_GENERAL_SETTINGS_STORAGE,
        GAME_DOWNLOAD_ABNORMAL_SNACKBAR_SHOW,  // 二次遮罩
        GAME_DOWNLOAD_ABNORMAL_SNACKBAR_CLICK,  // 二次遮罩-点击继续
        GAME_DOWNLOAD_ABNORMAL_PAUSE_PROCEED,  // 点击继续之后可能再次暂停的点击
        GAME_EDITGAME_DOWNLOAD_CLICK,
        GAME_EDITGAME_DOWNLOAD_SUCCEED,
        GAME_EDITGAME_DOWNLOAD_FAILED,
        GAME_EDITGAME_UPDATE_CLICK,
        GAME_EDITGAME_UPDATE_SUCCEED,
        GAME_EDITGAME_UPDATE_FAILED,
        SERVICE_TRY_SUCCEED,
        NEWUSER_GUIDE_REGISTER_PROMPT,  // 弹窗注册浏览
        PAGE_PC_DUALLINK_CLICK,  // 主页双端联动入口点击总次数
        PAGE_PC_DUALLINK_SCAN_AVAILABLE,  // 扫码页面浏览次数（可启动次数）
        PAGE_PC_DUALLINK_SCAN_UNAVAILABLE,  // 扫码页面浏览次数（不可启动次数）
        PAGE_PC_DUALLINK_SCAN_PAIR_SUCCEED,  // 配对成功
        PAGE_PC_DUALLINK_SCAN_PAIR_FAILED,  // 配对失败
        PAGE_PC_DUALLINK_SCAN_PAIR_IMPORTANT,  // 配对成功重要注意事项次数
        PAGE_PC_DUALLINK_SCAN_PAIR_SAME,  // 账号相同
        PAGE_PC_DUALLINK_SCAN_PAIR_DIFFERENT,  // 账号不同
        PAGE_USERCENTER_GENERAL_SETTINGS_ANDROID6,
        GAME_EDITGAME_DOWNLOAD_APK_AUTODEL_SHOW,
        PAGE_USERCENTER_GENERAL_SETTINGS_APK_AUTODEL,  // 自动删除状态
        ACCELERATE_STOP_SCORE_SHOW,  // 暂停加速接入评分弹窗
        ACCELERATE_STOP_SCORE_5,  // 5星
        ACCELERATE_STOP_SCORE_1234,  // 1234星
        ACCELERATE_STOP_SCORE_REASON_GAME_LOGIN,  // 1234星原因1：游戏登不上
        ACCELERATE_STOP_SCORE_REASON_BOOST_USELESS,  // 1234星原因2：加速无用
        ACCELERATE_STOP_SCORE_REASON_BOOST_WORSE,  // 1234星原因3：加速更慢
        ACCELERATE_STOP_SCORE_REASON_BOOST_UNSTABLE,  // 1234星原因4：游戏卡顿
        ACCELERATE_STOP_SCORE_REASON_BOOST_OTHERBOOST,  // 1234星原因5：你们的加速效果没有XX加速器好用
        ACCELERATE_STOP_SCORE_REASON_SELECT_INCONVENIENT,  // 1234星原因6：选择了其他游戏，加速不方便
        ACCELERATE_STOP_SCORE_REASON_OTHERS,  // 1234星原因7：其他
        ACCELERATE_STOP_SCORE_1234_GIFT,
        ACCELERATE_STOP_SCORE_1234_GIFT_RETRY,
        SCORE_1234_GIFT_REGISTER_SUCCEED,
        ACCELERATE_STOP_SCORE_1234_GIFT_GET,  // 注册成功去认证，领取VIP成功
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_ADD,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_CANCEL,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_PAUSE,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_CONTINUE,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_INSTALL,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_INSTALLSUCCESS,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWINSTALL,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWOPEN,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWINSTALL_CANCEL,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWINSTALL_INSTALL,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWOPEN_CANCEL,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWOPEN_OPEN,
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOW_NOLONGERREMIND,
        PAGE_VIPCENTER_PULLDOWN,  // 会员页面查看月卡下拉次数
        PAGE_VIPCENTER_SWITCHTAB,  // 会员页面切换tab次数
        PAGE_INTEGRALEXCHANGE_WEEKCARD_EXCHANGE_CLICK,  // 积分兑换页面的兑换周卡点击次数
        PAGE_VIPWEEKCARD_EXCHANGE_CLICK,  // 会员页面的兑换周卡点击次数
        OTHERS_OPERATOR_SETTING_GOOGLEAPK_INSTALL_CLICK,  // Google弹窗下载点击次数
        OTHERS_OPERATOR_SETTING_GOOGLEAPK_INSTALLED_CLICK,  // Google安装完毕点击次数
        OPEN_GOOGLEAPK,  // 打开谷歌apk点击
        CHECK_NOINSTALL_GOOGLESERVICE,  // 检测未安装谷歌云服务
        EVENT_SMALLGAME_SHOW,
        EVENT_SMALLGAME_CLICK,
        OTHERS_CLEARUP_CLICK_BACK,  // 释放空间页面返回次数
        OTHERS_CLEARUP_CLICK_KEY,
        OTHERS_CLEARUP_CLICK_APK,
        OTHERS_CLEARUP_APK_CLICK_CLEARUP,
        OTHERS_CLEARUP_APK_CLICK_BACK0,  // 弹窗无按钮删除安装包返回
        PAGE_MODE_TOAST_OPENWIFI,
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4G,
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4G_CLOSE,
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI,
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI_CLOSE,
        PAGE_INTEGRALEXCHANGE_CLICK_GETPOINTS,
        PAGE_TASK_IN,
        PAGE_TASK_CLICK_GETGIFT,  // 立即领取点击次数
        GAME_LIST_SEARCH_INPUT_ALL,  // 搜索结果
        SERVICE_VIPEXPIRED_IN,
        SERVICE_VIPEXPIRED_CLICK,
        SERVICE_SMALLPROMPT_CLOSE,
        SERVICE_BIGPROMPT_CLICK,
        SERVICE_VIPWILLEXPIRED,  // 续费弹框显示
        SERVICE_VIPEXPIRED,  // VIP过期弹框显示
        SERVICE_VIP_RENEW,  // VIP过期点击续费
        PAGE_USERCENTER_VIPCARD_CLICK_POINTS,  // 点击会员卡页面积分
        GAME_LIST_SEARCH_TELLUS_CLICK,  // 没找你游戏点击（无弹窗）
        GAME_LIST_SEARCH_TELLUSPROMPT_CLICK,
        GAME_LIST_SEARCH_TELLUS_MANUALINPUT_SUBMIT_CLICK,  // 手动填写提交
        GAME_LIST_SEARCH_TELLUS_SELECTAPP_SUBMIT_CLICK,  // 选择应用提交
        ACCOUNT_LOGIN_PREFETCH,  // 登录预取号
        PAGE_LOGIN_ONECLICK_CLICK,  // 一键免密登录
        PAGE_LOGIN_MESSAGE_CLICK,  // 短信登陆
        PAGE_LOGIN_PASSWORD_CLICK,  // 密码登陆
        PAGE_HOMEPAGE_GAMEUPDATE,  // 检测到新版游戏刷新蓝色遮罩(弹框文字)
        PAGE_HOMEPAGE_GAMEUPDATE_SNACKBAR_CLOSE,  // 点击X
        STARTPAGE_ADVERTISING,  // 启动页广告
        NOSCAN_PAGE_IN,  // 未配对页面浏览次数
        NOSCAN_SCAN_CLICK,  // 立即去扫一扫
        NOSCAN_PAGE_CLOSE,  // 若不使用双端连动叉掉关闭
        ACCELERATING_PAGE_IN,  // 主机加速中页面浏览
        ACCELERATING_DATAWARNING_PROMPT,
        ACCELERATING_PAIRAGAIN_PROMPT,  // 重新配对弹窗
        ACCELERATING_NETWORK_SNACKBAR,  // 手机当前网络暂不支持加速
        ACCELERATING_CLOSE,  // 暂停加速
        ACCELERATING_PAGE_CLOSE,  // PC页面关闭
        SCAN_PAGE_IN,  // 扫码页面浏览
        SCAN_INSTRUCTION_CLICK,  // 配对请查看使用说明
        SCAN_PAGE_CLOSE,  // 关闭
        SCAN_IMPORTANT_NOTE,  // 重要注意事项提示
        SCAN_PAIR_DIFFERENT,  // 手机与电脑账号不同
        ERROR_SNACKBAR_SHOW,  // 错误类型Snackbar显示
        APKS_INSTALLATION,  // Apk下载安装连续失败多次之后弹框显示
        APKS_INSTALLATION_ERROR_PROMPT,  // Apk下载安装连续失败多次之后显示的弹框的点击次数
        ACTIVITY_INCOME_IN,  // 弹窗浏览次数
        PRIVACYREMINDER_PROMPT_SHOW,  // 隐私弹窗浏览
        PRIVACYREMINDER_PROMPT_PRIVACY_CLICK,  // 隐私协议点击
        PRIVACYREMINDER_PROMPT_SERVICE_CLICK,  // 服务条款点击
        PRIVACYREMINDER_PROMPT_IKNOW_CLICK,  // 我同意并继续点击
        ACCOUNTSETTING_PAGE_IN,  // “账号与安全”浏览
        ACCOUNTSETTING_PAGE_SIGNOUT_CLICK,  // 账号与安全-退出账号点击
        ACCOUNTSETTING_PAGE_MORE_CLICK,  // 账号与安全->更多点击次数
        ACCOUNTSETTING_PAGE_DELETEACCOUNT_CLICK,  // 账号与安全->更多后的确认点击（进入注销页面）
        DELETEACCOUNT_PAGE_DONTDELETE_CLICK,  // “我不想注销了”点击
        DELETEACCOUNT_PAGE_CONTINUE_CLICK,  // “我想继续注销”点击
        WELCOMEBACK_PROMPT_SHOW,  // 欢迎回来弹窗显示
        STORAGEPERMISSION_APPLY_PROMPT_CLOSE,  // 存储权限申请弹窗拒绝点击
        WEEKREPORT_FULL_PAGE_IN,  // PC周报告页面浏览
        WEEKREPORT_FULL_GAME_CLICK,  // PC周报告游戏信息点击
        WEEKREPORT_FULL_SHARE,  // PC周报告分享
        WEEKREPORT_FULL_SHARE_SUCCESS_PROMPT,  // PC周报告分享成功提示
        WEEKREPORT_FULL_GET_FAILURE_PROMPT,  // PC周报告获取周报告失败提示
        WEEKREPORT_FULL_NETWORK_ERROR_PROMPT,  // PC周报告网络异常提示
        WEEKREPORT_FULL_DOWNLOADGAME_CLICK,  // PC周报告点击去下载该游戏
        WEEKREPORT_FULL_PAGE_CLOSE,  // PC周报告关闭周报告页面
        WEEKREPORT_LOW_PAGE_IN,  // PC端低等级周卡报告登录状态页面浏览
        WEEKREPORT_LOW_GET_CLICK,  // PC端低等级周卡报告登录状态点击去领取
        WEEKREPORT_LOW_DOWNLOADGAME_CLICK,
        WEEKREPORT_LOW_PROMODE_CLICK,  // PC端低等级周卡报告登录状态点击升级为专家模式
        WEEKREPORT_LOW_GET_FAILURE_PROMPT,  // PC端低等级周卡报告登录状态点击显示领取失败提示
        WEEKREPORT_LOW_NETWORK_ERROR_PROMPT,  // PC端低等级周卡报告登录状态点击显示网络异常提示
        WEEKREPORT_LOW_PAGE_CLOSE,  // PC端低等级周卡登录状态点击关闭报告页面
        NEXTDAYREPORT_LOGIN_PAGE_IN,
        NEXTDAYREPORT_LOGIN_DOWNLOADGAME_CLICK,  // PC端次日卡登录状态下点击下载该游戏
        NEXTDAYREPORT_LOGIN_PROMODE_CLICK,  // PC端次日卡登录状态下点击升级为专家模式
        NEXTDAYREPORT_LOGIN_COMMENT_CLICK,  // PC端次日卡登录状态下点击去评论
        NEXTDAYREPORT_LOGIN_PAGE_CLOSE,  // PC端次日卡登录状态下关闭次日卡页面
        NEXTDAYREPORT_NOLOGIN_PAGE_IN,  // PC端次日卡未登录状态下页面浏览
        NEXTDAYREPORT_NOLOGIN_PROMODE_CLICK,  // PC端次日卡未登录状态下点击升级为专家模式
        NEXTDAYREPORT_NOLOGIN_REGISTER_CLICK,  // PC端次日卡未登录状态下点击去注册
        NEXTDAYREPORT_NOLOGIN_PAGE_CLOSE,  // PC端次日卡未登录状态下关闭次日页面
        NEXTDAYREPORT_LOGIN_ACCELERATE_CLICK,
        USERCENTER_BOOKSTORE_CLICK,  // 网游小说页入口点击
        BOOKSTORE_PAGE_IN,  // 启动小说页
        BOOKSTORE_CLOSE_CLICK,  // 小说页关闭
        GAME_EDITGAME_UNINSTALLED_PROMPT,  // 添加未下载游戏弹窗
        GAME_EDITGAME_TOAST_OPENFAIL,  // 打开游戏失败
        ACCELERATION_REPORT_BEFORE_PROMPT_INAPP,
        ACCELERATION_REPORT_BEFORE_IN,  // 游戏加速结果过度页浏览
        ACCELERATION_REPORT_BEFORE_GETVIP_CLICK,  // 兑换VIP点击
        ACCELERATION_REPORT_BEFORE_SHARE_CLICK,  // 炫耀一下点击
        ACCELERATION_REPORT_BEFORE_RENEWAL_CLICK,  // 立即续费点击
        ACCELERATION_REPORT_BEFORE_MODE_CLICK,  // 点击专家或高级模式开通VIP享受更快速
        ACCELERATE_TREBLE_CHANNEL_UPGRADE_GIF,  // 国际游戏专用通道升级动画播放
        NOTIFICATION_REPORT_READ,  // 成就页浏览
        NOTIFICATION_REPORT_SHARE;  // 成就页分享

        /**
         * Built once when the enum class loads, so getEventName does no string work per call.
         */
        private static final String[] eventNames;

        static {
            // values() returns constants in declaration order, matching ordinal positions.
            Event[] events = Event.values();
            eventNames = new String[events.length];
            // A fixed Locale.US keeps the lowercasing independent of the device language, so ids
            // do not change under locales with unusual case rules such as Turkish dotted and
            // dotless i.
            final Locale locale = Locale.US;
            // Walks from the last constant to the first; each slot i is filled exactly once.
            for (int i = events.length - 1; i >= 0; --i) {
                Event e = events[i];
                // The check makes the ordinal-to-index mapping explicit; a mismatch aborts class
                // loading with a RuntimeException naming the constant.
                if (e.ordinal() != i)
                    throw new RuntimeException("Invalid StatisticDefault.Event Defines: " + e);
                // For example GAME_ACCELERATE_STEAM is stored as "game_accelerate_steam".
                eventNames[i] = e.name().toLowerCase(locale);
            }
        }

        /**
         * Final, so every constant uses this lookup. The array index is the constant's own
         * ordinal, which the static block has already matched.
         */
        public final String getEventName() {
            return eventNames[ordinal()];
        }

    }

    /**
     * Gathers device identifiers into a small JSON string for initReporter. Any failure gives "{}"
     * instead of an exception.
     */
    private static class DeviceInfoCollector {

        /**
         * HardwareIds is suppressed because the method reads the telephony device id and the Wi-Fi
         * MAC on purpose.
         */
        @SuppressLint("HardwareIds")
        static String collectDeviceInfo(Context context) {
            // The application context is used for all system services and the content resolver.
            Context ctx = context.getApplicationContext();
            try {
                String deviceId = null;
                // Each identifier is queried only when its permission is granted. A
                // SecurityException from either query leaves that value null, and the method
                // carries on.
                if (PermissionsManager.isPermissionGranted(ctx, Manifest.permission.READ_PHONE_STATE)) {
                    try {
                        // getSystemService may return null, so the manager is checked before use.
                        TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                        if (manager != null)
                            deviceId = manager.getDeviceId();
                    } catch (SecurityException ignored) { }
                }
                String macAddress = null;
                // The MAC is kept for the JSON even when it is not chosen as the id.
                if (PermissionsManager.isPermissionGranted(ctx, Manifest.permission.ACCESS_WIFI_STATE)) {
                    try {
                        WifiManager manager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
                        if (manager != null) {
                            // getConnectionInfo may return null, which leaves macAddress null.
                            WifiInfo wifiInfo = manager.getConnectionInfo();
                            if (wifiInfo != null)
                                macAddress = wifiInfo.getMacAddress();
                        }
                    } catch (SecurityException ignored) { }
                }
                // Fallback order for the id: telephony id, then MAC, then ANDROID_ID. An empty
                // string counts as missing at each step, and so does the fixed placeholder MAC.
                if (TextUtils.isEmpty(deviceId) && !"02:00:00:00:00:00".equals(macAddress))
                    deviceId = macAddress;
                // Last fallback: when both earlier sources gave nothing usable, ANDROID_ID from
                // secure settings is used. For example, a null telephony id and the fixed MAC lead
                // here.
                if (TextUtils.isEmpty(deviceId))
                    deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Passes the raw MAC separately, so the JSON can hold a "mac" entry equal to the
                // fixed value even though it was rejected as the id.
                return buildDeviceJson(deviceId, macAddress);
            } catch (Exception e) {
                // Any other exception on the way, including one from building the JSON, gives an
                // empty JSON object instead of a failure in initReporter.
                e.printStackTrace();
                return "{}";
            }
        }

        /**
         * Writes only the fields that are non-null. For example, id "abc" with a null MAC gives
         * {"device_id":"abc"}, and both null gives {}.
         */
        static String buildDeviceJson(String deviceId, String macAddress) {
            // 128 is only the starting capacity of the buffer; the StringWriter grows as needed.
            final StringWriter stream = new StringWriter(128);
            JsonWriter writer = null;
            try {
                writer = new JsonWriter(stream);
                writer.beginObject();
                // The null checks matter because the JSON should leave a key out rather than write
                // it with a null value.
                if (deviceId != null)
                    writer.name("device_id").value(deviceId);
                if (macAddress != null)
                    writer.name("mac").value(macAddress);
                // The object must be ended before reading the buffer, or the returned text would
                // lack its closing brace.
                writer.endObject();
                return stream.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "{}";
            } finally {
                // Closing happens in finally, so the writer is released on both the success and
                // the IOException paths. It is done through CommonUtils.close, and the writer
                // variable may still be null at that point.
                CommonUtils.close(writer);
            }
        }

    }

}
