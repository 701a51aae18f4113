// Stand-in for the Honor ID SDK: a signed-in account (never produced here).
package com.hihonor.cloudservice.support.account.result;

public class SignInAccountInfo {

    private final String authorizationCode;

    public SignInAccountInfo(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
