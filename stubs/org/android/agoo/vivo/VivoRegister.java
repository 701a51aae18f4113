// Stand-in for the Umeng push vendor channel (vivo): the vendor push service is not on this phone, so registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
