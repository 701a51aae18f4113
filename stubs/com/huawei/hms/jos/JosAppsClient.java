// Stand-in for Huawei HMS Core (JOS game/app services, not served): without HMS Core init does nothing.
package com.huawei.hms.jos;

public class JosAppsClient {

    public void init(AppParams appParams) {
    }
}
