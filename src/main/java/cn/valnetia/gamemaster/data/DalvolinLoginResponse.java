/*
 * Turns the raw bytes of a login reply into JSON and keeps its result code, user, session and
 * token sub-objects and two integer counters. All of these are read once in the constructor, and
 * the getters only hand back what was parsed.
 */
package cn.valnetia.gamemaster.data;

import cn.valnetia.gamemaster.bean.DalvolinTokenInfo;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆协议，返回结果的包装
 */
public class DalvolinLoginResponse {
    private int resultCode;
    private DalvolinUserInfo userInfo;
    private DalvolinUserSession sessionInfo;
    private DalvolinTokenInfo tokenInfo;
    private int gotPoints;
    private int loginStatus;

    /**
     * Bytes are decoded with the platform default charset. Fields are filled in order, so a
     * JSONException part-way leaves earlier fields set and later ones at null or 0. For example, a
     * missing resultCode stops parsing before anything else is read.
     */
    public DalvolinLoginResponse(byte[] rawData) {
        try {
            JSONObject root = new JSONObject(new String(rawData));
            resultCode = root.getInt("resultCode");
                // The has plus instanceof check skips a null or non-object userInfo, where
                // getJSONObject would otherwise throw.
                if (root.has("userInfo") && root.get("userInfo") instanceof JSONObject) {
                    JSONObject jsonUserInfo = root.getJSONObject("userInfo");
                    userInfo = DalvolinUserInfo.deserialize(jsonUserInfo.toString());
                }
                // optJSONObject gives null when the key is absent or not an object, so sessionInfo
                // and tokenInfo then stay null.
                JSONObject jsonUserInfo = root.optJSONObject("sessionInfo");
                if(jsonUserInfo != null)
                    sessionInfo = DalvolinUserSession.deSerialer(jsonUserInfo.toString());
                JSONObject jsonTokenInfo = root.optJSONObject("tokenInfo");
                if(jsonTokenInfo != null)
                    tokenInfo = DalvolinTokenInfo.deserialize(jsonTokenInfo.toString());
            // When these optional counters are absent they keep their default of 0, but a present
            // non-integer value still throws.
            if(root.has("gotPoints")){
                gotPoints = root.getInt("gotPoints");
            }
            if(root.has("loginStatus")){
                loginStatus = root.getInt("loginStatus");
            }
        } catch (JSONException e) {
            // The exception is only printed and not rethrown, so callers receive a partly filled
            // object.
            e.printStackTrace();
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public DalvolinUserInfo getUserInfo() {
        return userInfo;
    }

    public DalvolinUserSession getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Returns 0 when the reply had no loginStatus or when parsing stopped before reaching it.
     */
    public int getLoginStatus() {
        return loginStatus;
    }
}
