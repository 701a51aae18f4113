// Stand-in for the Pangle (ByteDance) ad SDK: the app's privacy settings for the SDK.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public abstract class TTCustomController {

    public Map<String, Object> userPrivacyConfig() {
        return null;
    }
}
