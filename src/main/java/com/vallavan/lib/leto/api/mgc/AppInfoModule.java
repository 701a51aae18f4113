/*
 * Answers script-side API calls with host app details, the logged-in user, device brand checks and
 * system properties, and relays messages into the Leto instance. Each handler takes a callback id
 * and a JSON string, and reports by wrapping its JSON in packageResultData and passing it to the
 * IApiCallback. setSDKSettings writes a static flag that isLandingPageDisabled reads, so that
 * setting is shared by every instance in the process. postMessage is the only handler here that
 * never invokes the callback.
 */
package com.vallavan.lib.leto.api.mgc;

import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.utils.device.rom.BrandDetector;
import com.vallavan.lib.leto.utils.device.rom.SystemPropertyHelper;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {"getAppInfo",
        "getThirdUserInfo",
        "postMessage",
        "setSDKSettings",
        "getSystemProperty", "isHuawei", "isXiaomi", "isOppo", "isVivo", "isSamsung", "isMeizu"})
public class AppInfoModule extends AbsModule {
    // Static, so it is shared by all instances; it starts false and is written only by
    // setSDKSettings.
    private static boolean disableLandingPage = false;

    public static boolean isLandingPageDisabled() {
        return disableLandingPage;
    }

    // Supplies the app id and user id reported by getAppInfo.
    private AppConfig appConfig;

    public AppInfoModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    // Builds five fields from the config and the package; if a put throws, the failure result
    // still carries whatever fields were added before it.
    public void getAppInfo(String callBackId, String data, IApiCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appConfig.getAppId());
            json.put("channelId", BaseAppUtil.getChannelID(mContext));
            json.put("userId", appConfig.getUserId());
            json.put("packageName", mContext.getPackageName());
            json.put("appVersion", BaseAppUtil.getAppVersionName(mContext));
            callback.onResult(packageResultData(callBackId, RESULT_OK, json));
        } catch (JSONException e) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, json));
        }
    }

    // Either source may be null; each one's fields are added only when it is present, so with
    // neither the caller gets an empty object and RESULT_OK.
    public void getThirdUserInfo(String callBackId, String data, IApiCallback callback) {
        ThirdUser thirduser = GameUtil.getThirdUserInfo(mContext);
        LoginResultBean user = LoginManager.getUserLoginInfo(mContext);
        JSONObject json = new JSONObject();
        try {
            if (thirduser != null) {
                json.put("userId", thirduser.getGuid());
                json.put("userToken", thirduser.getToken());
            }
            if (user != null) {
                json.put("leto_mem_id", user.getMem_id());
                json.put("gender", user.getGender());
                json.put("nickName", user.getNickname());
                json.put("avatarUrl", user.getPortrait());
            }
            callback.onResult(packageResultData(callBackId, RESULT_OK, json));
        } catch (JSONException e) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
            e.printStackTrace();
        }
    }

    // Needs a non-empty "msg"; "data" may be any JSON value, or absent, in which case opt yields
    // null. Malformed input is only logged, and the callback is never invoked on any path.
    public void postMessage(String callBackId, String data, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            final String msg = json.optString("msg");
            final Object arg = json.opt("data");
            // A missing or empty "msg" drops the message with no reply at all.
            if (TextUtils.isEmpty(msg)) return;

            // Dispatch is posted to HANDLER, so dispatchMGCMessage runs later on that handler's
            // looper rather than inside this call.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Leto.getInstance().dispatchMGCMessage(msg, arg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // A missing key resets the flag to false, while malformed JSON leaves it unchanged; either way
    // RESULT_OK is reported.
    public void setSDKSettings(String callBackId, String data, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(data);

            // Example: {"disableLandingPage":true} sets the flag to true; a later {} sets it back
            // to false.
            disableLandingPage = json.optBoolean("disableLandingPage", false);

        } catch (JSONException e) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, null));
    }

    // A missing "key" looks up the empty string. On malformed JSON the result is an empty object,
    // yet the status is still RESULT_OK.
    public void getSystemProperty(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            JSONObject json = new JSONObject(data);
            String key = json.optString("key", "");
            String value = SystemPropertyHelper.getInstance().get(key);
            // A null and an empty property value both come back as "".
            result.put("value", value == null || TextUtils.isEmpty(value) ? "" : value);
        } catch (JSONException e) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

    // This and the five brand checks after it share one pattern: any Throwable is swallowed,
    // leaving the object without "result" while still reporting RESULT_OK.
    public void isHuawei(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", BrandDetector.getInstance().isHuawei());
        } catch (Throwable t) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

    public void isXiaomi(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", BrandDetector.getInstance().isXiaomi());
        } catch (Throwable t) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

    public void isOppo(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", BrandDetector.getInstance().isOppo());
        } catch (Throwable t) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

    public void isVivo(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", BrandDetector.getInstance().isVivo());
        } catch (Throwable t) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

    public void isSamsung(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", BrandDetector.getInstance().isSamsung());
        } catch (Throwable t) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

    public void isMeizu(String callBackId, String data, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", BrandDetector.getInstance().isMeizu());
        } catch (Throwable t) {

        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, result));
    }

}
