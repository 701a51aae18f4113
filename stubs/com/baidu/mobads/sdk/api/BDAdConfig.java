// Stand-in for the Baidu ads SDK: its start settings (no ad is ever loaded here).
package com.baidu.mobads.sdk.api;

public class BDAdConfig {

    public static class Builder {

        public Builder putExtraParam(String key, String value) {
            return this;
        }
    }
}
