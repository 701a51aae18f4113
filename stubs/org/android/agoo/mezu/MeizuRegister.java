// Stand-in for the Umeng push vendor channel (Meizu): the vendor push service is not on this phone, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
