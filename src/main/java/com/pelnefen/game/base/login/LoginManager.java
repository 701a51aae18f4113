package com.pelnefen.game.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.util.LetoFileUtil;
import com.pelnefen.game.base.util.MD5;

import java.util.UUID;

/**
 * The mini-game account on this device. Before a sign-in the user is a temporary account whose id
 * (a generated "mobile") stays the same on this device; a sign-in or sync stores the server's user
 * record, whose member id and token are used from then on.
 */
public class LoginManager {

    private static final String TEMP_PREFIX = "mgc_";
    private static final String PREFS = "leto_login";

    /** Makes sure the temporary account id exists. */
    public static void init(Context context) {
        generateMgcMobile(context);
    }

    public static LoginResultBean getUserLoginInfo(Context context) {
        return LetoFileUtil.loadUserInfo(context);
    }

    public static void saveLoginInfo(Context context, LoginResultBean info) {
        LetoFileUtil.saveUserInfo(context, info);
    }

    public static String getUserId(Context context) {
        LoginResultBean info = getUserLoginInfo(context);
        return info != null && !TextUtils.isEmpty(info.getMem_id()) ? info.getMem_id() : generateMgcMobile(context);
    }

    public static String getUserToken(Context context) {
        LoginResultBean info = getUserLoginInfo(context);
        return info != null && info.getUser_token() != null ? info.getUser_token() : "";
    }

    public static String getMobile(Context context) {
        LoginResultBean info = getUserLoginInfo(context);
        return info != null && !TextUtils.isEmpty(info.getMobile()) ? info.getMobile() : generateMgcMobile(context);
    }

    public static boolean isTempAccount(String userId) {
        return userId != null && userId.startsWith(TEMP_PREFIX);
    }

    /** This device's temporary account id, made once and kept. */
    public static String generateMgcMobile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String mobile = prefs.getString("temp_mobile", null);
        if (mobile == null) {
            mobile = TEMP_PREFIX + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("temp_mobile", mobile).apply();
        }
        return mobile;
    }

    /** The account id of a host user: the same guid always gives the same id. */
    public static String generateMgcMobile(Context context, String guid) {
        return "mgcThird_" + MD5.md5(guid);
    }
}
