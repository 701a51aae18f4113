// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.wireless;

import android.content.Intent;

/** The answer of a wireless call; without HMS Core none carries a service intent. */
public class WirelessResult {

    public Intent getIntent() {
        return null;
    }
}
