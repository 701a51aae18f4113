// Stand-in for the Umeng push vendor channel (Huawei): the vendor push service is not on this phone, so registering does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
