// Stand-in for the Aliyun one-click login SDK (gatewayauth): answers as a phone without a carrier data connection: preparing the login page and asking for a
// token both fail, so the app falls back to its other login ways.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    /** The code of every failure here: one-click login is not available on this phone. */
    public static final String CODE_NOT_AVAILABLE = "-1";
    private static final String MESSAGE_NOT_AVAILABLE = "one-click login not available";

    private TokenResultListener tokenListener;
    private final PnsReporter reporter = new PnsReporter();

    private PhoneNumberAuthHelper(TokenResultListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener tokenListener) {
        return new PhoneNumberAuthHelper(tokenListener);
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthListener(TokenResultListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void accelerateLoginPage(int timeoutMillis, PreLoginResultListener listener) {
        listener.onTokenFailed(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE);
    }

    /** Answers the token listener with a TokenRet failure. */
    public void getLoginToken(Context context, int timeoutMillis) {
        if (tokenListener == null) return;
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", CODE_NOT_AVAILABLE);
            ret.put("msg", MESSAGE_NOT_AVAILABLE);
        } catch (JSONException ignored) {
        }
        tokenListener.onTokenFailed(ret.toString());
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }
}
