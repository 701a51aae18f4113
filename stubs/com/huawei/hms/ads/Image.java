// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;

public abstract class Image {
    public abstract Drawable getDrawable();
}
