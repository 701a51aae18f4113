// Stand-in for the Aliyun one-click login SDK (gatewayauth): a layout of the app's own placed on the SDK's login page.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    private AuthRegisterXmlConfig() {
    }

    public static class Builder {

        public Builder setLayout(int layoutResId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
