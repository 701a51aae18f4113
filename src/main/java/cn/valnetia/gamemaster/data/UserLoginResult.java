/*
 * Parses a login response body into a result code, optional user, session and token objects,
 * points gained, login status, a reactivation flag and error text. Parsing happens once in the
 * constructor, and the getters only read the fields afterwards. RESULT_SUCCESS is the resultCode
 * of success, and the RESULT_CODE constants name other codes the server can return.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DalvolinTokenInfo;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;

import com.dalvolin.common.DalvolinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的结果
 */
public class UserLoginResult {
    /**
     *  提示码结果
     */
    public static final int RESULT_SUCCESS = 0x0;

    public static final int RESULT_CODE_134 = 134;

    public static final int RESULT_CODE_127 = 127;

    public static final int RESULT_CODE_133 = 133;

    public static final int RESULT_CODE_138 = 138;

    /**
     * 成功与否及其他失败原因
     */
    private int resultCode = -1;

    /**
     * ErrorCode对应的错误提示
     */
    private String errorInfo;

    /**
     * 此用户的信息
     */
    private DalvolinUserInfo userInfo;

    /**
     * 此用户的会话信息
     */
    private DalvolinUserSession sessionInfo;

    /**
     * 此用户的令牌信息
     */
    private DalvolinTokenInfo tokenInfo;

    /**
     * 登录成功增加的积分数
     */
    private int gotPoints = 0;

    private int loginStatus;

    private boolean reactivation;

    /**
     * 解析JSON信息
     *
     * @param JsonInfo  json信息
     */
    public UserLoginResult(byte[] JsonInfo) {
        // Null input leaves every field at its default. resultCode stays -1, which is not
        // RESULT_SUCCESS, and userInfo, sessionInfo and tokenInfo stay null.
        if (null == JsonInfo) {
            return;
        }

        // resultCode is read first, so a body without it throws at once. resultCode then stays at
        // -1 and every other field stays unset.
        try {
            // The bytes are decoded with the platform default charset. Any JSONException is logged
            // and stops parsing, and whatever was already set is kept.
            final JSONObject jsonObject = new JSONObject(new String(JsonInfo));

            // 返回码
            resultCode = jsonObject.getInt("resultCode");

            // 用户信息
            if (jsonObject.has("userInfo")
                    && (jsonObject.get("userInfo") instanceof JSONObject)) {
                // Each nested object is taken only when its key is present and its value is really
                // a JSON object. A JSON null or a string there leaves the field null instead of
                // throwing.
                userInfo = DalvolinUserInfo
                        .deserialize(jsonObject.getJSONObject("userInfo").toString());
            }

            // 会话信息
            if (jsonObject.has("sessionInfo")
                    && (jsonObject.get("sessionInfo") instanceof JSONObject)) {
                sessionInfo = DalvolinUserSession.deSerialer(
                        jsonObject.getJSONObject("sessionInfo").toString());
            }

            // 令牌信息
            if (jsonObject.has("tokenInfo")
                    && (jsonObject.get("tokenInfo") instanceof JSONObject)) {
                tokenInfo = DalvolinTokenInfo.deserialize(jsonObject.getJSONObject("tokenInfo").toString());
            }

            // 登录成功增加的积分数
            if (jsonObject.has("gotPoints")) {
                // Absent keys keep their defaults: gotPoints 0, loginStatus 0, reactivation false
                // and errorInfo null.
                gotPoints = jsonObject.getInt("gotPoints");
            }
            if (jsonObject.has("loginStatus")) {
                loginStatus = jsonObject.getInt("loginStatus");
            }
            if (jsonObject.has("reactivation")) {
                reactivation = jsonObject.getBoolean("reactivation");
            }

            if (jsonObject.has("errorInfo")) {
                errorInfo = jsonObject.getString("errorInfo");
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * get errorInfo
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * get gotPoints
     */
    public int getGotPoints() {
        return gotPoints;
    }

    /**
     * get loginStatus
     */
    public int getLoginStatus() {
        return loginStatus;
    }

    /**
     * get resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * get tokenInfo
     */
    public DalvolinTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * get userInfo
     */
    public DalvolinUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 返回用户会话信息
     */
    public DalvolinUserSession getSessionInfo() {
        return sessionInfo;
    }

    public boolean isReactivation() {
        return reactivation;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the result code, login status and reactivation flag are printed; user, session and
        // token data are left out.
        return "UserLoginAuthResult{" +
                "resultCode=" + resultCode +
                ", loginStatus=" + loginStatus +
                ", reactivation=" + reactivation +
                '}';
    }
}
