// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk;

public class WMAdConfig {
    private final WMCustomController customController;

    private WMAdConfig(Builder builder) {
        customController = builder.customController;
    }

    public WMCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private WMCustomController customController;

        public Builder customController(WMCustomController controller) {
            customController = controller;
            return this;
        }

        public WMAdConfig build() {
            return new WMAdConfig(this);
        }
    }
}
