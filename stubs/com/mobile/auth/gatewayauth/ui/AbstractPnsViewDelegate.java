// Stand-in for the Aliyun one-click login SDK (gatewayauth): the app's own views placed on the SDK's login page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    /** null: the SDK's login page is never shown here, so it holds no views. */
    public View findViewById(int id) {
        return null;
    }
}
