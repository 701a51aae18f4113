package com.dalvolin.common.intf;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Gives the apps installed on the phone (the engine uses them to match games).
 */
public interface InstalledAppProvider {

    /** The installed apps; the last list when loadCache is set and there is one. Null when none were found. */
    @Nullable
    Iterable<InstalledApplication> getInstalledApplications(@NonNull Context context, boolean loadCache);
}
