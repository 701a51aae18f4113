package com.dalvolin.common.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.sdk.DalvolinModule;

import java.io.File;

/**
 * The common module of a process: which module the process is, and the app's private folders.
 */
public final class DalvolinCommon implements DalvolinModule {

    private static final DalvolinCommon instance = new DalvolinCommon();

    private DalvolinCommon() {
    }

    public static void init(@NonNull Context context, @NonNull Constants.ModuleType moduleType) {
        DeviceUtils.moduleType = moduleType;
        AppDirectories.init(context);
    }

    public static DalvolinCommon getInstance() {
        return instance;
    }

    /** Deletes the files of the private data folder (the saved session and user data). */
    @Override
    public void clear() {
        File[] files = AppDirectories.getDataDir().listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
