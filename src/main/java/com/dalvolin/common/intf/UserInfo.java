package com.dalvolin.common.intf;

/**
 * The signed-in user as the engine's callbacks hand it on (UserInfoCallback); com.dalvolin.common.data.UserInfo2 is it.
 */
public interface UserInfo {
}
