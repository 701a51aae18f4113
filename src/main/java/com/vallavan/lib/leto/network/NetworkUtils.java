/*
 * Package-private helpers that check the running SDK level against Android M and Lollipop, plus a
 * null check that throws NullPointerException with the caller's message.
 */
package com.vallavan.lib.leto.network;

import android.os.Build;

class NetworkUtils {

    static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    static boolean isAtLeastL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
