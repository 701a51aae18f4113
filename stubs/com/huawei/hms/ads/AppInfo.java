// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads;

import android.content.Context;

/** The advertised app of a download ad. */
public abstract class AppInfo {
    public abstract String getDeveloperName();

    public abstract String getVersionName();

    public abstract void showPermissionPage(Context context);

    public abstract void showPrivacyPolicy(Context context);
}
