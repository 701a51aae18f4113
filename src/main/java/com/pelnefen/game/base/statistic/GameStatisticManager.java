/*
 * Each public method builds one log map with base(), adds its own fields and posts it as JSON
 * through report() to the report address. base() fills the fields every log shares: the mobile
 * from LoginManager (the temporary account id before a sign-in) and the current time in
 * milliseconds. It uses a LinkedHashMap, so fields go out in the order they are put. report()
 * passes an HttpCallback that overrides nothing, so the server's answer is ignored and a failed
 * report is neither retried nor passed back.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.vallavan.lib.leto.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the mini-game statistics to the server's report address: game starts (with their step,
 * status and error text), game exits with their play time or coins, and coin events.
 */
public class GameStatisticManager {

    /**
     * Carries the source app id but no step, game version or coins; duration, status and error
     * text are sent as given.
     */
    public static void statisticGameLog(Context context, String appId, int event, int scene, String clientKey, String srcAppId,
                                        long duration, int status, String errorMsg, int packageType, int compact, String extra) {
        Map<String, Object> log = base(context, appId, event, clientKey, packageType, compact);
        log.put("scene", scene);
        log.put("src_app_id", srcAppId);
        log.put("duration", duration);
        log.put("status", status);
        log.put("err_msg", errorMsg);
        log.put("extra", extra);
        report(log);
    }

    /**
     * Carries the step, game version and coins, but no source app id.
     */
    public static void statisticGameLog(Context context, String appId, int event, int step, int scene, String clientKey,
                                        long duration, int status, String errorMsg, int packageType, String gameVersion,
                                        int compact, int coins, String extra) {
        Map<String, Object> log = base(context, appId, event, clientKey, packageType, compact);
        log.put("step", step);
        log.put("scene", scene);
        log.put("duration", duration);
        log.put("status", status);
        log.put("err_msg", errorMsg);
        log.put("game_version", gameVersion);
        log.put("coins", coins);
        log.put("extra", extra);
        report(log);
    }

    public static void statisticExitGameLog(Context context, AppConfig appConfig, long value, int compact) {
        // Exit logs use event -1 and take the app id, client key and package type from the
        // AppConfig. The caller's value goes out as "exit", whether it is play time or coins.
        Map<String, Object> log = base(context, appConfig.getAppId(), -1, appConfig.getClientKey(), appConfig.getPackageType(), compact);
        log.put("exit", value);
        report(log);
    }

    public static void statisticCoinLog(Context context, String appId, int event, String clientKey, int packageType,
                                        String gameVersion, boolean coinFloatShown, int coins, int videoCoins,
                                        int coinsMultiple, int compact, int extra) {
        Map<String, Object> log = base(context, appId, event, clientKey, packageType, compact);
        log.put("game_version", gameVersion);
        log.put("coin_float", coinFloatShown ? 1 : 0);
        log.put("coins", coins);
        log.put("video_coins", videoCoins);
        log.put("coins_multiple", coinsMultiple);
        log.put("extra", extra);
        report(log);
    }

    /**
     * Package-private so ReportTaskManager builds its logs on the same shared fields. Callers may
     * add more keys, and a key that is put again replaces the earlier value.
     */
    static Map<String, Object> base(Context context, String appId, int event, String clientKey, int packageType, int compact) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("app_id", appId);
        log.put("mobile", LoginManager.getMobile(context));
        log.put("event", event);
        log.put("client_key", clientKey);
        log.put("package_type", packageType);
        log.put("compact", compact);
        log.put("time", System.currentTimeMillis());
        return log;
    }

    static void report(Map<String, Object> log) {
        // The empty anonymous callback means nothing runs when the post finishes or fails.
        RxVolley.post(SdkApi.reportEvent(), new HttpParamsBuild(new Gson().toJson(log)).getHttpParams(), new HttpCallback() {
        });
    }
}
