/*
 * Asks GameSubscribeApi for the uids of the games the user reserved, parses the JSON answer, and
 * keeps the result in a static list. Every outcome, success or each kind of failure, is posted to
 * the listener on the main thread. A 200 answer that is not a success maps to the local code
 * 10001, and other statuses pass their own code. markGameHandled later drops single uids from the
 * kept list without asking the server.
 */
package cn.valnetia.gamemaster.gametools.data;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.GameSubscribeApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The games the signed-in user reserved, as the account server last listed them.
 */
public class GameToolsDataSource {
    private static final String SUCCESS_CODE = "1000";
    /** Local code for an empty or unreadable answer. */
    private static final int CODE_BAD_RESPONSE = 10001;

    /**
     * The list is replaced whole and never changed in place. It stays empty until the first good
     * answer.
     */
    private static volatile List<String> subscribedGameUids = Collections.emptyList();

    public interface GameListListener {
        void onReservedUidsLoaded(@NonNull List<String> gameUids);

        void onReservedUidsFailed(int code);
    }

    /**
     * Asks the server again; the listener is called on the main thread.
     */
    public static void loadReservedGameUids(@NonNull GameListListener gameListListener) {
        GameSubscribeApi.requestSubscribedGames(new NetCallback(null) {
            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                List<String> uids = parse(response);
                if (uids == null) {
                    // An HTTP 200 whose body is missing, unreadable or not a success maps to
                    // 10001. Any other status is handed on as the code, for example 500 stays 500.
                    fail(gameListListener, response.code == 200 ? CODE_BAD_RESPONSE : response.code);
                    return;
                }
                // The list is stored before posting, so a listener that reads
                // getSubscribedGameUids sees the new list.
                subscribedGameUids = Collections.unmodifiableList(uids);
                MainThreadHandler.getInstance().post(() -> gameListListener.onReservedUidsLoaded(uids));
            }

            @Override
            protected void onEmptyResponse() {
                fail(gameListListener, CODE_BAD_RESPONSE);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                fail(gameListListener, errorCode);
            }

            @Override
            public void onNetworkError() {
                fail(gameListListener, CODE_BAD_RESPONSE);
            }
        });
    }

    private static void fail(GameListListener listener, int code) {
        MainThreadHandler.getInstance().post(() -> listener.onReservedUidsFailed(code));
    }

    private static List<String> parse(Response2 response) {
        if (response.code != 200 || response.body == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(new String(response.body, StandardCharsets.UTF_8));
            // optString gives "" for a missing key, so an answer without resultCode fails just
            // like a wrong code.
            if (!SUCCESS_CODE.equals(object.optString("resultCode"))) {
                return null;
            }
            JSONArray array = object.optJSONArray("gameUids");
            List<String> uids = new ArrayList<>();
            // A missing "gameUids" array gives an empty list, which still counts as success.
            for (int i = 0; array != null && i < array.length(); i++) {
                uids.add(array.getString(i));
            }
            return uids;
        } catch (JSONException e) {
            // Malformed JSON returns null and is then treated like any other bad answer.
            return null;
        }
    }

    @NonNull
    public static List<String> getSubscribedGameUids() {
        return subscribedGameUids;
    }

    /**
     * A reserved game the user has since added or downloaded no longer waits.
     */
    public static void markGameHandled(String gameUid) {
        // Copy, remove, then replace. remove drops only the first match, and an unknown uid leaves
        // the kept list as it was.
        List<String> uids = new ArrayList<>(subscribedGameUids);
        if (uids.remove(gameUid)) {
            subscribedGameUids = Collections.unmodifiableList(uids);
        }
    }
}
