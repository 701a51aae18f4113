// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.models;

/** What a served ad reports about itself. */
public class AdInfo {
    private final String placementId;
    private final String networkName;

    public AdInfo(String placementId, String networkName) {
        this.placementId = placementId;
        this.networkName = networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNetworkName() {
        return networkName;
    }
}
