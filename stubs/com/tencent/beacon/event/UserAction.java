// Stand-in for the Tencent Beacon SDK: the app only starts it; nothing is recorded or sent.
package com.tencent.beacon.event;

import android.content.Context;

public class UserAction {

    public static void setLogAble(boolean logAble, boolean detail) {
    }

    public static void initUserAction(Context context, boolean realtime) {
    }
}
