package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import com.dalvolin.common.intf.UserInfo;

/**
 * The signed-in user as the portal and server requests carry it: user id and access token.
 */
public class UserInfo2 implements UserInfo {

    @NonNull
    public final String userId;
    @NonNull
    public final String accessToken;

    public UserInfo2(@NonNull String userId, @NonNull String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }
}
