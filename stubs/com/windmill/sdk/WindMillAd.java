// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk;

import android.content.Context;

import java.util.Map;

public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();
    private boolean started;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setUserAge(int age) {
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
    }

    public void setDebugEnable(boolean enable) {
    }

    public void setNetworkInitListener(WMNetworkInitListener listener) {
    }

    public void initCustomMap(Map<String, String> customMap) {
    }

    /**
     * Unlike the SDK, this sets only the started flag and ignores the app id and config; no ad
     * network is started.
     */
    public boolean startWithAppId(Context context, String appId, WMAdConfig config) {
        started = true;
        return true;
    }

    public boolean isStarted() {
        return started;
    }
}
