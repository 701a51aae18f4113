// Stand-in for the Honor ID SDK: builds sign-in options.
package com.hihonor.cloudservice.support.account.request;

public class SignInOptionBuilder {

    private String clientId;

    public SignInOptionBuilder(SignInOptions options) {
        clientId = options.getClientId();
    }

    public SignInOptionBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SignInOptions createParams() {
        return new SignInOptions(clientId);
    }
}
