// Stand-in for the Umeng push vendor channel (Xiaomi): the vendor push service is not on this phone, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
