// Stand-in for the Aliyun one-click login SDK (gatewayauth): clicks on the SDK's login page controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
