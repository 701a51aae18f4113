/*
 * Turns app activity (startup, login, acceleration start and stop, payments, ads, launch intents,
 * network state and process exits) into analytics events. Most reports build a string map and pass
 * it to UmengStatistic, and a few also go to SensorsStatistic, EventReporter or AccelStatReporter.
 * Some reports are deduplicated: an in-memory flag guards auto-login, while AppSettings flags and
 * a stored timestamp guard the custom events, the first-stop marker and the exit-info cutoff.
 * Slower work runs through ThreadHelper.execute so callers return at once; this covers app
 * verification with exit-info scanning, dual-Wi-Fi device details and the details-page display.
 * getNetworkType and the duration bucketing are shared helpers that several reports use to fill
 * their parameter maps.
 */
package cn.valnetia.gamemaster.statistic;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.tools.SignatureVerifier;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.uiutils.WebViewDataCleaner;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.net.MobileDataChecker;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于保存需要打点的事件类，必要时，才按照UmengStatistic中的接口进行统计
 */
public class StatisticEvents {

    /**
     * Map key under which reportPaymentSuccessWithSource stores the source page name; it is added
     * only when that name is non-empty.
     */
    public static final String SOURCE_PARAM_KEY = "source";

    /**
     * Entry points for starting acceleration. reportAccelerateStart sends statisticEventParam as
     * the accelerate_way value, so changing one of these strings changes the reported value.
     */
    public enum AccelWay {

        MAIN_PAGE("frontpage"),     // 主页
        SHORTCUT("shortcut");   // 快捷方式

        public final String statisticEventParam;

        AccelWay(String statisticEventParam) {
            this.statisticEventParam = statisticEventParam;
        }

    }

    /**
     * 上报应用启动时长
     */
    public static void reportAppStartTime() {
        // Elapsed milliseconds since AppMain.startTime; getStartupTimeRange turns this into a
        // range label, so the raw number is never sent.
        long time = System.currentTimeMillis() - AppMain.startTime;
        UmengStatistic.sendEventWithParam(AppContextProvider.getContext(), UmengStatistic.StatisticEvent.START_PAGE_LOAD_TIME_COMPLETE,
                "app_start_time", UmengStatistic.getStartupTimeRange(time));
    }

    /**
     * A null game sends nothing, not even the AccelStatReporter click. Otherwise the shared
     * acceleration parameters get the game name, the overseas or domestic server, whether a server
     * was selected, the click origin and the label from getNetworkType. They are sent as
     * ACCELERATE_START_CLICK before AccelStatReporter counts the click.
     */
    public static void reportAccelerateClick(@Nullable AccelGameInfo agi, boolean selected, String fromWay) {
        if (agi == null) {
            return;
        }
        Map<String, String> params = UmengStatistic.getAccelerationParams();
        params.put("name", agi.getGameName());
        params.put("accelerate_server", agi.isForeign() ? "overseas_server" : "domestic_server");
        params.put("server_status", selected ? "selected" : "unselected");
        params.put("accelerate_click_from", fromWay);
        params.put(ACCELERATE_NET, getNetworkType(AppMain.getContext()));
        UmengStatistic.sendEventWithMap(AppMain.getContext(), UmengStatistic.StatisticEvent.ACCELERATE_START_CLICK.getEventName(), params);

        AccelStatReporter.reportAccelClick();
    }

    /**
     * 上报开始加速事件
     */
    public static void reportAccelStart(@Nullable GameIconInfo gii, String gameName, boolean isOversea) {
        // Falls back to "homepage" when EventReporter has no recorded origin page; gii is passed
        // on to EventReporter as is, possibly null, to derive the region and privilege type.
        String from = EventReporter.getFromPage() == null ? "homepage" : EventReporter.getFromPage();
        // After the event name the arguments are given as key, value pairs, so each key string
        // must be followed by its value.
        SensorsStatistic.trackEventWithParams("app_accel_start", "game_name", gameName, "is_oversea", isOversea, "area_name",
                EventReporter.getGameRegionType(gii), "accel_privilege_type", EventReporter.getGameAccelType(gii), "from", from);
    }

    /**
     * Process-wide guard for reportAutoLoginOnce. It is held only in memory, so a new process
     * reports auto-login again, and resetAutoLoginFlag re-arms it within the same process.
     */
    private static      boolean     autoLoginReported;

    public static void resetAutoLoginFlag() {
        autoLoginReported = false;
    }

    /**
     * 自动登录上报，避免重复
     */
    public static void reportAutoLoginOnce() {
        // A logged-out user reports nothing, and the flag stays unset, so a later call after login
        // can still report.
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        if (autoLoginReported) {
            return;
        }
        LocalUserInfo luInfo = AccountManager.getInstance().getLocalUserInfo();
        // Without local user info the phone is "", which reportLoginSuccess treats as empty and
        // leaves out of the map.
        reportLoginSuccess(AppMain.getContext(), "autologin",
                "yes", luInfo != null ? luInfo.getPhoneNumber() : "");
        // Set only after the send, so an exception while reporting leaves the flag false and the
        // next call tries again.
        autoLoginReported = true;
    }

    /**
     * Sends page_login_in_success with the method, the result, the optional phone and the short
     * user id. It then forwards the method and result to EventReporter, so both sinks receive
     * every login report.
     */
    public static void reportLoginSuccess(@NonNull Context context, @NonNull String loginMethod, @NonNull String loginResult, @Nullable String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("login_method", loginMethod);
        params.put("login_result", loginResult);
        if (!StringUtils2.isEmpty(phone)) {
            params.put("phone", phone);
        }
        params.put("user_id", UserAuthManager.getShortId());
        UmengStatistic.sendEventWithMap(context, "page_login_in_success", params);
        EventReporter.reportLoginSuccess(loginMethod, loginResult);
    }

    /**
     * These escaped titles are keys of GAME_CODE_MAP, and reportTopGameData looks them up by exact
     * string, so a caller's game name must match character for character.
     */
    private static final String GAME_TITLE_1 = "\u738b\u8005\u8363\u8000";
    private static final String GAME_WILD_RIFT = "Wild Rift";
    private static final String GAME_TFT = "TFT";
    private static final String GAME_TITLE_2 = "\u548c\u5e73\u7cbe\u82f1";
    private static final String GAME_CALL_OF_DUTY = "Call of Duty";
    private static final String GAME_PUBG_MOBILE = "PUBG MOBILE";
    private static final String GAME_TITLE_3 = "\u7a7f\u8d8a\u706b\u7ebf\uff1a\u67aa\u6218\u738b\u8005";

    /**
     * Maps the exact game names above to the parameter keys used by reportTopGameData; it is
     * filled once in the static block and this class never changes it afterwards.
     */
    private final static Map<String, String> GAME_CODE_MAP;

    static {
        GAME_CODE_MAP = new HashMap<>();
        GAME_CODE_MAP.put(GAME_TITLE_1, "wangzherongyao");
        GAME_CODE_MAP.put(GAME_WILD_RIFT, "Wild_Rift");
        GAME_CODE_MAP.put(GAME_TFT, "TFT");
        GAME_CODE_MAP.put(GAME_TITLE_2, "hepingjingying");
        GAME_CODE_MAP.put(GAME_CALL_OF_DUTY, "Call_of_Duty");
        GAME_CODE_MAP.put(GAME_PUBG_MOBILE, "PUBG_MOBILE");
        GAME_CODE_MAP.put(GAME_TITLE_3, "chuanyuehuoxian");
    }

    public static void reportTopGameData(@NonNull Context context, @NonNull String gameName, @NonNull String gameTime) {
        // Games outside the seven mapped names are ignored without any event.
        if (!GAME_CODE_MAP.containsKey(gameName)) {
            return;
        }
        String gameCode = GAME_CODE_MAP.get(gameName);
        if (TextUtils.isEmpty(gameCode)) {
            return;
        }
        // An empty play time sends the placeholder "boost_times" as the value. For example, a
        // mapped game with gameTime "" reports its code as the key and "boost_times" as the value.
        if (TextUtils.isEmpty(gameTime)) {
            UmengStatistic.sendEventWithParam(context, UmengStatistic.StatisticEvent.TOP_GAME_DATA, gameCode, "boost_times");
        } else {
            UmengStatistic.sendEventWithParam(context, UmengStatistic.StatisticEvent.TOP_GAME_DATA, gameCode, gameTime);
        }
    }

    public static void reportPaymentSuccess(Context context, @Nullable ProductDetail product,
                                            AppClientParas.UserType userType, @NonNull String statisticsEventName) {
        // Same report without a source page, so no source key is added.
        reportPaymentSuccessWithSource(context, product, userType, statisticsEventName, null);
    }

    /**
     * Maps the product flag to a package label according to the user type, then sends it with the
     * optional source page under statisticsEventName. For example, SVIP with flag 112 gives "svip
     * 180", and VIP with flag 1 gives "vip 30 consecutive" for a contract product and "vip 30"
     * otherwise. An unknown flag or user type still sends the event, only without
     * payment_succeed_package.
     */
    public static void reportPaymentSuccessWithSource(Context context, @Nullable ProductDetail product,
                                            AppClientParas.UserType userType, @NonNull String statisticsEventName,
                                            String sourcePageName) {
        // A null product sends nothing at all.
        if (product == null) {
            return;
        }
        final int productFlag = product.getFlag();
        String packageName;
        if (userType == AppClientParas.UserType.VIP) {
            switch (productFlag) {
                case 1:
                    if (product.isContractProduct()) {
                        packageName = "vip 30 consecutive";
                    } else {
                        packageName = "vip 30";
                    }
                    break;
                case 2:
                    packageName = "vip 90";
                    break;
                // Flags 4 and 9 both produce "vip 360", so the report alone cannot tell these two
                // products apart.
                case 4:
                    packageName = "vip 360";
                    break;
                case 7:
                    packageName = "vip 180";
                    break;
                case 9:
                    packageName = "vip 360";
                    break;
                default:
                    packageName = null;
            }
        } else if (userType == AppClientParas.UserType.SVIP) {
            switch (productFlag) {
                case 110:
                    packageName = "svip 30";
                    break;
                case 111:
                    packageName = "svip 90";
                    break;
                case 112:
                    packageName = "svip 180";
                    break;
                case 113:
                    packageName = "svip 360";
                    break;
                default:
                    packageName = null;
            }
        } else if (userType == AppClientParas.UserType.TRANSLATE) {
            // TRANSLATE and BIGPLAY each accept a single flag value; any other flag leaves the
            // package label unset.
            if (productFlag == 66666666) {
                packageName = "translate";
            } else {
                packageName = null;
            }
        } else if (userType == AppClientParas.UserType.BIGPLAY) {
            if (productFlag == 10101010) {
                packageName = "big_play";
            } else {
                packageName = null;
            }
        } else {
            packageName = null;
        }
        Map<String, String> map = new HashMap<>();
        if (packageName != null) {
            map.put("payment_succeed_package", packageName);
        }
        if (!TextUtils.isEmpty(sourcePageName)) {
            map.put(SOURCE_PARAM_KEY, sourcePageName);
        }
        // The application context is used whatever kind of context the caller passed.
        UmengStatistic.sendEventWithMap(context.getApplicationContext(), statisticsEventName, map);
    }

    /**
     * 上报广告请求
     * @param context Context
     * @param result 请求结果
     * @param isAppStart 是否是冷启动
     */
    public static void reportAdRequest(Context context, String result, boolean isAppStart) {
        // isAppStart true is reported as "coldStart" and false as "hotStart".
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        params.put("ad_scene", isAppStart ? "coldStart" : "hotStart");
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.REQUEST_ADVERTISEMENT.getEventName(), params);
    }

    /**
     * 上报广告请求结果
     * @param result 请求结果
     * @param isAppStart 是否是冷启动
     */
    public static void reportAdRequestResult(String result, boolean isAppStart) {
        // Same fields as reportAdRequest, but sent as the result event through
        // AppContextProvider's context, so callers need no context of their own.
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        params.put("ad_scene", isAppStart ? "coldStart" : "hotStart");
        UmengStatistic.sendEventWithMap(AppContextProvider.getContext(), UmengStatistic.StatisticEvent.REQUEST_ADVERTISEMENT_RESULT.getEventName(), params);
    }

    /**
     * Callback that reportIfSupported checks on the caller's thread before it schedules the
     * dual-Wi-Fi report.
     */
    public interface Supportable {
        boolean isSupport();
    }

    public static void reportSnackbarEvent(String snackbarName, String snackbarAction) {
        Map<String, String> params = new HashMap<>();
        params.put("snackbar_name", snackbarName);
        params.put("snackbar_action", snackbarAction);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "snackbar_event", params);
    }

    /**
     * 停止加速确认弹窗点击
     */
    public static void reportStopAccelConfirmClick(String buttonClick) {
        Map<String, String> map = new HashMap<>(4);
        map.put("button_click", buttonClick);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "stop_accelerate_confirmation_popup_click", map);
    }

    /**
     * Sends __cust_event_3 only while the AppSettings flag is unset. The flag is written after the
     * send, so once it is set later calls do nothing.
     */
    public static void reportCustomEventThree() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.isCustomEvent3Reported()) {
            return;
        }
        UmengStatistic.sendEventByName(AppMain.getContext(), "__cust_event_3");
        settings.setCustomEvent3Reported();
    }

    /**
     * 应用启动详情上报
     * @param intent 启动Intent
     * @param isHotStart 是否是热启动
     */
    public static void reportAppStartDetails(@Nullable Intent intent, boolean isHotStart) {
        // A missing intent, or one without a data URI, produces no event at all.
        if (intent == null) {
            return;
        }
        String dataString = intent.getDataString();
        if (dataString == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Links that start with either payment address prefix are tagged from=msg, and links that
        // start with the launch prefix are tagged from=h5. Any other link still sends the event,
        // but with no from key.
        if (!StringUtils2.startsWithNonEmpty(dataString, "https://test-pay.app.example")
                && !StringUtils2.startsWithNonEmpty(dataString, "https://pay.app.example")) {
            if (StringUtils2.startsWithNonEmpty(dataString, "launch://app.example")) {
                map.put("from", "h5");
            }
        } else {
            map.put("from", "msg");
        }
        // The value is inverted: isHotStart true reports cold_start as "false".
        map.put("cold_start", isHotStart ? "false" : "true");
        UmengStatistic.sendEventWithMap(AppContextProvider.getContext(), UmengStatistic.StatisticEvent.APP_START_DETAILS.getEventName(), map);
    }

    /**
     * Activity创建时的统计上报
     * @param context 应用上下文
     */
    public static void reportActivityCreated(Context context) {
        // Runs verification and exit-info reporting on a ThreadHelper worker, so the caller is not
        // blocked by the system exit-history query.
        ThreadHelper.execute("statistic-activity-created", () -> reportAppVerify(context));
    }

    /**
     * 应用验证等信息上报
     * @param context 应用上下文
     */
    private static void reportAppVerify(Context context) {
        Map<String, String> params = new HashMap<>();
        // The type is the ordinal of SignatureVerifier's status enum, so reordering that enum
        // changes the value reported for the same status.
        params.put("type", Integer.toString(SignatureVerifier.getStatus().ordinal()));
        params.put("ver", RegionUtils.getVersionName(context));
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.APP_VERIFY, params);
        // The notification permission state is sent as "yes" or "no".
        UmengStatistic.sendEventWithFormattedValue(context, "has_notification_permission", "enabled",
                UiUtils.areNotificationsEnabled(context) ? "yes" : "no");

        WebViewDataCleaner.reportUnknownWebViewDirs(context);

        //上报App Exit Info（Android 11新增接口）
        reportAppExitInfo(context);
    }

    /**
     * 上报上次上报之后本应用进程的异常退出信息
     */
    @WorkerThread
    private static void reportAppExitInfo(Context context) {
        // Older API levels and a null context return without touching the stored cutoff timestamp.
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        // The cutoff is read once before the loop; records at or before it were handled by an
        // earlier run.
        long lastReportTime = settings.getReportExitInfoTimestamp();
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        List<ApplicationExitInfo> exitInfos;
        try {
            // Asks for the package's records across all processes (pid 0), at most 15 of them. Any
            // exception from the query ends the method silently and leaves the cutoff unchanged.
            exitInfos = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 15);
        } catch (Exception e) {
            return;
        }
        // Each record is compared with the cutoff read at the start, so every record newer than it
        // is reported in this pass, even though the stored timestamp changes inside the loop.
        for (ApplicationExitInfo info : exitInfos) {
            if (lastReportTime >= info.getTimestamp()) {
                continue;
            }
            String processName = info.getProcessName();
            // The prefix match keeps the main process and any process whose name starts with the
            // package name, such as a process with a colon suffix.
            if (processName != null && processName.startsWith(context.getPackageName())) {
                int reason = info.getReason();
                // 忽略主动退出(1)及用户请求/停止(10、11)
                if (reason != 10 && reason != 11 && reason != 1) {
                    // getPss is in kilobytes, and multiplying by 1024 gives the bytes Formatter
                    // expects. For example, 2048 KB becomes 2097152 bytes, shown as about 2 MB.
                    String pss = Formatter.formatFileSize(context, info.getPss() * 1024L);
                    UmengStatistic.sendEventWithFormattedValue(context, "app_exit_info", "Info",
                            String.format("reason=%s  process=%s  pss=%s  rom=%s  desc=%s",
                                    reason, processName, pss, Build.MANUFACTURER, info.getDescription()));
                    // Stores the current time rather than the record's timestamp, so everything
                    // before this moment is skipped next time. If only ignored reasons were found,
                    // the cutoff stays where it was.
                    settings.setReportExitInfoTimestamp(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * 获取加速器包名和名称
     */
    public static HashMap<String, String> getAcceleratorPackageNames() {
        // Builds a new map from 17 package names to display labels on each call, so every caller
        // gets its own copy; a capacity of 32 holds them without resizing.
        final String UU_PACKAGE = "com.netease.uu";
        final String BIUBIU_PACKAGE = "com.njh.biubiu";
        final String OURPLAY_PACKAGE_64BIT = "com.excean.gspace";
        final String OURPLAY_PACKAGE_32BIT = "com.excean.gspace.b32";
        final String QQ_PACKAGE = "com.tencent.cmocmna";
        final String QQ_PACKAGE_2 = "com.tencent.xriver";
        final String ODY_PACKAGE = "com.qeeyou.app.accelerator";
        final String PAO_PACKAGE = "com.kkptech.kkpsy";
        final String MAX_PACKAGE = "com.max.maxaccelerator";
        final String CC_PACKAGE = "cn.ccspeed";
        final String HT_PACKAGE = "mobi.htjsq.accelerator";
        final String ZH_PACKAGE = "com.zhaohuan.zhjsq";
        final String NA_PACKAGE = "com.excean.na";
        final String NN_PACKAGE = "com.nn.accelerator";
        final String GL_PACKAGE = "com.golink.cntun";
        final String TB_PACKAGE = "cn.jthj.turbobunny";
        final String GI_PACKAGE = "com.qulian.apps.android.gi";

        HashMap<String, String> packageNamesMap = new HashMap<>(32);
        packageNamesMap.put(UU_PACKAGE, "uu\u52a0\u901f\u5668");
        packageNamesMap.put(BIUBIU_PACKAGE, "biubiu\u52a0\u901f\u5668");
        packageNamesMap.put(OURPLAY_PACKAGE_64BIT, "Ourplay");
        packageNamesMap.put(OURPLAY_PACKAGE_32BIT, "Ourplay(32\u4f4d)");
        packageNamesMap.put(QQ_PACKAGE, "\u817e\u8baf\u624b\u6e38\u52a0\u901f\u5668");
        packageNamesMap.put(QQ_PACKAGE_2, "\u817e\u8baf\u52a0\u901f\u5668");
        packageNamesMap.put(ODY_PACKAGE, "\u5947\u6e38\u624b\u6e38\u52a0\u901f\u5668");
        packageNamesMap.put(PAO_PACKAGE, "\u9177\u9177\u8dd1\u52a0\u901f\u5668");
        packageNamesMap.put(MAX_PACKAGE, "\u5c0f\u9ed1\u76d2\u52a0\u901f\u5668");
        packageNamesMap.put(CC_PACKAGE, "cc\u52a0\u901f\u5668");
        packageNamesMap.put(HT_PACKAGE, "\u6d77\u8c5a\u624b\u6e38\u52a0\u901f\u5668");
        packageNamesMap.put(ZH_PACKAGE, "\u8ffd\u68a6\u52a0\u901f\u5668");
        packageNamesMap.put(NA_PACKAGE, "99\u624b\u6e38\u52a0\u901f\u5668");
        packageNamesMap.put(NN_PACKAGE, "nn\u624b\u6e38\u52a0\u901f\u5668");
        packageNamesMap.put(GL_PACKAGE, "Golink\u52a0\u901f\u5668");
        packageNamesMap.put(TB_PACKAGE, "\u8fc5\u731b\u5154\u52a0\u901f\u5668");
        packageNamesMap.put(GI_PACKAGE, "GI\u624b\u6e38\u52a0\u901f\u5668");
        return packageNamesMap;
    }

    /**
     * Parameter key for the label from getNetworkType, shared by reportAccelerateClick and
     * reportAccelerateStart.
     */
    private static final String ACCELERATE_NET = "accelerate_net";

    /**
     * Combines three checks into one label. Wi-Fi decides the outer branch, then cellular, then
     * dual Wi-Fi, which needs both device support and availability. For example, Wi-Fi and
     * cellular without dual Wi-Fi give "wifi+4g". Without Wi-Fi the dual Wi-Fi result is ignored,
     * giving "4g" or "no network connection".
     */
    public static String getNetworkType(Context context) {
        boolean wifi = NetworkMonitor.getInstance().isWifiConnected();
        boolean cellular = MobileDataChecker.isMobileDataActive(context);
        boolean dualWifi = DalvolinVpnClient.isDeviceSupportDualWifi() && DalvolinVpnClient.isDualWifiAvailable();
        return  wifi ?
                (cellular ? (dualWifi ? "wifi+wifi+4G" : "wifi+4g") : (dualWifi ? "wifi+wifi" : "wifi"))
                : (cellular ? "4g" : "no network connection");
    }

    public static void reportAccelerateActivation(Context context, String gameName) {
        // DailyStatReporter.shouldReportToday chooses between the activation event, which carries
        // the game name, and the plain not-activation event.
        if (DailyStatReporter.shouldReportToday()) {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_START_ACTIVATION, gameName);
        } else {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_START_NOT_ACTIVATION);
        }
    }

    /**
     * Sends a mode-specific start event for the ordinary, stable and athletics modes, then
     * ACCELERATE_START_WAY with the way, the mode label and the network label. For any other mode
     * neither the mode event nor the accelerate_mode key is sent, but the way event still goes
     * out.
     */
    public static void reportAccelerateStart(Context context, @NonNull AccelWay accelWay) {
        // Double-brace initialisation creates an anonymous HashMap subclass that captures
        // accelWay; the map stays mutable for the puts below.
        Map<String, String> map = new HashMap<String, String>() {{
            put("accelerate_way", accelWay.statisticEventParam);
        }};
        // Ordinals of the same AccelMode enum are compared, which amounts to comparing the
        // constants themselves.
        int mode = AccelModeManager.getInstance().getCurrentMode().ordinal();
        if (mode == Constants.AccelMode.ACCEL_MODE_ORDINARY.ordinal()) {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_START_MODE_BASIS);
            map.put("accelerate_mode", "basic");
        } else if (mode == Constants.AccelMode.ACCEL_MODE_STABLE.ordinal()) {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_START_MODE_STABLE);
            map.put("accelerate_mode", "stable");
        } else if (mode == Constants.AccelMode.ACCEL_MODE_ATHLETICS.ordinal()) {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_START_MODE_EXTREME);
            map.put("accelerate_mode", "extreme");
        }
        map.put(ACCELERATE_NET, getNetworkType(context));
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_START_WAY, map);
    }

    /**
     * 事件节点埋点（登录）
     */
    public static void reportLoginLaunchPage(int adResultType) {
        Map<String, String> map = new HashMap<>();
        // The app-level status is only a fallback; a local user record overrides it.
        int status = UserAuthManager.getAppStatus();
        LocalUserInfo luInfo = AccountManager.getInstance().getLocalUserInfo();
        if (luInfo != null) {
            status = luInfo.getStatus();
        }
        // Statuses 2 and 4 are labelled as member and every other value as non-member; the raw
        // status is also sent as userType.
        map.put("userStatus", ((status == 2)
                || (status == 4)) ? "会员" : "非会员");
        map.put("userType", "" + status);
        // Only adResultType 1 counts as shown.
        map.put("Ad display results", adResultType == 1 ? "show" : "not show");
        UmengStatistic.sendEvent(AppContextProvider.getContext(), UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_SUCCEED_LAUNCH_PAGE, map);
    }

    /**
     * 格式化加速时长
     */
    private static String formatDurationBucket(@NonNull GameIconInfo gii) {
        // The thresholds below treat this value as seconds, and each bucket includes its upper
        // bound. For example, 120 gives "<=2min", 121 gives "(2min,5min]" and 7201 gives
        // ">120min".
        long seconds = gii.getAccelDuration();
        if (seconds <= 60 * 2) {
            return "<=2min";
        }
        if (seconds <= 60 * 5) {
            return "(2min,5min]";
        }
        if (seconds <= 60 * 10) {
            return "(5min,10min]";
        }
        if (seconds <= 60 * 30) {
            return "(10min,30min]";
        }
        if (seconds <= 60 * 120) {
            return "(30min,120min]";
        }
        return ">120min";
    }

    /**
     * 上报停止加速事件
     */
    public static void reportStopAccelerateClick(@Nullable GameIconInfo gii) {
        final String YES = "yes";
        final String NO = "no";
        final String KEY_IS_FIRST_ACC = "whether_first_acceleration";
        final String KEY_GAME_NAME = "accelerate_game_name";
        final String KEY_GAME_SERVER = "accelerate_game_server";
        final String KEY_ACC_DURATION = "accelerate_duration";
        Map<String, String> map = UmengStatistic.getBaseParams(AppMain.getContext());
        // Read before setStoppedAccel at the end of the method, so only the first stop ever
        // reported carries "yes".
        map.put(KEY_IS_FIRST_ACC, AppSettings.getInstance().hasStoppedAccel() ? NO : YES);
        // Without game info, only the base params and the first-stop flag are sent.
        if (gii != null) {
            map.put(KEY_GAME_NAME, gii.getGameName());
            map.put(KEY_GAME_SERVER, gii.isForeign() ? "overseas_server" : "domestic_server");
            map.put(KEY_ACC_DURATION, formatDurationBucket(gii));
        }
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "stop_accelerate_button_click", map);
        AppSettings.getInstance().setStoppedAccel();
    }

    /**
     * Same once-only pattern as reportCustomEventThree, with its own AppSettings flag and event
     * name.
     */
    public static void reportCustomEventTwo() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.isCustomEvent2Reported()) {
            return;
        }
        UmengStatistic.sendEventByName(AppMain.getContext(), "__cust_event_2");
        settings.setCustomEvent2Reported();
    }

    /**
     * 双WIFI接口上报
     */
    private static void reportDeviceSupport(@StatEvents String eventName) {
        final String KEY_SUB = "deviceSupport";
        final String KEY_IS_AVAILABLE = "isAvailable";
        final String KEY_MANUFACTURE = "manufacturer";
        final String KEY_ANDROID_VERSION = "androidVersion";
        final String KEY_PHONE_MODEL = "phoneModel";
        final String KEY_FIND_EXTWIFI_BY_MANAGET = "findExtWifiByManager";
        // Adds to the base params the dual-Wi-Fi support and availability, the manufacturer, the
        // SDK level, the model and whether NetUtils finds an extra Wi-Fi interface, all as
        // strings. It runs on the worker scheduled by reportDualWifi.
        Map<String, String> map = UmengStatistic.getBaseParams(AppMain.getContext());
        map.put(KEY_SUB, String.valueOf(DalvolinVpnClient.isDeviceSupportDualWifi()));
        map.put(KEY_IS_AVAILABLE, String.valueOf(DalvolinVpnClient.isDualWifiAvailable()));
        map.put(KEY_MANUFACTURE, DeviceCheck.getManufacturer());
        map.put(KEY_ANDROID_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        map.put(KEY_PHONE_MODEL, DeviceUtils.MODEL);
        map.put(KEY_FIND_EXTWIFI_BY_MANAGET, String.valueOf(NetUtils.hasExtWifi(AppMain.getContext())));
        UmengStatistic.sendEventWithMap(AppMain.getContext(), eventName, map);
    }

    /**
     * 支持时才进行双WIFI接口上报
     */
    public static void reportIfSupported(@StatEvents String event, @NonNull Supportable supportable) {
        // isSupport is evaluated on the calling thread; only gathering the details and sending
        // them move to the worker.
        if (supportable.isSupport()) {
            reportDualWifi(event);
        }
    }

    /**
     * 双WIFI接口上报（后台线程执行）
     */
    private static void reportDualWifi(@StatEvents String event) {
        // The event name is captured by the lambda, and the call returns without waiting for the
        // report.
        ThreadHelper.execute("report_dual_wifi", () -> reportDualWifiDetails(event));
    }

    private static void reportDualWifiDetails(String event) {
        reportDeviceSupport(event);
    }

    /**
     * 加速内页点击埋点
     * @param context context
     * @param key 参数名
     * @param value 参数值
     */
    public static void reportAccelerateDetailsClick(@NonNull Context context, @NonNull String key, @NonNull String value) {
        // Starts from UmengStatistic's network params and adds the caller's single key and value
        // plus the network type label; a key equal to a base param name overwrites that entry.
        Map<String, String> params = UmengStatistic.getNetworkParams(context);
        params.put(key, value);
        params.put("device_network_type", NetworkStateHelper.getNetworkTypeLabel(context));
        UmengStatistic.sendEventWithMap(context, "accelerate_details_page_click", params);
    }

    /**
     * 加速内页打点
     */
    private static void reportAccelerateDetailsPageDisplay(Context context, String gameName, String pkg) {
        // The mode labels differ from reportAccelerateStart: the ordinary mode and any unlisted
        // mode are reported here as "normal", not "basic".
        Constants.AccelMode mode = AccelModeManager.getInstance().getCurrentMode();
        String modeString;
        switch (mode) {
            case ACCEL_MODE_STABLE:
                modeString = "stable";
                break;
            case ACCEL_MODE_ATHLETICS:
                modeString = "extreme";
                break;
            default:
                modeString = "normal";
        }
        Map<String, String> params = UmengStatistic.getNetworkParams(context);
        params.put("acceleration_mode", modeString);
        params.put("game_name", gameName);
        // Three states: "none" when the package is not in the configured download-acceleration
        // list, otherwise "on" or "off" from the user setting.
        if (!SundryConfigLoader.getSundryConfig().getGameDownloadAccelList().contains(pkg)) {
            params.put("in_game_download_speedup_switch", "none");
        } else if (AppSettings.getInstance().isGameDownloadAccelOn()) {
            params.put("in_game_download_speedup_switch", "on");
        } else {
            params.put("in_game_download_speedup_switch", "off");
        }
        params.put("device_network_type", NetworkStateHelper.getNetworkTypeLabel(context));
        params.put("score", String.valueOf(NetworkStateHelper.getScore()));
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.ACCELERATE_DETAILS_PAGE_DISPLAY.getEventName(), params);
    }

    public static void reportAccelerateEnter(String gameName, final String pkg) {
        // The context is fetched on the calling thread, while the whole display report, including
        // the config and settings reads, runs on a ThreadHelper worker.
        final Context context = AppMain.getContext();
        ThreadHelper.execute("report-acc-enter", () ->
                reportAccelerateDetailsPageDisplay(context, gameName, pkg)
        );
    }   

}
