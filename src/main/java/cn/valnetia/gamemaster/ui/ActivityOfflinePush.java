/*
 * Handles a tap on an offline push notification delivered through UmengNotifyClickActivity.
 * onMessage lets the superclass run first. It then reads the "body" extra as lenient JSON and
 * passes the nested "body" object to parseMessageBody. That method collects the title, text,
 * after_open, url, activity and custom strings, reports the click, and routes on after_open: the
 * app itself, a named in-app page, a web URL, or PushManager's custom handler. Both methods close
 * the screen in their finally blocks. startOfflinePushTarget is static and works from any Context;
 * it opens ActivityStart and passes the target name in an extra.
 */
package cn.valnetia.gamemaster.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.event.PushManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.AppLauncher;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.net.NetworkMonitor;
import com.umeng.message.UmengNotifyClickActivity;

import java.io.IOException;
import java.io.StringReader;

import dalvolin.logging.SdkLog;

/**
 * 离线推送的对应的Activity（点击通知时被调用）
 * * 继承于{@link UmengNotifyClickActivity}
 * * 覆盖onMessage用于处理通知内容
 */
public class ActivityOfflinePush extends UmengNotifyClickActivity {
    /**
     * Both tags are used only by the debug line at the end of onMessage.
     */
    private final static String logTag = "Dalvolin";
    private final static String className = "ActivityOfflinePush";
    /**
     * Extra name under which startOfflinePushTarget passes the target page string to
     * ActivityStart; it is public, so any class can read the extra with the same key.
     */
    public final static String offlinePushActivityExtra = "offline_push_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 由native层实现
        super.onCreate(savedInstanceState);
    }

    /**
     * 处理通知信息
     *
     * @param msg 推送来的通知具体内容
     */
    @Override
    public void onMessage(Intent msg) {
        // 友盟自己的逻辑
        super.onMessage(msg);

        // A missing extra gives null here, and new StringReader(null) throws a
        // NullPointerException, which the catch below turns into a silent return.
        String notificationBody = msg.getStringExtra("body");
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(notificationBody));
            // Lenient mode lets the reader accept JSON that is not strictly well formed, such as
            // unquoted names or single-quoted strings.
            reader.setLenient(true);
            reader.beginObject();
            while (reader.hasNext()) {
                // Only a top-level member named "body" is parsed, and parseMessageBody consumes
                // its whole object value, so continue moves on without a further skipValue.
                if (bodyKey.equals(reader.nextName())) {
                    parseMessageBody(reader);
                    continue;
                }
                reader.skipValue();
            }
            reader.endObject();
        } catch (RuntimeException | IOException ignored) {
            // The return still runs the finally block, so the screen closes, but the debug log
            // below is skipped for a body that fails to parse at this level.
            return;
        } finally {
            CommonUtils.closeQuietly(reader);
            // Every path ends this screen, a body that is not JSON (or has no "body" member) too.
            finish();
        }
        // Reached even when the inner object was bad, because parseMessageBody catches its own
        // RuntimeException and IOException.
        SdkLog.logDebug("[%s][%s] - %s", logTag, className, notificationBody);
    }

    private void parseMessageBody(JsonReader reader) {
        // Each field stays null when its key is absent. For example, a body with no after_open
        // matches no branch below, so only the statistics and PushManager calls run before finally
        // closes the screen.
        String title = null;
        String text = null;
        String afterOpen = null;
        String url = null;
        String activity = null;
        String custom = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // Values must be JSON strings or numbers; a JSON null, object or array under a
                // known key makes nextString throw, which skips all statistics and routing.
                String n = reader.nextName();
                if (titleKey.equals(n)) {
                    title = reader.nextString();
                } else if (textKey.equals(n)) {
                    text = reader.nextString();
                } else if (afterOpenKey.equals(n)) {
                    afterOpen = reader.nextString();
                } else if (urlKey.equals(n)) {
                    url = reader.nextString();
                } else if (activityKey.equals(n)) {
                    activity = reader.nextString();
                } else if (customKey.equals(n)) {
                    custom = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // 友盟自己的统计
            UmengStatistic.sendEventWithFormattedValue(getApplicationContext(), "notification_news_click", "name", title);

            // 统计通知的点击
            PushManager.getInstance().handleNotificationMessage(this, url, custom, title, text);
            // 通知跳转的界面
            if (goAppKey.equals(afterOpen)) {
                // 跳转到加速app首页
                AppLauncher.launchApp(this, getPackageName());
                finish();
            } else if (goActivityKey.equals(afterOpen)) {
                // 跳转到加速app指定页面
                if (!TextUtils.isEmpty(activity)) {
                    // startOfflinePushTarget repeats the empty check, so this guard only decides
                    // whether finish runs here; with an empty activity the screen still closes
                    // through finally.
                    startOfflinePushTarget(this, activity);
                    finish();
                }
            } else if (goUrlKey.equals(afterOpen)) {
                // 跳转到加速app指定网页
                if (!TextUtils.isEmpty(url)) {
                    // An empty url opens nothing but still reaches the close logic below.
                    UiUtils.openUrl(this, url);
                }
                // When the app has not been initialised, AppMain.exitApp is called instead of only
                // finishing this screen.
                if (AppInitializer.INSTANCE.getInitState() == AppInitializer.InitState.NOT_INIT) {
                    AppMain.exitApp();
                } else {
                    finish();
                }
            } else if (goCustomKey.equals(afterOpen)) {
                // 跳转到自定义页面
                PushManager.getInstance().openPushUrl(this, custom);
            }
        } catch (RuntimeException | IOException ignored) {
        } finally {
            // Runs after every branch, including go_custom and an unmatched after_open, and after
            // a parse failure.
            finish();
        }
    }

    /**
     * 跳转到离线推送的目标页面
     *
     * @param context  上下文对象
     * @param activity ActivityOfflinePush页面需要跳转的目标页面
     */
    public static void startOfflinePushTarget(@NonNull Context context, String activity) {
        // A null or empty activity launches nothing, and NetworkMonitor is not initialised either.
        if (TextUtils.isEmpty(activity)) {
            return;
        }

        NetworkMonitor.getInstance().init(context);

        Intent it = new Intent();
        // The target is named by its class string, not a class literal; ActivityStart receives the
        // requested page only through the offlinePushActivityExtra extra.
        ComponentName name = new ComponentName(context.getPackageName(), "cn.valnetia.gamemaster.ui.ActivityStart");
        it.setComponent(name);
        it.putExtra(offlinePushActivityExtra, activity);
        // NEW_TASK lets a non-Activity context, such as the application context, start the screen;
        // Android requires it in that case.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * 定义通知消息中每个键值对的key
     * * 定义body,ticker,title,text,after_open,url,activity,custom的key
     * * 定义go_app,go_url,go_activity,go_custom的key
     */
    private static final String
            bodyKey = "body",
            tickerKey = "ticker",
            titleKey = "title",
            textKey = "text",
            afterOpenKey = "after_open",
            urlKey = "url",
            activityKey = "activity",
            customKey = "custom",
            goAppKey = "go_app",
            goUrlKey = "go_url",
            goActivityKey = "go_activity",
            goCustomKey = "go_custom"
            ;
}
