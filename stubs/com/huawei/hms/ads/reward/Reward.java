// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.reward;

public interface Reward {
    String getName();

    int getAmount();
}
