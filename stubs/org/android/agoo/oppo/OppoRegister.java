// Stand-in for the Umeng push vendor channel (OPPO): the vendor push service is not on this phone, so registering does nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
