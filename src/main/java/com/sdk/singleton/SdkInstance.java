/*
 * Holds one eagerly created SdkInstance; the private constructor prevents any other instance.
 */
package com.sdk.singleton;

import android.support.annotation.NonNull;

/**
 * SDK外部可调用的实例操作
 */
public final class SdkInstance {

    @NonNull
    public static final SdkInstance INSTANCE = new SdkInstance();

    private SdkInstance() {
    }
}
