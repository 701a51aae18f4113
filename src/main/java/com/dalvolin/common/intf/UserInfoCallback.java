/*
 * Callback that delivers user info, a bound object, two result codes and a message.
 */
package com.dalvolin.common.intf;

public interface UserInfoCallback {
    void onUserInfo(UserInfo userInfo, Object bindObject, int resultCode, int subResultCode, String msg);
}
