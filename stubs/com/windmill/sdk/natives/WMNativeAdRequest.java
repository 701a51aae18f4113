// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.natives;

import java.util.Map;

public class WMNativeAdRequest {
    private final String placementId;

    public WMNativeAdRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
