// Stand-in for the Aliyun one-click login SDK (gatewayauth): the result of preparing the login page.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String code, String msg);
}
