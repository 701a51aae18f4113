// Stand-in for the Honor ID SDK: what a sign-in asks for, and for which client id.
package com.hihonor.cloudservice.support.account.request;

public class SignInOptions {

    public static final SignInOptions DEFAULT_AUTH_REQUEST_PARAM = new SignInOptions(null);

    private final String clientId;

    SignInOptions(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
