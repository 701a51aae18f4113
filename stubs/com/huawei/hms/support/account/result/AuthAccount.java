// Stand-in for Huawei HMS Core (Account Kit): a signed-in Huawei ID (never handed out here).
package com.huawei.hms.support.account.result;

public class AuthAccount {

    private String openId;
    private String idToken;
    private String unionId;
    private String displayName;
    private String avatarUriString;

    public String getOpenId() {
        return openId;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
