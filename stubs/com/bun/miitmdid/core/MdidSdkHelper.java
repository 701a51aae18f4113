// Stand-in for the MSA OAID SDK (miitmdid): answers as a device without an OAID provider.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.util.Collections;

public class MdidSdkHelper {

    /** InitSdk's answer: this device is not supported. */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    /** The certificate is taken when there is one; it is not checked here. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    /** No provider: the listener is not called (the caller answers itself for this code). */
    public static int InitSdk(Context context, boolean logOn, boolean oaid, boolean vaid, boolean aaid, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener callback) {
        callback.onDenied(Collections.emptyList());
    }
}
