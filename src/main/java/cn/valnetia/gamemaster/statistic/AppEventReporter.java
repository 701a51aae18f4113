/*
 * Builds JSON app-event bodies and posts them to a fixed report path on a background thread, with
 * at most one delayed retry. A single eagerly created instance holds the server address, the
 * cached device id and app version, and a ReportHandler whose HandlerThread runs every
 * ReportSendTask. postEvent is the entry point. It turns the cold-launch event into a logged-in or
 * logged-out launch type, lets each of those through at most once per day, mirrors it to
 * UmengStatistic, and then queues the body.
 */
package cn.valnetia.gamemaster.statistic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.thread.PostHandler;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventReporter {

    public static final String LAUNCH_NOT_LOGIN_EVENT = "appLaunchNotLogin";//冷启动用户未登录
    public static final String LAUNCH_LOGIN_EVENT = "appLaunchLogin";//冷启动用户已登录
    public static final String LOGIN_SUCCEEDED_EVENT = "loginSucceeded";//登录成功
    public static final String ACCEL_CLICK_EVENT = "accelClick";//点击加速事件
    public static final String ACCEL_SUCCEEDED_EVENT = "accelSucceeded";//加速请求成功
    public static final String VIP_GUIDANCE_POPUP_EVENT = "vipGuidancePopup";//VIP引导弹窗
    public static final String VIP_PAGE_IN_EVENT = "vipPageIn";//进入VIP页面
    public static final String VIP_PAGE_BUY_EVENT = "vipPageBuy";//VIP购买

    public static final String COLD_LUNCH_EVENT = "app_cold_lunch";
    private static final String NATIVE_TYPE = "androidGm";

    private ServerAddress config;
    private String deviceId;
    private String appVersion;
    private final boolean activated;
    /**
     * The instance is created during class initialisation, so the report thread starts and the
     * settings are read the first time this class is used.
     */
    private static final AppEventReporter INSTANCE = new AppEventReporter();
    private final ReportHandler handler;

    private String createUuid() {
        UUID uid = UUID.randomUUID();
        return uid.toString();
    }

    private AppEventReporter() {
        // The activation flag is read once here, so later changes to the setting are not seen by
        // launch reports or bodies from this instance.
        this.activated = AppSettings.getInstance().isActivated();
        ServerAddress conf = AppCacheDir.getInstance().getServerAddress();
        if (conf == null) {
            // A server address cached in AppCacheDir wins; otherwise the SdkConfig DRONE address
            // is used for every report.
            conf = SdkConfig.getServerAddress(SdkConfig.ServerType.DRONE);
        }
        this.config = conf;
        this.handler = new ReportHandler();
    }

    public static AppEventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 1 only when the new-user flag is set and the current day is later than the stored
     * day. For example, stored 100 and today 101 gives 1, while the same day, an earlier day or an
     * unset flag gives 0.
     */
    public static int getNewUserFlag() {
        boolean isFist = AppSettings.getInstance().isNewUserFlag();
        int todayDay = TimeUtils.getCurrentDay();
        if (isFist) {
            int day = todayDay - AppSettings.getInstance().getStoredDay();
            if (day > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Mirrors a launch event to UmengStatistic. The logged-out case adds the activation flag, the
     * logged-in case adds the days since registration, any other type is sent under its own name,
     * and every event carries user_type.
     */
    private void reportLaunchEvent(String type) {
        Map<String, String> params = new HashMap<>();
        String eventId;
        switch (type) {
            case LAUNCH_NOT_LOGIN_EVENT:
                eventId = "app_launch_unlogin";
                params.put("activation", String.valueOf(activated));
                break;
            case LAUNCH_LOGIN_EVENT:
                eventId = "app_launch_login";
                params.put("expired_days", String.valueOf(UserAuthManager.getDaysSinceRegister()));
                break;
            default:
                eventId = type;
                break;
        }
        params.put("user_type", String.valueOf(getUserType()));
        UmengStatistic.sendEventWithMap(AppContextProvider.getContext(), eventId, params);
    }

    @Nullable
    public byte[] buildEventBody(String type, Object... objs) {
        JSONObject param = new JSONObject();
        try {
            param.put("event", type);
            param.put("userId", getUserId());
            param.put("deviceId", getDeviceId());
            param.put("userType", getUserType());
            param.put("nativeType", NATIVE_TYPE);
            param.put("appVersion", getAppVersion());
            // Only two event families add fields: the logged-out launch adds activation, and the
            // two accel events add oversea when the first extra argument is a Boolean. Any other
            // extra arguments are ignored.
            switch (type) {
                case LAUNCH_NOT_LOGIN_EVENT:
                    param.put("activation", activated);
                    break;
                case ACCEL_SUCCEEDED_EVENT:
                case ACCEL_CLICK_EVENT:
                    if (objs != null && objs.length > 0) {
                        if (objs[0] instanceof Boolean) {
                            param.put("oversea", objs[0]);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            // A failed put is only logged; the body is still built from the fields that were
            // already set.
            DalvolinLog.error("", "", e);
        }
        String params = param.toString();
        DalvolinLog.debug("DalvolinUser", params);
        return params == null ? null : params.getBytes();
    }

    public String createRandomIdString() {
        return createUuid().replace("-", "");
    }

    public int getUserType() {
        // Logged-in users take their type from UserAuthManager; everyone else gets 0 or 1 from
        // getNewUserFlag.
        return AccountManager.isLoggedIn() ? UserAuthManager.getUserType() : getNewUserFlag();
    }

    public String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = RegionUtils.getVersionName(AppContextProvider.getContext());
        }
        return appVersion;
    }

    public String getDeviceId() {
        // Checks the field first, then the stored setting. Only when both are empty does it create
        // a 32-character dashless UUID and save it, so the same id is reused across runs once
        // written.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppSettings.getInstance().getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = createRandomIdString();
                AppSettings.getInstance().setDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    public ServerAddress getConfig() {
        return config;
    }

    public String getUserId() {
        if (AccountManager.isLoggedIn()) {
            return AccountManager.getInstance().getUserId();
        }
        return "";
    }

    public ReportHandler getHandler() {
        return handler;
    }

    public void postEvent(String type, Object... objs) {
        try {
            // Ordinary events are queued with no delay; only launch events wait 3000 ms.
            int sendDelaysMillis = 0;
            if (COLD_LUNCH_EVENT.equals(type)) {
                if (AccountManager.isLoggedIn()) {
                    type = LAUNCH_LOGIN_EVENT;
                } else {
                    type = LAUNCH_NOT_LOGIN_EVENT;
                }
                // 冷启动事件每天只上报一次
                if (!shouldReportLaunch(type)) {
                    return;
                }
                // The UmengStatistic launch report runs at once on the calling thread; only the
                // HTTP send below is delayed.
                reportLaunchEvent(type);
                sendDelaysMillis = 3000;
            }
            // The body is built now, on the calling thread, so the user id and user type it holds
            // are those at posting time, not at send time.
            ReportSendTask task = new ReportSendTask(handler, config, buildEventBody(type, objs));
            handler.postDelayed(task, sendDelaysMillis);
        } catch (Exception e) {
        }
    }

    public boolean shouldReportLaunch(String type) {
        String key;
        switch (type) {
            case LAUNCH_NOT_LOGIN_EVENT:
                key = "key_cold_launch_unLogin_day";
                break;
            case LAUNCH_LOGIN_EVENT:
                key = "key_cold_launch_login_day";
                break;
            default:
                key = "";
                break;
        }
        // Each login state keeps its own last-reported day, so a logged-out launch and a logged-in
        // launch can both go out on the same day.
        int oldDay = AppSettings.getInstance().getColdLaunchDay(key);
        int newDay = TimeUtils.getCurrentDay();
        int day = newDay - oldDay;
        // Passing this check also stores today, so a call claims the day's slot. For example,
        // stored 100 and today 101 gives true and stores 101, and a second call that day gives
        // false; a clock set back gives a negative gap and false.
        if (day > 0) {
            AppSettings.getInstance().setColdLaunchDay(key, TimeUtils.getCurrentDay());
            return true;
        }
        return false;
    }

    /**
     * Performs one POST of a prebuilt body. On failure the task re-posts itself, so retryCount
     * carries over across attempts for the same event.
     */
    private static class ReportSendTask implements Runnable {

        private static final long RETRY_DELAY_MS = 3000L;
        private static final String REPORT_PATH = "/v3/report/client/app/app_event";
        private static final int MAX_RETRIES = 1;

        @NonNull
        private final PostHandler threadHandler;
        @NonNull
        private final ServerAddress config;
        @Nullable
        private final byte[] body;

        private int retryCount;

        ReportSendTask(@NonNull PostHandler threadHandler, @NonNull ServerAddress config, @Nullable byte[] body) {
            this.threadHandler = threadHandler;
            this.config = config;
            this.body = body;
        }

        @NonNull
        private HttpClient.HttpResponse sendRequest() throws IOException {
            URL url = new URL(
                    this.config.scheme,
                    this.config.host,
                    this.config.port,
                    REPORT_PATH);
            HttpClient hc = new HttpClient(15000, 15000);
            return HttpClient.execute(hc.openConnection(url, HttpClient.HttpMethod.POST, HttpClient.ContentType.JSON.str), body);
        }

        @Override
        public void run() {
            try {
                HttpClient.HttpResponse response = sendRequest();
                int statusCode = response.code;
                // Only 200 and 201 count as success; any other status, an IOException or a
                // RuntimeException falls through to the retry step.
                if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
                    return;
                }
            } catch (IOException e) {
                DalvolinLog.error("", "", e);
            } catch (RuntimeException e) {
                DalvolinLog.error("", "", e);
            }
            retryCount += 1;
            // With MAX_RETRIES at 1, an event gets at most two attempts. The first failure sets
            // retryCount to 1 and re-posts after 3000 * 1 ms; the second failure makes it 2 and
            // the event is dropped.
            if (retryCount <= MAX_RETRIES) {
                threadHandler.postDelayed(this, RETRY_DELAY_MS * retryCount);
            }
        }
    }

    public static class ReportHandler extends Handler implements PostHandler {

        ReportHandler() {
            super(createLooper());
        }

        private static Looper createLooper() {
            // Starts a dedicated background-priority thread whose Looper backs this Handler, so
            // queued sends run one at a time off the caller's thread.
            HandlerThread thread = new HandlerThread("dalvolin_core_report", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            return thread.getLooper();
        }

    }
}
