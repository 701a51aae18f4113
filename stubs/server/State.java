/*
 * Stands in for the app's servers: the replacement server's state (accounts, sessions, orders, user records),
 * kept in memory and written to state.json in the folder given at start. Issued SMS codes stay in memory only.
 */
package server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    static final class User {
        String userId;
        String phoneNumber;
        /** sha1Base64(password), as AccountApi sends it when a password is set. */
        String passwordSha1;
        String nickName;
        String appNickName;
        long appNickNameTime;
        String avatar;
        int identityStatus;
        /** When the account was created (ms), for the auth answer's register and first-login times. */
        long registerTime;
        int totalPoints;
        int growth;
        /** Domestic VIP expiry (ms) in the auth answer's scopes; 0: never paid. Only a test sets it, for its own run. */
        long vipExpiresAt;
        /**
         * The accel backend's answer for this user, as a test's state file sets it: expiry ("yyyy-MM-dd HH:mm:ss"),
         * auto-renew contract status (3 active) and the times the user bought.
         */
        String accelExpiredTime;
        int contractStatus;
        int appPurchaseTimes;
        Map<String, String> vendorUids = new HashMap<>();
        Map<String, Integer> taskTimes = new HashMap<>();
        List<JsonObject> pointsHistory = new ArrayList<>();
        List<JsonObject> couponHistory = new ArrayList<>();
        List<JsonObject> growthHistory = new ArrayList<>();
        List<JsonObject> discountCards = new ArrayList<>();
        List<String> activeDays = new ArrayList<>();
        /** The game uids the user reserved (GameSubscribeApi). */
        List<String> gameSubscribes = new ArrayList<>();
    }

    static final class Session {
        String sessionId;
        String userId;
        String accessToken;
        String refreshToken;
        /** Seconds left of the session, which lasts SESSION_LIFETIME_MS from login; refreshing rotates the tokens only. */
        int expiresIn;
        long expiresAt;
    }

    static final class SmsCode {
        final String code;
        final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    int nextUserId = 10001;
    Map<String, User> users = new LinkedHashMap<>();
    Map<String, Session> sessions = new LinkedHashMap<>();
    Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Accel tokens issued by auth_tokens, to their user: the pay server's "Authorization: Bearer <accelToken>". */
    Map<String, String> accelTokens = new LinkedHashMap<>();
    Map<String, String> uploads = new LinkedHashMap<>();
    /** Mini-game coins by the account's mobile: coins, today_coins and the day (yyyymmdd) they count. */
    Map<String, JsonObject> mgcCoins = new LinkedHashMap<>();
    /** Mini-game reward-task states by the account's mobile: game id, then task id, to the task's state. */
    Map<String, JsonObject> mgcTasks = new LinkedHashMap<>();
    /** The app events AppEventReporter posted (/v3/report/client/app/app_event), as sent. */
    List<JsonObject> appEvents = new ArrayList<>();

    transient Map<String, SmsCode> smsCodes;
    transient File folder;

    static State load(File folder) throws IOException {
        File file = new File(folder, "state.json");
        State state = file.isFile()
                ? ReplacementServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class)
                : new State();
        state.smsCodes = new HashMap<>();
        state.folder = folder;
        folder.mkdirs();
        return state;
    }

    void save() throws IOException {
        Files.write(new File(folder, "state.json").toPath(), ReplacementServer.GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
    }

    User userByPhone(String phoneNumber) {
        for (User user : users.values()) {
            if (phoneNumber != null && phoneNumber.equals(user.phoneNumber)) {
                return user;
            }
        }
        return null;
    }

    User newUser(String phoneNumber) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.phoneNumber = phoneNumber;
        user.nickName = "user" + user.userId;
        user.registerTime = System.currentTimeMillis();
        users.put(user.userId, user);
        return user;
    }

    Session sessionByToken(String accessToken) {
        for (Session session : sessions.values()) {
            if (session.accessToken.equals(accessToken)) {
                return session;
            }
        }
        return null;
    }

    /** The user a request's path names, by user id, or by a session's access token as UserInfoFetcher sends it. */
    User user(String idOrToken) {
        User user = users.get(idOrToken);
        if (user == null) {
            Session session = sessionByToken(idOrToken);
            user = session == null ? null : users.get(session.userId);
        }
        return user;
    }

    /** The user whose access token is in one of the request's headers. */
    User userByHeaders(ReplacementServer.Call call) {
        for (String value : call.headerValues()) {
            Session session = sessionByToken(value);
            if (session != null) {
                return users.get(session.userId);
            }
            if (accelTokens.containsKey(value)) {
                return users.get(accelTokens.get(value));
            }
        }
        return null;
    }

    void addPoints(User user, int points, String changeInfo) {
        user.totalPoints += points;
        JsonObject record = new JsonObject();
        record.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        record.addProperty("changeInfo", changeInfo);
        record.addProperty("points", points);
        user.pointsHistory.add(0, record);
    }
}
