package cn.valnetia.gamemaster.service;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.HttpRequestSender;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.DalvolinLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The account server's game reservations, on the same server and with the same sign-in headers as
 * {@link AccountApi}:
 * <ul>
 * <li>GET v1/accounts/{userId}/game_subscribes — {"resultCode":"1000","gameUids":[…]}</li>
 * <li>PUT v1/accounts/{userId}/game_subscribes/{gameId} with {"subscribe":true|false} — HTTP 202 and
 * {"resultCode":"1000"} when done</li>
 * <li>GET v1/accounts/{userId}/wechat_subscribe_status — resultCode "1000" when the account's WeChat
 * receives the reminders</li>
 * </ul>
 */
public class GameSubscribeApi {

    public static void requestSubscribedGames(@NonNull NetCallback callback) {
        send(callback, "game_subscribes", null);
    }

    public static void requestGameSubscribe(String gameId, @NonNull NetCallback callback) {
        updateGameSubscribe(gameId, false, callback);
    }

    /**
     * @param cancel true cancels the reservation
     */
    public static void updateGameSubscribe(String gameId, boolean cancel, @NonNull NetCallback callback) {
        String body = String.format("{\"subscribe\":%s}", !cancel);
        send(callback, "game_subscribes/" + gameId, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void requestWxSubscribeStatus(@NonNull NetCallback callback) {
        send(callback, "wechat_subscribe_status", null);
    }

    /**
     * GETs the account's path, or PUTs the body to it; without a signed-in account the callback
     * gets an error.
     */
    private static void send(@NonNull NetCallback callback, String path, byte[] body) {
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (userId == null || userId.isEmpty() || session == null) {
            callback.onError(0, "userId or session null");
            return;
        }
        try {
            URL url = AccountApi.buildVersionedUrl("v1", String.format("accounts/%s/%s", userId, path));
            if (body == null) {
                HttpRequestSender.get(AccountApi.buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                        callback, url, true);
            } else {
                HttpRequestSender.put(AccountApi.buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                        callback, url, body);
            }
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            callback.onNetworkError();
        }
    }
}
