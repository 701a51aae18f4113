package com.dalvolin.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's process-wide part: its data files, packed in the APK's assets, and its cache files.
 */
public final class DalvolinSdk implements DalvolinModule {

    private static DalvolinSdk instance;

    @NonNull
    private final File cacheDir;

    private DalvolinSdk(@NonNull Context context) {
        cacheDir = new File(context.getCacheDir(), "dalvolin_sdk");
    }

    /** Only the first call creates the instance. */
    public static synchronized void init(@NonNull Context context) {
        if (instance == null) {
            instance = new DalvolinSdk(context.getApplicationContext());
        }
    }

    public static DalvolinSdk getInstance() {
        return instance;
    }

    public static void release(@Nullable DalvolinModule module) {
        if (module != null) {
            module.clear();
        }
    }

    /** One of the SDK's data files; throws when the APK does not carry it. */
    @NonNull
    public static InputStream openDataStream(@NonNull Context context, @NonNull String name) throws IOException {
        return context.getAssets().open(name);
    }

    /** The cache file stored under key; its folder is created on demand. */
    @NonNull
    public static File getCacheFile(@NonNull String key) {
        //noinspection ResultOfMethodCallIgnored
        instance.cacheDir.mkdirs();
        return new File(instance.cacheDir, key);
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
