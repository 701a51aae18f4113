/*
 * Exposes the shared SdkInstance and a support check. getInstance ignores its Application argument
 * and always returns the same object, and isSupported returns false for every context.
 */
package com.sdk.singleton;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 提供者类
 */
public final class SdkProvider {

    @NonNull
    public static SdkInstance getInstance(@NonNull final Application application) {
        return SdkInstance.INSTANCE;
    }

    /**
     * 指示SDK是否支持给定的Context
     *
     * @param context Context
     * @return 是否支持（当前总是不支持）
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isSupported(@NonNull final Context context) {
        return false;
    }
}
