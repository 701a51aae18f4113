// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk;

public interface WMNetworkInitListener {
    void onNetworkInitBefore(int adn, Object customConfig);

    void onNetworkInitSuccess(int adn);

    void onNetworkInitFailed(int adn, int errCode, String errMsg);
}
