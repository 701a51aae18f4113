// Stand-in for the Aliyun one-click login SDK (gatewayauth): receives the login token result (TokenRet JSON).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
