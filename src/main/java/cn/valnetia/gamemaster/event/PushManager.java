/*
 * Keeps one shared push coordinator for the app. It registers the vendor push channels and the
 * Umeng agent, and turns each tapped notification's custom payload into an activity launch. It
 * also files incoming notifications into MessageCenter and keeps the agent's tags in step with a
 * list of package names. A tapped payload is tried in this order: an exact page name, then a
 * "key=value" prefix, then a JSON object. The target each route finds is left in instance fields
 * for later reads through the getters. initPush must run first: until it sets pushAgent and the
 * tag manager, tag calls answer false, notifyAppStart does nothing and TagRequester never syncs.
 */
package cn.valnetia.gamemaster.event;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityMessage;
import cn.valnetia.gamemaster.ui.ActivityOfflinePush;
import cn.valnetia.gamemaster.ui.ActivityPointCenter;
import cn.valnetia.gamemaster.ui.store.ActivityVip;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.StringUtils2;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;
import dalvolin.logging.SdkLog;

/**
 * Every instance field is plain mutable state with no locking, apart from the volatile pushAgent.
 * It is written from push SDK callbacks and from launch code, and read through the getters.
 */
public class PushManager {

    private static final String TAG_INIT = "DalvolinInit";
    private static final String TAG_UMENG = "UmengPush";
    /**
     * The same "pkg=" literal is used three ways. It is a prefix in launchByPrefix, a pushType
     * value in launchFromJson, and a marker in handleNotificationMessage that stops a message from
     * being stored.
     */
    private static final String PKG_PREFIX = "pkg=";

    /**
     * Only launchPageByName sets the four values from 0 to 3, and only for pages opened in
     * ActivityMain. TURN_PAGE_NONE is the starting value.
     */
    public static final int TURN_PAGE_NONE = -1;
    public static final int TURN_PAGE_USERCENTER = 0;
    public static final int TURN_PAGE_SHARE = 1;
    public static final int TURN_PAGE_GAMECENTER = 2;
    public static final int TURN_PAGE_VIP = 3;

    public static final String PUSH_TYPE_KEY = "pushType";
    public static final String COMMUNITY_PUSH_TYPE = "community";
    public static final String COMMON_JSON_PUSH_TYPE = "commonjson";
    public static final String TARGET_URL_KEY = "targetUrl";
    public static final String FULL_SCREEN_OPEN_KEY = "isFullScreenOpen";

    public static final String PAGE_SHARE = "share";
    public static final String PAGE_USERCENTER = "usercenter";
    private static final String PAGE_EXCHANGE = "exchange"; // 积分兑换
    private static final String PAGE_MESSAGE_CENTER = "messagecenter"; // 消息中心
    public static final String PAGE_VIP_CENTER = "vip_center";
    public static final String PAGE_VIP = "vippage"; // 首页停留VIP

    private static final String WEEK_REPORT_TYPE = "weekReport";

    public static final String PAGE_GAME_CENTER = "gamecenter";
    /**
     * launchByPrefix compares the whole text up to and including the first '=' against this
     * constant, so "gamecenter=abc" matches but "gamecenter" alone does not.
     */
    public static final String GAME_CENTER_PREFIX = "gamecenter" + "=";
    public static final String GAME_CENTER_TYPE = "gamecenter";

    public static final String INTER_URL_PREFIX = "http" + "=";
    public static final String INTER_URL_TYPE = "http";

    public static final String EXTERNAL_URL_PREFIX = "exthttp" + "=";
    public static final String EXTERNAL_URL_TYPE = "exthttp";

    private static final String MI_APP_ID = "YOUR_MI_APP_ID";
    private static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    private static final String MEIZU_APP_ID = "YOUR_MEIZU_APP_ID";
    private static final String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";

    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * Guards only the lazy creation of pushAgent. No other field is protected by it.
     */
    private static final Object LOCK = new Object();

    // pushH5GameDetailUrl, gc存进来的
    private String pushH5GameDetailUrl;
    // pushOpenInternalBrowserUrl, http开头的存进来的
    private String pushOpenInternalBrowserUrl;
    // pushOpenExternalBrowserUrl, exthttp开头的存进来的
    private String pushOpenExternalBrowserUrl;
    /**
     * Set only from a JSON payload whose pushType is "community" or "commonjson", from its
     * targetUrl.
     */
    private String pushCommunityUrl;
    /**
     * launchFromJson only ever sets this to true. Nothing here clears it except setFullScreenOpen.
     */
    private boolean fullScreenOpen;

    private String pushGamePackageName;

    /**
     * Set to true together with pushGamePackageName when a "pkg=" payload is dispatched.
     */
    private boolean hasUpdatePush;
    /**
     * Set to true in openPushUrl when a click arrives while ActivityMain reports itself
     * initialised.
     */
    private boolean onlineUpdatePush;

    /**
     * Volatile so the double-checked read in lazyPushAgent sees a fully built agent. initPush
     * assigns it again with the same value.
     */
    private volatile PushAgent pushAgent;

    /**
     * Static and written from the SDK's registration callback, so it stays null until registration
     * succeeds.
     */
    public static String deviceToken;

    private static volatile PushManager instance;
    @TurnPosition
    private int turnPagePosition = TURN_PAGE_NONE;

    private final TagRequester tagRequester = new TagRequester();

    /**
     * A bare annotation with no members or retention, so it marks the int values but does not
     * restrict them.
     */
    public @interface TurnPosition {
    }

    private PushManager() {
        super();
    }

    /**
     * Matches the whole string exactly against seven page names. Four of them open ActivityMain
     * and record a turnPagePosition, for example "usercenter" gives 0. The other three open their
     * own activity and leave turnPagePosition as it was. It returns false for any other string so
     * the dispatcher can try the next parser.
     */
    private boolean launchPageByName(@NonNull Context context, @NonNull String pageName) {
        Intent intent = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("page_type", "app_page");
        switch (pageName) {
            case PAGE_SHARE:
                map.put("page_content", PAGE_SHARE);
                this.turnPagePosition = TURN_PAGE_SHARE;
                intent = new Intent(context, ActivityMain.class);
                break;
            case PAGE_USERCENTER:
                map.put("page_content", PAGE_USERCENTER);
                this.turnPagePosition = TURN_PAGE_USERCENTER;
                intent = new Intent(context, ActivityMain.class);
                break;
            case PAGE_GAME_CENTER:
                map.put("page_content", PAGE_GAME_CENTER);
                this.turnPagePosition = TURN_PAGE_GAMECENTER;
                intent = new Intent(context, ActivityMain.class);
                break;
            case PAGE_VIP:
                map.put("page_content", PAGE_VIP);
                this.turnPagePosition = TURN_PAGE_VIP;
                intent = new Intent(context, ActivityMain.class);
                break;
            case PAGE_EXCHANGE:
                map.put("page_content", PAGE_EXCHANGE);
                intent = new Intent(context, ActivityPointCenter.class);
                break;
            case PAGE_MESSAGE_CENTER:
                map.put("page_content", PAGE_MESSAGE_CENTER);
                intent = new Intent(context, ActivityMessage.class);
                break;
            case PAGE_VIP_CENTER:
                map.put("page_content", PAGE_VIP_CENTER);
                intent = new Intent(context, ActivityVip.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            // NEW_TASK is needed because the context may be the one handed to the notification
            // handler rather than an Activity. CLEAR_TOP brings an existing instance forward
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UmengStatistic.sendEventWithMap(context, "launch_from_push", map);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Double-checked locking, which relies on instance being volatile, so a thread never sees a
     * partly built object.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    private PushAgent lazyPushAgent(@NonNull Context context) {
        if (pushAgent == null) {
            synchronized (LOCK) {
                if (pushAgent == null) {
                    try {
                        pushAgent = PushAgent.getInstance(context.getApplicationContext());
                    } catch (Exception ignored) {
                        return null;
                    }
                }
            }
        }
        return pushAgent;
    }

    /**
     * 通过检查url前缀来试图拉起activity
     *
     * @param context context
     * @param url     url
     * @return true: 则处理了该url, 已经尝试拉起了activity页面
     */
    private boolean launchByPrefix(Context context, String url) {
        if (!url.contains("=")) {
            return false;
        }
        String prefix = null;
        String value = null;
        try {
            int index = url.indexOf("=") + 1;
            prefix = url.substring(0, index);
            value = url.substring(index);
        } catch (IndexOutOfBoundsException e) {
            // ignore exception
        }
        if (prefix == null) {
            return false;
        }
        HashMap<String, String> map = new HashMap<>();
        Intent intent = null;
        // A prefix that matches none of the four cases returns false. A JSON text that contains
        // '=' ends up here, for example one starting with {"a":"x=, and then falls through to
        // launchFromJson.
        switch (prefix) {
            case INTER_URL_PREFIX:
                this.pushOpenInternalBrowserUrl = value;
                map.put("page_type", "inter_url");
                map.put("page_content", pushOpenInternalBrowserUrl);
                intent = new Intent(context, ActivityMain.class);
                break;
            case EXTERNAL_URL_PREFIX:
                this.pushOpenExternalBrowserUrl = value;
                map.put("page_type", "external_url");
                map.put("page_content", pushOpenExternalBrowserUrl);
                intent = new Intent(context, ActivityMain.class);
                break;
            case GAME_CENTER_PREFIX:
                this.pushH5GameDetailUrl = value;
                map.put("page_type", "app_page");
                map.put("page_content", pushH5GameDetailUrl);
                intent = new Intent(context, ActivityMain.class);
                break;

            // Only this branch puts nothing in the map, so the launch event is sent with no page
            // fields. It also sets hasUpdatePush.
            case PKG_PREFIX:
                this.pushGamePackageName = value;
                this.hasUpdatePush = true;
                intent = new Intent(context, ActivityMain.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            UmengStatistic.sendEventWithMap(context, "launch_from_push", map);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Nullable
    private Intent launchFromJson(Context context, String url) {
        String type;
        String targetUrl;
        Intent intent = null;
        try {
            JSONObject jsonObject = new JSONObject(url);
            if (!jsonObject.has(PUSH_TYPE_KEY)) {
                return null;
            }
            type = jsonObject.getString(PUSH_TYPE_KEY);
            if (StringUtils2.isEmpty(type)) {
                return null;
            }
            // Runs before the type is routed, so the flag stays true even if no activity is
            // launched afterwards.
            if (StringUtils2.isEqual(jsonObject.optString(FULL_SCREEN_OPEN_KEY), "true")) {
                fullScreenOpen = true;
            }
            HashMap<String, String> map = new HashMap<>();
            int switchFlag = -1;
            switch (type) {
                case COMMON_JSON_PUSH_TYPE:
                    switchFlag = 4;
                    break;
                case COMMUNITY_PUSH_TYPE:
                    switchFlag = 3;
                    break;
                case INTER_URL_TYPE:
                    switchFlag = 1;
                    break;
                case EXTERNAL_URL_TYPE:
                    switchFlag = 2;
                    break;
                case GAME_CENTER_TYPE:
                    switchFlag = 0;
                    break;
                case PKG_PREFIX:
                    switchFlag = 5;
                    break;
            }

            switch (switchFlag) {
                case 0:
                    targetUrl = jsonObject.getString(TARGET_URL_KEY);
                    this.pushH5GameDetailUrl = targetUrl;
                    map.put("page_type", "app_page");
                    map.put("page_content", targetUrl);
                    intent = new Intent(context, ActivityMain.class);
                    break;
                case 1:
                    targetUrl = jsonObject.getString(TARGET_URL_KEY);
                    this.pushOpenInternalBrowserUrl = targetUrl;
                    map.put("page_type", "inter_url");
                    map.put("page_content", targetUrl);
                    intent = new Intent(context, ActivityMain.class);
                    break;
                case 2:
                    targetUrl = jsonObject.getString(TARGET_URL_KEY);
                    this.pushOpenExternalBrowserUrl = targetUrl;
                    map.put("page_type", "external_url");
                    map.put("page_content", targetUrl);
                    intent = new Intent(context, ActivityMain.class);
                    break;
                case 3:
                case 4:
                    targetUrl = jsonObject.getString(TARGET_URL_KEY);
                    this.pushCommunityUrl = targetUrl;
                    map.put("page_type", "inter_url");
                    map.put("page_content", targetUrl);
                    intent = new Intent(context, ActivityMain.class);
                    break;
                default:
                    break;
            }
            // The activity has already started when the intent is returned. dispatchPushUrl
            // ignores the return value.
            if (intent != null) {
                UmengStatistic.sendEventWithMap(context, "launch_from_push", map);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (JSONException ignored) {
            return null;
        }
        return intent;
    }

    /**
     * Also catches NoClassDefFoundError, so a build without the Umeng classes on the classpath
     * does not crash registration.
     */
    private void registerUmengCallback(@NonNull final Constants.ModuleType moduleType, @NonNull PushAgent agent) {
        try {
            agent.register(new IUmengRegisterCallback() {
                @Override
                public void onFailure(String s, String s1) {
                    SdkLog.logDebug("[%s][%s] - [%s] register failure:-------->  [s:%s,s1:%s]",
                            "DalvolinStatistic", TAG_UMENG, moduleType.name, s, s1);
                }

                @Override
                public void onSuccess(String deviceToken) {
                    SdkLog.logDebug("[%s][%s] - [%s] register success:deviceToken:-------->  %s",
                            "DalvolinStatistic", TAG_UMENG, moduleType.name, deviceToken);
                    // Qualified with the class name because the callback parameter hides the
                    // static field of the same name.
                    PushManager.deviceToken = deviceToken;
                }
            });
        } catch (Exception | NoClassDefFoundError ignored) {
        }
    }

    public void setPushH5GameDetailUrl(String pushH5GameDetailUrl) {
        this.pushH5GameDetailUrl = pushH5GameDetailUrl;
    }

    public void setPushOpenExternalBrowserUrl(String pushOpenExternalBrowserUrl) {
        this.pushOpenExternalBrowserUrl = pushOpenExternalBrowserUrl;
    }

    public void setPushOpenInternalBrowserUrl(String pushOpenInternalBrowserUrl) {
        this.pushOpenInternalBrowserUrl = pushOpenInternalBrowserUrl;
    }

    public void setTurnPagePosition(@TurnPosition int turnPagePosition) {
        this.turnPagePosition = turnPagePosition;
    }

    /**
     * The order of the parsers matters. "gamecenter" matches as a page name before any prefix
     * check, while "gamecenter=x" reaches the prefix parser. Anything left over is tried as JSON,
     * and text that fits no parser is silently dropped.
     */
    public void dispatchPushUrl(@NonNull Context context, @Nullable String url) {
        SdkLog.logDebug("[%s][%s] - turnActivity custom = %s", TAG_INIT, TAG_UMENG, url);
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        if (launchPageByName(context, url)) {
            return;
        }
        if (launchByPrefix(context, url)) {
            return;
        }
        launchFromJson(context, url);
    }

    /**
     * 点击推送通知打开URL
     * @param context Context
     * @param url 要打开的URL
     */
    public void openPushUrl(@NonNull Context context, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (ActivityMain.sInitialized) {
            this.onlineUpdatePush = true;
            SdkLog.logDebug("[%s][%s] - turn activity appalive", TAG_INIT, TAG_UMENG);
            this.dispatchPushUrl(context, url);
        } else {
            SdkLog.logDebug("[%s][%s] - turn activity offline", TAG_INIT, TAG_UMENG);
            ActivityOfflinePush.startOfflinePushTarget(context, url);
        }
    }

    /**
     * 添加标签
     *
     * @param tags     标签名数组
     * @param callback 结果回调
     */
    public void addTags(final String tag, String[] tags, final TagCallback callback) {
        if (pushAgent == null) {
            callback.onResult(tag, false);
            return;
        }
        pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @WorkerThread
            @Override
            public void onMessage(final boolean isSuccess, final ITagManager.Result result) {
                callback.onResult(tag, isSuccess);
            }
        }, tags);
    }

    /**
     * 删除标签
     *
     * @param tags     标签名数组
     * @param callback 结果回调
     */
    public void removeTags(final String tag, String[] tags, final TagCallback callback) {
        // Same rules as addTags: a synchronous false without an agent, otherwise the result
        // arrives on a worker thread.
        if (pushAgent == null) {
            callback.onResult(tag, false);
            return;
        }
        pushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
            @WorkerThread
            @Override
            public void onMessage(final boolean isSuccess, ITagManager.Result result) {
                callback.onResult(tag, isSuccess);
            }

        }, tags);
    }

    /**
     * The getters return whatever the last dispatch or setter stored. Nothing in this class clears
     * these values after use.
     */
    public String getPushCommunityUrl() {
        return pushCommunityUrl;
    }

    public String getPushGamePackageName() {
        return pushGamePackageName;
    }

    public String getPushH5GameDetailUrl() {
        return pushH5GameDetailUrl;
    }

    public String getPushOpenExternalBrowserUrl() {
        return pushOpenExternalBrowserUrl;
    }

    public String getPushOpenInternalBrowserUrl() {
        return pushOpenInternalBrowserUrl;
    }

    @TurnPosition
    public int getTurnPagePosition() {
        return turnPagePosition;
    }

    public boolean hasUpdatePush() {
        return hasUpdatePush;
    }

    /**
     * 初始化PUSH
     *
     * @param context     Context
     * @param moduleType  模块类型
     */
    public void initPush(@NonNull Context context, @NonNull Constants.ModuleType moduleType) {
        MiPushRegistar.register(context, MI_APP_ID, MI_APP_KEY);
        MeizuRegister.register(context, MEIZU_APP_ID, MEIZU_APP_KEY);
        OppoRegister.register(context, OPPO_APP_KEY, OPPO_APP_SECRET);
        VivoRegister.register(context);

        this.pushAgent = lazyPushAgent(context);
        // If the agent is null, no click or message handlers are installed. tagRequester never
        // gets a tag manager, so tag sync never runs, and addTags/removeTags report false.
        if (this.pushAgent == null) {
            SdkLog.logError("[%s] - init umeng push:[agent null]", TAG_INIT);
            return;
        }
        registerUmengCallback(moduleType, this.pushAgent);
        // 点击通知处理方法
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                PushManager.this.openPushUrl(context, msg.custom);
            }

            @Override
            public void handleMessage(Context context, UMessage msg) {
                super.handleMessage(context, msg);
                UmengStatistic.sendEventWithFormattedValue(context, "notification_news_click", "name", msg.title);
            }
        };
        this.pushAgent.setNotificationClickHandler(notificationClickHandler);
        //设置消息处理方法
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Runs each time the SDK builds a notification, so the message is stored in
                // MessageCenter before the notification is shown.
                PushManager.this.handleNotificationMessage(context, msg.url, msg.custom, msg.title, msg.text);
                return super.getNotification(context, msg);
            }
        };
        this.pushAgent.setMessageHandler(messageHandler);
        this.tagRequester.setTagManager(this.pushAgent.getTagManager());
    }

    /**
     * 华为推送
     * @param application Application
     */
    public void initHuaweiPush(@NonNull Application application) {
        // Only registers the Huawei channel. It does not touch pushAgent or the handlers.
        HuaWeiRegister.register(application);
    }

    public boolean isFullScreenOpen() {
        return fullScreenOpen;
    }

    public boolean isOnlineUpdatePush() {
        return onlineUpdatePush;
    }

    /**
     * 通知推送SDK应用已启动
     */
    public void notifyAppStart() {
        // Does nothing until initPush has set the agent.
        if (this.pushAgent != null) {
            this.pushAgent.onAppStart();
        }
    }

    /**
     * 根据游戏列表更新友盟标签
     * @param games 游戏列表
     */
    public void updateTagsByGames(List<GameIconInfo> games) {
        // Marks tagRequester ready and may start its one-time sync if the tag manager is already
        // set.
        tagRequester.setInstalledGames(games);
    }

    @Override
    public String toString() {
        // Prints every routed URL and the agent, so log output from this contains push targets.
        return "UmengPush{" +
                "turnPagePosition=" + turnPagePosition +
                ", pushH5GameDetailUrl='" + pushH5GameDetailUrl + '\'' +
                ", pushOpenInternalBrowserUrl='" + pushOpenInternalBrowserUrl + '\'' +
                ", pushOpenExternalBrowserUrl='" + pushOpenExternalBrowserUrl + '\'' +
                ", pushCommunityUrl='" + pushCommunityUrl + '\'' +
                ", fullScreenOpenUrl=" + fullScreenOpen +
                ", pushGamePackageName='" + pushGamePackageName + '\'' +
                ", hasUpdatePush=" + hasUpdatePush +
                ", onlineUpdatePush=" + onlineUpdatePush +
                ", pushAgent=" + pushAgent +
                ", tagRequester=" + tagRequester +
                '}';
    }

    /**
     * 处理推送消息, 存储到消息中心
     *
     * @param context Context
     * @param url     url字段
     * @param custom  custom字段, url为空时按周报或JSON串来处理
     * @param title   title字段
     * @param body    body字段
     */
    public void handleNotificationMessage(@NonNull Context context, @Nullable String url, @Nullable String custom, @Nullable String title, @Nullable String body) {
        String weekReport = "";
        if (StringUtils2.startsWithNonEmpty(custom, PKG_PREFIX)) {
            return; // custom字段将作为pkg处理
        }
        // The timestamp string is the default content, and it survives only in the week-report
        // case.
        long time = System.currentTimeMillis();
        String dataBaseContent = String.valueOf(time);
        int messageType = MessageCenter.Message2.TYPE_PLAIN;
        if (TextUtils.isEmpty(url) && custom != null) {
            if (WEEK_REPORT_TYPE.equals(custom)) {
                messageType = MessageCenter.Message2.TYPE_ACCEL_REPORT;
                MessageCenter.getInstance().getStore().removeByType(MessageCenter.Message2.TYPE_ACCEL_REPORT);
            } else {
                dataBaseContent = body;
            }
            String type = "";
            try {
                // If pushType is present but targetUrl is missing, getString throws after type is
                // set. A community message is then stored with the empty weekReport as content.
                type = new JSONObject(custom).getString(PUSH_TYPE_KEY);
                weekReport = new JSONObject(custom).getString(TARGET_URL_KEY);
            } catch (JSONException ignored) {
            }
            if (StringUtils2.isEqual(type, COMMUNITY_PUSH_TYPE) || StringUtils2.isEqual(type, COMMON_JSON_PUSH_TYPE)) {
                messageType = MessageCenter.Message2.TYPE_COMMUNITY;
                dataBaseContent = weekReport;
            }
            MessageCenter.getInstance().addTypedMessage(context, messageType, title, body, dataBaseContent);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            MessageCenter.getInstance().addTypedMessage(context, MessageCenter.Message2.TYPE_PLAIN, title, body, body);
            return;
        }
        // Here url takes the slot that the other calls fill with body, and body moves to the last
        // slot.
        MessageCenter.getInstance().addTypedMessage(context, MessageCenter.Message2.TYPE_URL, title, url, body);
    }

    public void setFullScreenOpen(boolean fullScreenOpen) {
        this.fullScreenOpen = fullScreenOpen;
    }

    public void setHasUpdatePush(boolean hasUpdatePush) {
        this.hasUpdatePush = hasUpdatePush;
    }

    public void setOnlineUpdatePush(boolean onlineUpdatePush) {
        this.onlineUpdatePush = onlineUpdatePush;
    }

    public void setPushCommunityUrl(String pushCommunityUrl) {
        this.pushCommunityUrl = pushCommunityUrl;
    }

    public void setPushGamePackageName(String pushGamePackageName) {
        this.pushGamePackageName = pushGamePackageName;
    }

    /**
     * 负责处理标签逻辑:
     *      1.如果非H5下载启用状态, 则删除所有标签
     *      2.如果H5下载启用状态, 则将应用列表添加上标签, 并删除不存在应用的对应已存在的标签
     */
    public static class TagRequester {

        /**
         * Stays null until setInstalledGames runs. Each call replaces it with a new list.
         */
        private List<String> installedPackageNames;
        private boolean ready;
        private TagManager tagManager;
        /**
         * Set when a getTags request starts, and nothing in this class resets it. So each instance
         * makes at most one getTags request, and later setInstalledGames calls only replace the
         * list.
         */
        private boolean syncing;
        /**
         * A snapshot taken when the sync starts. The getTags callback reads it later on the worker
         * thread.
         */
        private boolean h5DownloadEnabled;

        @WorkerThread
        private void addInstalledTags(@NonNull List<String> existTags) {
            List<String> restTags = new ArrayList<>();
            for (String existItem : installedPackageNames) {
                if (existTags.contains(existItem)) {
                    continue;
                }
                restTags.add(existItem);
            }
            SdkLog.logDebug("[%s][%s] - addTags : %s", "DalvolinStatistic", TAG_UMENG, restTags);
            if (restTags.isEmpty()) {
                deleteUnusedTags(existTags);
                return;
            }
            String[] tags = restTags.toArray(new String[0]);
            tagManager.addTags(new TagManager.TCallBack() {
                @WorkerThread
                @Override
                public void onMessage(final boolean isSuccess, final ITagManager.Result result) {
                    SdkLog.logDebug("[%s][%s] - addTags isSuccess=%s", "DalvolinStatistic", TAG_UMENG, isSuccess);
                    deleteUnusedTags(existTags);
                }
            }, tags);
        }

        /**
         * 删除标签
         */
        private void deleteTags(@NonNull List<String> deletedTags) {
            String[] tags = deletedTags.toArray(new String[0]);
            SdkLog.logDebug("[%s][%s] - deleteTags : %s", "DalvolinStatistic", TAG_UMENG, Arrays.toString(tags));
            if (deletedTags.isEmpty()) {
                return;
            }
            tagManager.deleteTags(new TagManager.TCallBack() {
                @WorkerThread
                @Override
                public void onMessage(final boolean isSuccess, ITagManager.Result result) {
                    SdkLog.logDebug("[%s][%s] - deleteTags isSuccess=%s", "DalvolinStatistic", TAG_UMENG, isSuccess);
                }
            }, tags);
        }

        /**
         * 删除已经包名已卸载的
         * @param allTags 目前已有的所有TAG
         */
        private void deleteUnusedTags(List<String> allTags) {
            List<String> unusedTags = new ArrayList<>();
            for (String existTag : allTags) {
                if (installedPackageNames.contains(existTag)) {
                    continue;
                }
                unusedTags.add(existTag);
            }
            if (unusedTags.isEmpty()) {
                return;
            }
            deleteTags(unusedTags);
        }

        /**
         * Three guards apply. ready means the games were supplied, tagManager means initPush
         * succeeded, and syncing blocks a second request. Either setter may run first, and the
         * sync starts once the second one has run.
         */
        private void syncTags() {
            if (!ready) {
                return;
            }
            if (tagManager == null) {
                return;
            }
            if (syncing) {
                return;
            }
            this.h5DownloadEnabled = ComplianceStrategyManager.isEnableH5Download();
            SdkLog.logDebug("[%s][%s] - processTag download switch=%s", "DalvolinStatistic", TAG_UMENG, h5DownloadEnabled);
            syncing = true;
            // 拉取全部标记
            tagManager.getTags(new TagManager.TagListCallBack() {
                @WorkerThread
                @Override
                public void onMessage(final boolean isSuccess, List<String> list) {
                    SdkLog.logDebug("[%s][%s] - getTags isSuccess=%s list=%s", "DalvolinStatistic", TAG_UMENG, isSuccess, list);
                    // A failed fetch ends the sync with nothing changed, and syncing stays true.
                    if (!isSuccess) {
                        return;
                    }
                    // A null list counts as no tags. With H5 download on, every installed package
                    // is then added. With it off, nothing is deleted.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (h5DownloadEnabled) {
                        addInstalledTags(list);
                    } else {
                        deleteTags(list);
                    }
                }
            });
        }

        /**
         * Keeps the package name of each game whose hasFlagBit14() returns true. installedGames
         * must be non-null. An empty result still marks the requester ready.
         */
        public void setInstalledGames(List<GameIconInfo> installedGames) {
            this.ready = true;
            installedPackageNames = new ArrayList<>();
            for (GameIconInfo item : installedGames) {
                if (!item.hasFlagBit14()) {
                    continue;
                }
                installedPackageNames.add(item.getPackageName());
            }
            syncTags();
        }

        public void setTagManager(TagManager tagManager) {
            this.tagManager = tagManager;
            syncTags();
        }
    }

    /**
     * key echoes the tag argument passed to addTags or removeTags, so one callback can tell
     * requests apart.
     */
    public interface TagCallback {
        /**
         * result is false without any SDK call when no push agent was set. Otherwise it carries
         * the SDK's success flag.
         */
        void onResult(String key, boolean result);
    }
}
