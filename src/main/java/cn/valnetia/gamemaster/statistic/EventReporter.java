/*
 * Builds property maps for ad, download, login and task events and passes them to
 * SensorsStatistic. Ad reports use the WhenReady variants, which queue until the SDK has started;
 * download and task reports are tracked immediately. It also remembers the "from" value of the
 * latest accel-click event. SensorsStatistic's internal track step calls recordFromPage after
 * every event, which updates lastFromPage, and getFromPage and reportTaskReceiveFail read that
 * value back. The region and accel-type helpers turn an AccelGameInfo into the string labels used
 * as property values.
 */
package cn.valnetia.gamemaster.statistic;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;

import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Marker annotation with no members, placed on the from parameter of reportDownloadEvent; it
     * performs no checks of its own.
     */
    @interface PageSource {
    }

    public @interface ReportTag {
    }

    /**
     * PAGE_HOME and PAGE_SOURCE_HOMEPAGE both hold "homepage", so either constant produces the
     * same reported value.
     */
    public static final String PAGE_HOME = "homepage";

    public static final String PAGE_GAME = "gamepage";

    public static final String PAGE_ACCEL_DETAIL = "acceldetail";

    public static final String PAGE_GAME_DETAIL = "gamedetail";

    public static final String PAGE_GAME_DETAIL_SPACE = "gamedetail_space";

    public static final String PAGE_TRANSLATE_LIST = "translate_list_page";

    public static final String PAGE_REGISTER_LIST = "register_list_page";

    public static final String PAGE_INSTALL_COMPLETE = "install_complete_page";

    public static final String PAGE_NATIVE = "native_pages";

    public static final String PAGE_EXTERNAL_LINK_COURSE = "external_link_course";

    public static final String PAGE_HOME_SPACE = "home_page_space";

    public static final String PAGE_GAME_LIST_SPACE = "game_list_space";

    public static final String PAGE_SOURCE_HOMEPAGE = "homepage";

    public static final String PAGE_SOURCE_GAMEDETAIL = "gamedetail";

    public static final String PAGE_SOURCE_TRANSLATE_GAME_LIST = "translateGameList";

    /**
     * Also matched first in resolveLoginSource, where it is passed through unchanged as the login
     * source page.
     */
    public static final String PAGE_SOURCE_MINE = "mine_self_center";

    /**
     * These three SOURCE_ values, plus PAGE_SOURCE_MINE, are the only results resolveLoginSource
     * can return.
     */
    public static final String SOURCE_FIRST_ACTIVATE = "first_activate";

    public static final String SOURCE_ACCEL_CLICK = "accel_click";

    public static final String SOURCE_ELSE = "else";

    /**
     * Returns the from value of the most recent accel-click event tracked in this process, or null
     * if none has been tracked or the last one had no readable from.
     */
    @Nullable
    public static String getFromPage() {
        return lastFromPage;
    }

    /**
     * Written only by recordFromPage and static, so the value survives across screens for the life
     * of the process.
     */
    @Nullable
    private static String lastFromPage;

    /**
     * The checks run in a fixed order and the first match wins. For example, a foreign game that
     * is both free-time-limited and VIP-limited reports "overseas-free". A null game, or a foreign
     * game matching none of the flags, yields "".
     */
    @NonNull
    public static String getGameRegionType(@Nullable AccelGameInfo game) {
        if (game == null) {
            return "";
        }
        if (!game.isForeign()) {
            return "domestic";
        }
        if (game.isFreeTimeLimit()) {
            return "overseas-free";
        }
        if (game.isVipLimit()) {
            return "overseas-vip";
        }
        if (game.isForeignGameAccelVideo()) {
            return "overseas-ads";
        }
        return "";
    }

    @NonNull
    public static String getGameAccelType(@Nullable AccelGameInfo game) {
        // Delegates entirely to AccelLocationCache, including handling of a null game.
        return AccelLocationCache.getGameLocationName(game);
    }

    /**
     * Maps the pending account tag from LoginNavigator into a login source bucket. Any unlisted
     * tag, including null, falls through to SOURCE_ELSE, because equals is always called on the
     * constant or literal side.
     */
    private static String resolveLoginSource() {
        String source = LoginNavigator.getPendingAccount();
        if (PAGE_SOURCE_MINE.equals(source)) {
            return PAGE_SOURCE_MINE;
        }
        if ("home_auto".equals(source)) {
            return SOURCE_FIRST_ACTIVATE;
        }
        if ("home_boost_abroad".equals(source)
                || "home_boost_nation".equals(source)
                || "list_boost".equals(source)
                || "list_boost_abroad".equals(source)
                || "list_boost_nation".equals(source)
                || "detail_boost_abroad".equals(source)
                || "detail_boost_nation".equals(source)
                || "detail_space_boost_abroad".equals(source)
                || "detail_space_boost_nation".equals(source)
                || "link_accel".equals(source)) {
            return SOURCE_ACCEL_CLICK;
        }
        return SOURCE_ELSE;
    }

    /**
     * 广告展示详情
     */
    public static void reportAdShowDetail(@NonNull String adAggregation,
                                          @NonNull String adUnion,
                                          @NonNull String adType,
                                          @Nullable String pageName,
                                          int adDisplayDuration) {
        // Buckets the duration in seconds: 5 becomes "5s", 8 to 15 becomes "8-15s", and 16 or more
        // becomes the fixed over-15 label.
        String duration;
        if (adDisplayDuration <= 7) {
            duration = String.format("%ds", adDisplayDuration);
        } else if (adDisplayDuration <= 15) {
            duration = "8-15s";
        } else {
            duration = "15s以上";
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ad_aggregation", adAggregation);
        map.put("ad_union", adUnion);
        map.put("ad_type", adType);
        // show_page_name is left out for both null and empty names, so the key is absent rather
        // than blank.
        if (!StringUtils2.isEmpty(pageName)) {
            map.put("show_page_name", pageName);
        }
        map.put("ad_display_duration", duration);
        SensorsStatistic.trackEventWithMapWhenReady(StatisticEventName.EVENT_APP_AD_SHOW_DETAIL, map);
    }

    /**
     * 广告展示前返回事件
     */
    public static void reportAdStateBeforeShow(String adAggregation, String state) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_aggregation", adAggregation);
        map.put("state", state);
        SensorsStatistic.trackEventWithMapWhenReady(StatisticEventName.EVENT_APP_AD_STATE_BEFORE_SHOW, map);
    }

    /**
     * 下载相关事件
     */
    public static void reportDownloadEvent(String event,
                                           @Nullable DisplayGame game,
                                           @Nullable @PageSource String from,
                                           boolean isSucceed,
                                           String failedReason) {
        // A null game drops the event silently, with nothing tracked.
        if (game == null) {
            return;
        }
        String gameName = game.getGameName();
        Map<String, Object> map = new HashMap<>();
        map.put("game_name", gameName);
        // The format is derived by substring, so order matters. "x.apks" and "x.xapk" both also
        // contain ".apk", so those two must be tested before the plain ".apk" case. An empty or
        // unmatched name sends "".
        String format = "";
        String apkFileName = game.getDownloadApkFileName();
        if (!TextUtils.isEmpty(apkFileName)) {
            if (apkFileName.contains(".apks")) {
                format = "apks";
            } else if (apkFileName.contains(".xapk")) {
                format = "xapk";
            } else if (apkFileName.contains(".apk")) {
                format = "apk";
            }
        }
        map.put("format", format);
        // This is a switch on a String, so event must be non-null. Event names not listed here
        // skip the switch and are sent with only game_name and format.
        switch (event) {
            // Click events read the pre-download statuses DOWNLOAD and UPDATE, while the start
            // case below reads the in-progress statuses DOWNLOADING and UPDATING. Any other status
            // sends an empty action.
            case StatisticEventName.EVENT_APP_DOWNLOAD_CLICK:
                String act = "";
                if (game.getGameStatus() != null) {
                    if (GameInfo.GameStatus.DOWNLOAD.equals(game.getGameStatus())) {
                        act = "download";
                    } else if (GameInfo.GameStatus.UPDATE.equals(game.getGameStatus())) {
                        act = "update";
                    }
                }
                map.put("action", act);
                map.put("from", from);
                break;

            case StatisticEventName.EVENT_APP_DOWNLOAD_START:
                map.put("from", from);
                String action = "";
                if (game.getGameStatus() != null) {
                    if (GameInfo.GameStatus.DOWNLOADING.equals(game.getGameStatus())) {
                        action = "download";
                    } else if (GameInfo.GameStatus.UPDATING.equals(game.getGameStatus())) {
                        action = "update";
                    }
                }
                map.put("action", action);
                break;

            // The install result carries success and failure reason but no from value.
            case StatisticEventName.EVENT_APP_DOWNLOAD_INSTALL_RESULT:
                map.put("is_succeed", isSucceed);
                map.put("failed_reason", failedReason);
                break;
        }
        // Unlike the ad reports, this goes straight through trackEventWithMap, bypassing the
        // readiness queue.
        SensorsStatistic.trackEventWithMap(event, map);
    }

    /**
     * 广告请求事件
     */
    public static void reportAdRequest(@NonNull String adAggregation, String adType, @Nullable String originPageName) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_aggregation", adAggregation);
        map.put("ad_type", adType);
        // page_name is skipped only for null; an empty string is still sent, unlike
        // reportAdShowDetail, which also skips empty names.
        if (null != originPageName) {
            map.put("page_name", originPageName);
        }
        SensorsStatistic.trackEventWithMapWhenReady(StatisticEventName.EVENT_APP_AD_REQUEST, map);
    }

    /**
     * 广告事件
     */
    public static void reportAdResult(@NonNull String adAggregation, String adType, boolean isSuccess, String originPageName) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_aggregation", adAggregation);
        map.put("ad_type", adType);
        if (null != originPageName) {
            map.put("page_name", originPageName);
        }
        // The result is sent as the strings "yes" and "no", not as a boolean.
        map.put("ad_download_result", isSuccess ? "yes" : "no");
        SensorsStatistic.trackEventWithMapWhenReady(StatisticEventName.EVENT_APP_AD_RESULT, map);
    }

    public static void reportLoginSuccess(String logOnFrom, String logOnResult) {
        // 过滤autologin
        if ("autologin".equals(logOnFrom)) {
            return;
        }
        // The login source is resolved at report time from LoginNavigator's pending account, so it
        // reflects whatever tag is pending when the success is reported.
        SensorsStatistic.trackEventWithParams(
                StatisticEventName.EVENT_PAGE_LOGIN_IN_SUCCESS,
                "log_on_from", logOnFrom,
                "log_on_result", logOnResult,
                "login_source_page", resolveLoginSource());
    }

    public static void reportAdShow(@NonNull String adAggregation, String adType, String adUnion, String originPageName) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_aggregation", adAggregation);
        map.put("ad_type", adType);
        map.put("ad_union", adUnion);
        if (null != originPageName) {
            map.put("page_name", originPageName);
        }
        SensorsStatistic.trackEventWithMapWhenReady(StatisticEventName.EVENT_APP_AD_SHOW, map);
    }

    public static void reportTaskReceiveFail(String failMessage) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_name", "overseas_game_acceleration_motivational_video_task");
        // Uses the from value captured from the last accel-click event, which may be null if no
        // accel click has been tracked.
        map.put("from", lastFromPage);
        map.put("fail_reason", failMessage);
        SensorsStatistic.trackEventWithMap(StatisticEventName.EVENT_APP_TASK_COMPLETE_RECEIVE_FAIL, map);
    }

    /**
     * Called by SensorsStatistic.trackEventInternal after every tracked event, but only
     * accel-click events with non-null properties change state. A null or empty event name, or
     * null properties, returns early.
     */
    public static void recordFromPage(String event, @Nullable JSONObject properties) {
        if (TextUtils.isEmpty(event) || properties == null) {
            return;
        }
        if (StatisticEventName.EVENT_APP_ACCEL_CLICK.equals(event)) {
            // Cleared first so that an accel click without a from value, or with an unreadable
            // one, replaces the previous value instead of leaving it in place.
            lastFromPage = null;
            if (properties.has("from")) {
                try {
                    lastFromPage = properties.getString("from");
                } catch (JSONException ignore) {
                }
            }
        }
    }
}
