/*
 * Static helpers for reserving a game and canceling a reservation, plus the analytics events
 * around them. onReserveButtonClick takes the current foreground activity, checks that it is alive
 * and that a user is logged in, then either calls reserveGame or opens the cancel dialog.
 * reserveGame reports the click and sends the reserve request. Its callback reads the reply: on
 * success it tells the caller, reports the result and checks the WeChat reminder status, which may
 * show the reserve-succeeded dialog. Every failure path goes through one error routine that tells
 * the caller, reports a reason code and shows a generic error toast.
 */
package cn.valnetia.gamemaster.gametools;

import android.app.Activity;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.ReserveCancelDialog;
import cn.valnetia.gamemaster.dialog.ReserveSucceedDialog;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.fragment.FragmentGameReserve;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.GameSubscribeApi;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏预约工具
 */
public class GameReserveHelper {

    /**
     * The values of the type argument to onReserveButtonClick; any other value does nothing there.
     */
    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_RESERVE = 1;

    /**
     * Posts the text through EventDispatcher with CENTER gravity instead of showing a toast
     * directly.
     */
    private static void showCenterToast(String message) {
        EventDispatcher.postMessage(message, Gravity.CENTER);
    }

    /**
     * 游戏预约 - 点击
     */
    public static void reportReserveClick(String gameName, String source) {
        // A Sensors event with the game name and the source page.
        HashMap<String, String> map = new HashMap<>();
        map.put("game_name", gameName);
        map.put("from", source);
        SensorsStatistic.trackEventWithMap("app_reserve_click", map);
    }

    /**
     * 游戏预约 - 预约下一级点击上报
     * @param entrance {@link ToolEntrance}
     * @param reserve 是否是预约游戏
     */
    public static void reportNextLevelClick(@Nullable ToolEntrance entrance, boolean reserve, String gameName) {
        // Unlike the other report methods this goes to Umeng, under one event name for both
        // reserve and cancel.
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "game_reservation");
        // A null entrance is sent as an empty name instead of being skipped.
        map.put("enter_name", entrance == null ? "" : entrance.getName());
        map.put("button_name", reserve ? "reservation" : "cancel_reservation");
        map.put("reservation_game", gameName);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "tool_center_next_level_page_click", map);
    }

    /**
     * 预约操作结果
     * @param succeed 是否成功
     * @param failedReason 失败原因
     */
    public static void reportReserveResult(String gameName, boolean succeed, String failedReason) {
        // The success flag is sent as the string "true" or "false".
        HashMap<String, String> map = new HashMap<>();
        map.put("game_name", gameName);
        map.put("is_succeed", String.valueOf(succeed));
        // failReason is added only on failure. Example: HTTP 500 gives failReason "500", a bad
        // JSON body "10000" and an empty response "10001".
        if (!succeed) {
            map.put("failReason", failedReason);
        }
        SensorsStatistic.trackEventWithMap("app_reserve_result", map);
    }

    /**
     * 微信绑定提醒结果
     * @param succeed 是否绑定成功
     */
    public static void reportWechatBindingResult(String gameName, boolean succeed) {
        // Called only from the WeChat status check that follows a successful reservation.
        HashMap<String, String> map = new HashMap<>();
        map.put("game_name", gameName);
        map.put("is_succeed", String.valueOf(succeed));
        SensorsStatistic.trackEventWithMap("app_reserve_wechat_binding_result", map);
    }

    /**
     * 开始预约游戏
     */
    public static void reserveGame(Activity activity, @Nullable ToolEntrance entrance, String gameId, String gameName, String source, @NonNull FragmentGameReserve.ReserveCallback callback) {
        // The activity is checked here as well as in onReserveButtonClick, so direct callers get
        // the same guards.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // When not logged in, login starts with the source and no reservation is made; the
        // caller's callback is never called.
        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.loginWithAccount(activity, source);
            return;
        }
        // 上报 - 埋点
        reportNextLevelClick(entrance, true, gameName);
        // SensorsStatistic上报点击埋点
        reportReserveClick(gameName, source);
        // 网络请求预约游戏
        GameSubscribeApi.requestGameSubscribe(gameId, new NetCallback(activity) {

            // The resultCode the server returns when the reservation is accepted.
            private static final String SUCCESS_CODE = "1000";

            // An empty response is treated as a failure with code 10001.
            @Override
            protected void onEmptyResponse() {
                // Goes through the shared error path, so the callback, the report and the toast
                // all run.
                showReserveError(String.valueOf(10001));
            }

            // Success here means only that a response arrived; the HTTP code and body are checked
            // next.
            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                int httpCode = response.code;
                // Only HTTP 202 is read as a reply. Any other code, 200 included, is reported as a
                // failure carrying that code.
                if (httpCode == 202) {
                    try {
                        // The body bytes are decoded with the platform default charset.
                        JSONObject resultObject = new JSONObject(new String(response.body));
                        // getString throws JSONException when the key is missing, which leads to
                        // the parse-error path.
                        String resultCode = resultObject.getString("resultCode");
                        // Example: {"resultCode":"1000"} succeeds; {"resultCode":"2001"} fails
                        // with reason "2001".
                        if (SUCCESS_CODE.equals(resultCode)) {
                            // The callback runs before reporting and the WeChat check, so the UI
                            // updates first.
                            callback.onReserved();
                            // 上报 - SensorsStatistic
                            reportReserveResult(gameName, true, "");
                            // 请求微信绑定
                            subscribeWxRemind(activity, gameName);
                        } else {
                            // The server's own resultCode becomes the failure reason.
                            showReserveError(resultCode);
                        }
                    } catch (JSONException e) { // 解析错误
                        // Code 10000 marks a body that could not be parsed.
                        showReserveError(String.valueOf(10000));
                    }
                } else { // 其他
                    // Example: a 404 reply is reported with reason "404".
                    showReserveError(String.valueOf(httpCode));
                }
            }

            // Shared by every failure path: the callback, the report and the same generic toast,
            // whatever the error code.
            private void showReserveError(String err) {
                callback.onReserveFailed();
                // 上报 - SensorsStatistic
                reportReserveResult(gameName, false, err);
                // The message is not tied to the error code.
                ToastUtil.showStringResToast(R.string.server_response_error_message);
            }
        });
    }

    /**
     * 请求微信绑定提醒
     */
    static void subscribeWxRemind(Activity activity, String gameName) {
        // Package-private entry point that only forwards to requestWxSubscribe.
        requestWxSubscribe(activity, gameName);
    }

    /**
     * Asks the server whether WeChat reminders are set up, after a reservation has succeeded.
     */
    private static void requestWxSubscribe(Activity activity, String gameName) {
        // The callback is bound to the activity it receives, the same one that may show the
        // dialog.
        GameSubscribeApi.requestWxSubscribeStatus(new NetCallback(activity){

            // The resultCode meaning the WeChat reminder is already set up.
            private static final String SUCCESS_CODE = "1000";

            // An empty response is only logged; nothing is reported and no dialog is shown.
            @Override
            public void onEmptyResponse() {
                DalvolinLog.debug("DalvolinNet", "requestWxSubscribe onFailure");
            }

            // Null body, parse error and resultCode each lead to a different outcome.
            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                // A null body returns after logging, without a binding report.
                if (response.body == null) {
                    DalvolinLog.debug("DalvolinNet", "requestWxSubscribe response body null");
                    return;
                }
                try {
                    // Decodes the body with the default charset, as in reserveGame.
                    JSONObject resultObject = new JSONObject(new String(response.body));
                    String resultCode = resultObject.getString("resultCode");
                    // Any code other than 1000 means the reminder is not set up; the dialog below
                    // is shown only when the stored time has passed.
                    if (!SUCCESS_CODE.equals(resultCode)) {
                        // The stored time and the current time are subtracted directly, so both
                        // must be in the same unit.
                        long remindTime = AppSettings.getInstance().getSubscribeTime();
                        // A positive difference means the stored time is already in the past.
                        long diff = TimeUtils.currentTime() - remindTime;
                        // If the stored time is now or later, the dialog is skipped but the failed
                        // binding is still reported.
                        if (diff > 0) {
                            ReserveSucceedDialog.show(activity, gameName);
                        }
                        // 上报 - 微信绑定结果
                        reportWechatBindingResult(gameName, false);
                    } else {
                        // 上报 - 微信绑定结果
                        reportWechatBindingResult(gameName, true);
                    }
                } catch (JSONException e) {
                    // 上报 - 微信绑定结果
                    reportWechatBindingResult(gameName, false);
                }
            }
        });
    }

    /**
     * 点击预约按钮，即可预约或者取消预约
     * @param entrance 入口
     * @param gameId 游戏id
     * @param gameName 游戏名称
     * @param type 1-预约 | 0-取消
     */
    @UiThread
    public static void onReserveButtonClick(@Nullable ToolEntrance entrance, String gameId, String gameName, int type, String source) {
        // 当前显示的Activity
        Activity activity = ActivityBase.getCurrentActivity();
        // Uses ActivityBase's current activity, not a passed-in one, so the dialog or login opens
        // on whatever screen is in front.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // This login check stops the cancel path too, which has no other login check.
        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.loginWithAccount(activity, source);
            return;
        }
        // Type 1 reserves, 0 cancels; other values fall through without effect.
        if (type == TYPE_RESERVE) { // 预约
            // The callback only posts the game id through EventDispatcher, with a gravity that
            // depends on the outcome.
            reserveGame(activity, entrance, gameId, gameName, source, new FragmentGameReserve.ReserveCallback() {
                @Override
                public void onReserved() {
                    // Success is posted with CENTER_VERTICAL, failure with CENTER, and the cancel
                    // confirmation through showCenterToast, also with CENTER.
                    EventDispatcher.postMessage(gameId, Gravity.CENTER_VERTICAL);
                }

                @Override
                public void onReserveFailed() { // 预约失败
                    // Called from showReserveError for every failure code.
                    EventDispatcher.postMessage(gameId, Gravity.CENTER);
                }
            });
        } else if (type == TYPE_CANCEL) { // 取消预约
            // 上报 - 埋点
            reportNextLevelClick(entrance, false, gameName);
            // 跳转 - 开始取消预约操作
            ReserveCancelDialog.show(activity, gameId, gameName, () -> showCenterToast(gameId));
        }
    }
}
