/*
 * Stands in for the app's account server: SMS verification codes, sessions (login by SMS code or password,
 * token refresh, logout, third-party sign-in), the accel auth answer (JWTTokenResp) and users (profile,
 * nickname, avatar upload, password, phone, deregistration, real-name confirmation), in the
 * paths and reply shapes of AccountApi and the classes that read its replies (UserLoginResult, TokenRefresher,
 * ActivitySetNickName, PictureReviewApi, RealNameAuthPretreat, RealNameAuthDialog).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer.Call;
import server.State.Session;
import server.State.SmsCode;
import server.State.User;

final class AccountHandler {

    private static final Pattern USER_PATH = Pattern.compile("^users/([^/]+)(?:/(.+))?$");

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private static final long SESSION_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    private static final long NICK_NAME_INTERVAL_MS = 30L * 24 * 3600 * 1000;

    /** ActivitySetNickName.RESULT_NAME_LIMITED. */
    private static final int RESULT_NAME_LIMITED = 134;

    /** RealNameAuthDialog's "not verified" answer, and the identity status it keeps for a confirmed user. */
    private static final int RESULT_NOT_VERIFIED = 135;
    private static final int IDENTITY_CONFIRMED = 2;

    /** The code the login callbacks read as "wrong verification code". */
    private static final int RESULT_WRONG_CODE = 131;

    private AccountHandler() {
    }

    static boolean handle(Call call, String part) throws IOException {
        State state = ReplacementServer.state;
        JsonObject body = call.json();
        if (part.equals("verification_codes")) {
            issueCode(call, body);
        } else if (part.equals("sessions")) {
            createSession(call, body);
        } else if (part.startsWith("sessions/") && call.method.equals("DELETE")) {
            String id = part.substring("sessions/".length());
            Session session = state.sessions.remove(id);
            if (session == null && (session = state.sessionByToken(id)) != null) {
                state.sessions.remove(session.sessionId);
            }
            call.reply(session == null ? 404 : 200, ReplacementServer.result(session == null ? 404 : 0, null));
        } else if (part.equals("auth_tokens")) {
            authToken(call, body);
        } else if (part.startsWith("thirdpart_sessions")) {
            thirdPartSession(call, body);
        } else if (part.equals("users")) {
            register(call, body);
        } else if (part.equals("users/password")) {
            User user = state.users.get(text(body, "userId"));
            if (user == null) {
                user = state.userByPhone(text(body, "phoneNumber"));
            }
            if (user == null || !takeCode(user.phoneNumber, text(body, "verificationCode"))) {
                call.reply(400, ReplacementServer.result(RESULT_WRONG_CODE, "wrong verification code"));
                return true;
            }
            user.passwordSha1 = text(body, "passwordSha1");
            call.reply(200, ReplacementServer.result(0, null));
        } else if (part.matches("^accounts/[^/]+/game_subscribes(/[^/]+)?$")) {
            gameSubscribes(call, state.user(part.split("/")[1]), part.split("/"), body);
        } else {
            Matcher matcher = USER_PATH.matcher(part);
            if (!matcher.matches()) {
                return false;
            }
            User user = state.user(matcher.group(1));
            if (user == null) {
                call.reply(404, ReplacementServer.result(404, "no such user"));
                return true;
            }
            return handleUser(call, user, matcher.group(2) == null ? "" : matcher.group(2), body);
        }
        return true;
    }

    /** GET lists the user's reserved game uids; PUT .../{gameUid} with {"subscribe":bool} reserves or cancels. */
    private static void gameSubscribes(Call call, User user, String[] parts, JsonObject body) throws IOException {
        if (user == null) {
            call.reply(404, ReplacementServer.result(404, "no such user"));
            return;
        }
        if (parts.length == 4) {
            user.gameSubscribes.remove(parts[3]);
            if (body.has("subscribe") && body.get("subscribe").getAsBoolean()) {
                user.gameSubscribes.add(parts[3]);
            }
            call.reply(202, ReplacementServer.result(1000, null));
            return;
        }
        JsonObject result = ReplacementServer.result(1000, null);
        JsonArray uids = new JsonArray();
        user.gameSubscribes.forEach(uids::add);
        result.add("gameUids", uids);
        call.reply(200, result);
    }

    private static boolean handleUser(Call call, User user, String sub, JsonObject body) throws IOException {
        State state = ReplacementServer.state;
        switch (sub) {
            case "":
                if (call.method.equals("GET")) {
                    JsonObject result = ReplacementServer.result(0, null);
                    result.add("userInfo", userInfo(user));
                    call.reply(200, result);
                } else if (body.has("oldPasswordSha1")) {
                    changePassword(call, user, body);
                } else if (body.has("uid")) {
                    user.vendorUids.put(text(body, "vendor"), text(body, "uid"));
                    call.reply(200, ReplacementServer.result(0, null));
                } else {
                    bindPhone(call, user, body, 200);
                }
                return true;
            case "unbinding":
                user.vendorUids.remove(text(body, "vendor"));
                call.reply(200, ReplacementServer.result(0, null));
                return true;
            case "phoneNum":
                changePhone(call, user, body);
                return true;
            case "app_nick_name":
                long now = System.currentTimeMillis();
                if (user.appNickNameTime + NICK_NAME_INTERVAL_MS > now) {
                    JsonObject limited = ReplacementServer.result(RESULT_NAME_LIMITED, "nickname changed within 30 days");
                    limited.addProperty("limitDate", String.valueOf(user.appNickNameTime + NICK_NAME_INTERVAL_MS));
                    call.reply(403, limited);
                    return true;
                }
                user.appNickName = text(body, "appNickName");
                user.appNickNameTime = now;
                call.reply(200, ReplacementServer.result(0, null));
                return true;
            case "avatar":
                user.avatar = text(body, "avatar");
                call.reply(200, ReplacementServer.result(0, null));
                return true;
            case "deregistration":
                state.users.remove(user.userId);
                state.sessions.values().removeIf(session -> session.userId.equals(user.userId));
                call.reply(200, ReplacementServer.result(0, null));
                return true;
            case "upload_obj/keys":
                String fileId = user.userId + "-" + ReplacementServer.newToken() + "." + call.query("imageType");
                state.uploads.put(fileId, user.userId);
                JsonObject key = new JsonObject();
                key.addProperty("fileId", fileId);
                key.addProperty("fileUrl", ReplacementServer.baseUrl + "/upload/" + fileId);
                call.reply(200, key);
                return true;
            case "upload_obj/relations":
                JsonObject review = new JsonObject();
                review.addProperty("isApproved", uploadFile(call.query("fileName")).isFile());
                call.reply(200, review);
                return true;
            case "identity/confirmation":
                // No identity register is reachable here: a name with an ID number whose check digit
                // is right (GB 11643) counts as confirmed.
                if (text(body, "name").isEmpty() || !isIdNumber(text(body, "cardNumber"))) {
                    call.reply(400, ReplacementServer.result(RESULT_NOT_VERIFIED, "not verified"));
                    return true;
                }
                user.identityStatus = IDENTITY_CONFIRMED;
                JsonObject identity = ReplacementServer.result(0, null);
                identity.addProperty("identityStatus", user.identityStatus);
                identity.addProperty("isRealIdConfirm", true);
                call.reply(202, identity);
                return true;
            case "accel_game/permission":
                JsonObject permission = ReplacementServer.result(0, null);
                permission.addProperty("permission", user.identityStatus);
                permission.addProperty("identityStatus", user.identityStatus);
                call.reply(200, permission);
                return true;
            case "day_active":
                String today = LocalDate.now().toString();
                if (!user.activeDays.contains(today)) {
                    user.activeDays.add(today);
                }
                call.reply(200, ReplacementServer.result(0, null));
                return true;
            default:
                return false;
        }
    }

    /** The object-storage upload AccountApi.uploadImageToCos sends to the fileUrl of upload_obj/keys, and its download. */
    static boolean handleUpload(Call call, String fileId) throws IOException {
        if (!ReplacementServer.state.uploads.containsKey(fileId)) {
            return false;
        }
        File file = uploadFile(fileId);
        if (call.method.equals("GET")) {
            if (!file.isFile()) {
                return false;
            }
            call.replyBytes(200, Files.readAllBytes(file.toPath()), "image/jpeg");
        } else {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), call.body);
            call.replyBytes(200, new byte[0], "text/plain");
        }
        return true;
    }

    private static File uploadFile(String fileId) {
        return new File(new File(ReplacementServer.state.folder, "uploads"), new File(fileId).getName());
    }

    private static void issueCode(Call call, JsonObject body) throws IOException {
        String phone = text(body, "phoneNumber");
        User user = ReplacementServer.state.users.get(text(body, "userId"));
        if (phone.isEmpty() && user != null) {
            phone = user.phoneNumber;
        }
        if (phone == null || phone.isEmpty()) {
            call.reply(400, ReplacementServer.result(400, "no phone number"));
            return;
        }
        // The code is only stored in the state and written to the server log, not texted to the
        // phone as a real SMS verification service would do; a new code for the same phone
        // replaces the earlier one.
        String code = String.format("%04d", new SecureRandom().nextInt(10000));
        ReplacementServer.state.smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        ReplacementServer.log("SMS verification code for " + phone + ": " + code);
        call.reply(201, ReplacementServer.result(0, null));
    }

    /** True once for the code last issued to the phone, within its lifetime. */
    static boolean takeCode(String phone, String code) {
        SmsCode issued = phone == null ? null : ReplacementServer.state.smsCodes.get(phone);
        if (issued == null || !issued.code.equals(code) || issued.expiresAt < System.currentTimeMillis()) {
            return false;
        }
        ReplacementServer.state.smsCodes.remove(phone);
        return true;
    }

    private static void createSession(Call call, JsonObject body) throws IOException {
        State state = ReplacementServer.state;
        switch (call.query("grant_type")) {
            case "short_message": {
                String phone = text(body, "phoneNumber");
                if (!takeCode(phone, text(body, "code"))) {
                    call.reply(400, ReplacementServer.result(RESULT_WRONG_CODE, "wrong verification code"));
                    return;
                }
                User user = state.userByPhone(phone);
                call.reply(201, loginResult(user == null ? state.newUser(phone) : user));
                return;
            }
            case "password": {
                User user = state.userByPhone(text(body, "phoneNumber"));
                // PasswordLoginCallback: 202 with the login result; 401 a wrong password (403 is a frozen account).
                if (user == null || !passwordMatches(call, user, text(body, "passwordSha1"))) {
                    call.reply(401, ReplacementServer.result(401, "wrong phone number or password"));
                    return;
                }
                call.reply(202, loginResult(user));
                return;
            }
            case "refresh_token": {
                Session session = state.sessions.get(call.query("sessionId"));
                long now = System.currentTimeMillis();
                if (session == null || !session.refreshToken.equals(text(body, "refreashToken")) || session.expiresAt < now) {
                    call.reply(401, ReplacementServer.result(401, "invalid refresh token"));
                    return;
                }
                session.accessToken = ReplacementServer.newToken();
                session.refreshToken = ReplacementServer.newToken();
                session.expiresIn = (int) ((session.expiresAt - now) / 1000);
                JsonObject result = ReplacementServer.GSON.toJsonTree(session).getAsJsonObject();
                result.addProperty("resultCode", 0);
                call.reply(200, result);
                return;
            }
            default:
                call.reply(400, ReplacementServer.result(400, "grant type not served"));
        }
    }

    /**
     * The accel backend's account auth (JWTTokenResp, code 201): {userId, accessToken}. A logged-in user is
     * known by the access token of a live session; anyone else (a device) is answered as a guest. Orders are
     * never paid here, so no VIP scope has an expiry (only a test gives its own user an expiry and contract status);
     * a session token that is no longer valid gets 401.
     */
    private static void authToken(Call call, JsonObject body) throws IOException {
        State state = ReplacementServer.state;
        long now = System.currentTimeMillis();
        User user = state.users.get(text(body, "userId"));
        Session session = state.sessionByToken(text(body, "accessToken"));
        if (user != null && (session == null || !session.userId.equals(user.userId) || session.expiresAt < now)) {
            call.reply(401, ReplacementServer.result(401, "session not valid"));
            return;
        }
        JsonObject token = new JsonObject();
        // appStatus 4: a paid member whose VIP has not expired (1: anyone else)
        token.addProperty("appStatus", user != null && user.vipExpiresAt > now ? 4 : 1);
        token.addProperty("userStatus", user == null ? 6 : 1);
        String accelToken = ReplacementServer.newToken();
        if (user != null) {
            state.accelTokens.put(accelToken, user.userId);
        }
        token.addProperty("accelToken", accelToken);
        token.addProperty("currentTime", now);
        token.addProperty("firstLoginTime", user == null ? now : user.registerTime);
        token.addProperty("registerTime", user == null ? null : java.time.Instant.ofEpochMilli(user.registerTime).toString());
        token.addProperty("shortId", user == null ? null : user.userId);
        token.addProperty("accelExpiredTime", user == null || user.accelExpiredTime == null ? "" : user.accelExpiredTime);
        token.addProperty("appPurchaseTimes", user == null ? 0 : user.appPurchaseTimes);
        token.addProperty("contractStatus", user == null || user.contractStatus == 0 ? 1 : user.contractStatus);
        JsonObject scopes = new JsonObject();
        scopes.addProperty("domestic", user == null ? 0 : user.vipExpiresAt);
        scopes.addProperty("pcInternational", 0);
        scopes.addProperty("mtk", 0);
        token.add("scopes", scopes);
        call.reply(201, token);
    }

    /**
     * Third-party sign-in (AccountApi.loginThirdPart): the account bound to the vendor's uid, or a new one for
     * it; 202 with the login result. Without a uid (WeChat hands only its code) the code stands for the uid.
     */
    private static void thirdPartSession(Call call, JsonObject body) throws IOException {
        State state = ReplacementServer.state;
        String vendor = text(body, "vendor");
        String uid = text(body, "thirdPartUid").isEmpty() ? text(body, "accessToken") : text(body, "thirdPartUid");
        if (uid.isEmpty()) {
            call.reply(400, ReplacementServer.result(400, "no third-party uid"));
            return;
        }
        User user = null;
        for (User candidate : state.users.values()) {
            if (uid.equals(candidate.vendorUids.get(vendor))) {
                user = candidate;
            }
        }
        if (user == null) {
            user = state.newUser(null);
            user.vendorUids.put(vendor, uid);
            user.nickName = text(body, "nickName").isEmpty() ? user.nickName : text(body, "nickName");
        }
        call.reply(202, loginResult(user));
    }

    private static void register(Call call, JsonObject body) throws IOException {
        State state = ReplacementServer.state;
        String phone = text(body, "phoneNumber");
        if (state.userByPhone(phone) != null) {
            call.reply(409, ReplacementServer.result(409, "phone number already registered"));
            return;
        }
        if (!takeCode(phone, text(body, "verificationCode"))) {
            call.reply(400, ReplacementServer.result(RESULT_WRONG_CODE, "wrong verification code"));
            return;
        }
        User user = state.newUser(phone);
        user.passwordSha1 = text(body, "passwordSha1");
        call.reply(201, loginResult(user));
    }

    private static void bindPhone(Call call, User user, JsonObject body, int status) throws IOException {
        String phone = text(body, "phoneNumber");
        User owner = ReplacementServer.state.userByPhone(phone);
        if (owner != null && owner != user) {
            call.reply(409, ReplacementServer.result(409, "phone number bound to another user"));
            return;
        }
        if (!takeCode(phone, text(body, "verificationCode"))) {
            call.reply(400, ReplacementServer.result(RESULT_WRONG_CODE, "wrong verification code"));
            return;
        }
        user.phoneNumber = phone;
        if (!text(body, "passwordSha1").isEmpty()) {
            user.passwordSha1 = text(body, "passwordSha1");
        }
        JsonObject result = ReplacementServer.result(0, null);
        result.add("userInfo", userInfo(user));
        call.reply(status, result);
    }

    private static void changePassword(Call call, User user, JsonObject body) throws IOException {
        if (user.passwordSha1 != null && !passwordMatches(call, user, text(body, "oldPasswordSha1"))) {
            call.reply(403, ReplacementServer.result(403, "wrong password"));
            return;
        }
        user.passwordSha1 = text(body, "passwordSha1");
        call.reply(200, ReplacementServer.result(0, null));
    }

    private static void changePhone(Call call, User user, JsonObject body) throws IOException {
        String oldCode = text(body, "oldVerificationCode");
        if (!oldCode.isEmpty() && !takeCode(user.phoneNumber, oldCode)
                || oldCode.isEmpty() && user.phoneNumber != null && !passwordMatches(call, user, text(body, "passwordSha1"))) {
            call.reply(400, ReplacementServer.result(RESULT_WRONG_CODE, "wrong verification code or password"));
            return;
        }
        // FragmentChangePhone reads its result code from a 202 answer only.
        bindPhone(call, user, body, 202);
    }

    /**
     * The client sends sha1Base64(sha1Base64(password) + nonce), the nonce in one of its signed headers; the
     * stored value is sha1Base64(password). A body without nonce is compared as sha1Base64(stored).
     */
    private static boolean passwordMatches(Call call, User user, String sent) {
        if (user.passwordSha1 == null || sent.isEmpty()) {
            return false;
        }
        if (sent.equals(ReplacementServer.sha1Base64(user.passwordSha1))) {
            return true;
        }
        for (String nonce : call.headerValues()) {
            if (sent.equals(ReplacementServer.sha1Base64(user.passwordSha1 + nonce))) {
                return true;
            }
        }
        return false;
    }

    /**
     * UserLoginResult: resultCode, userInfo (DalvolinUserInfo), sessionInfo (DalvolinUserSession), tokenInfo. A user
     * has one session: a login elsewhere ends the earlier one, whose accel auth then gets 401 ("logged in on another
     * device").
     */
    private static JsonObject loginResult(User user) {
        ReplacementServer.state.sessions.values().removeIf(old -> old.userId.equals(user.userId));
        Session session = new Session();
        session.sessionId = ReplacementServer.newToken();
        session.userId = user.userId;
        session.accessToken = ReplacementServer.newToken();
        session.refreshToken = ReplacementServer.newToken();
        session.expiresAt = System.currentTimeMillis() + SESSION_LIFETIME_MS;
        session.expiresIn = (int) (SESSION_LIFETIME_MS / 1000);
        ReplacementServer.state.sessions.put(session.sessionId, session);
        JsonObject result = ReplacementServer.result(0, null);
        result.add("userInfo", userInfo(user));
        result.add("sessionInfo", ReplacementServer.GSON.toJsonTree(session));
        JsonObject tokenInfo = new JsonObject();
        tokenInfo.addProperty("currentTime", System.currentTimeMillis());
        result.add("tokenInfo", tokenInfo);
        return result;
    }

    /** DalvolinUserInfo. */
    static JsonObject userInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("phoneNumber", user.phoneNumber);
        info.addProperty("nickName", user.nickName);
        info.addProperty("totalPoints", user.totalPoints);
        // LocalUserInfo: passwordType 0 means a password is set.
        info.addProperty("passwordType", user.passwordSha1 == null ? 1 : 0);
        info.addProperty("qqUid", user.vendorUids.get("qq"));
        info.addProperty("weiXinUid", user.vendorUids.get("weixin"));
        info.addProperty("huaweiUid", user.vendorUids.get("huawei"));
        info.addProperty("appNickName", user.appNickName);
        info.addProperty("avatar", user.avatar);
        info.addProperty("identityStatus", user.identityStatus);
        return info;
    }

    /** 17 digits and the check character of the Chinese resident ID number. */
    private static boolean isIdNumber(String number) {
        if (!number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
