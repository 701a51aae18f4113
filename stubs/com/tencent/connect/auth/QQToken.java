// Stand-in for the QQ Connect (Tencent) SDK: the app's QQ token (never signed in here).
package com.tencent.connect.auth;

public class QQToken {

    public QQToken(String appId) {
    }
}
