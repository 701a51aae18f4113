// Stand-in for Huawei HMS Core (JOS game/app services, not served): answers as a phone without HMS Core.
package com.huawei.hms.jos;

import android.content.Context;

public final class JosApps {

    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Context context) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
