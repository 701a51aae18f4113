package com.dalvolin.common.parallel;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import java.util.Locale;

/**
 * Whether parallel (Wi-Fi plus cellular, MTK) acceleration can be offered on this phone.
 */
public final class ParallelAccelChecker {

    private static boolean mtkChip;

    private ParallelAccelChecker() {
    }

    /** Reads the chip once, in the UI process's start. */
    public static void init(@NonNull Context context) {
        mtkChip = Build.HARDWARE.toLowerCase(Locale.US).startsWith("mt");
    }

    /** An MTK chip, and the acceleration service reports the parallel path supported. */
    public static boolean isSupported() {
        return mtkChip && DalvolinVpnClient.isSupportMtk();
    }
}
