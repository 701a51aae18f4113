/*
 * Static registry of the app's private storage directories, with helpers that resolve relative
 * paths under them. init must run with a Context before anything else is used. Until then every
 * field is null, and the get...File helpers would build paths relative to the working directory,
 * because new File with a null parent acts like the one-argument constructor.
 */
package com.dalvolin.common.io;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * 存放相关文件的目录
 */
public class AppDirectories {

    private static File filesDir;
    private static File dataDir;
    private static File logDir;
    private static File modelDir;
    private static File modelCacheDir;

    private AppDirectories() {
    }

    public static File getDataDir() {
        return dataDir;
    }

    public static File getDataFile(String relativePath) {
        return new File(dataDir, relativePath);
    }

    public static File getFilesDir() {
        return filesDir;
    }

    public static File getFilesFile(String relativePath) {
        return new File(filesDir, relativePath);
    }

    public static File getLogDir() {
        return logDir;
    }

    public static File getLogFile(String relativePath) {
        return new File(logDir, relativePath);
    }

    public static File getModelCacheDir() {
        return modelCacheDir;
    }

    public static File getModelCacheFile(String relativePath) {
        return new File(modelCacheDir, relativePath);
    }

    public static File getModelDir() {
        return modelDir;
    }

    public static File getModelFile(String relativePath) {
        return new File(modelDir, relativePath);
    }

    public static void init(@NonNull Context context) {
        filesDir = context.getFilesDir();
        // Context.getDir creates the directory when it is missing. Android prefixes the name with
        // app_, so this resolves to app_data in the app's data folder.
        dataDir = context.getDir("data", Context.MODE_PRIVATE);
        logDir = context.getDir("log", Context.MODE_PRIVATE);
        modelDir = context.getDir("model", Context.MODE_PRIVATE);
        // The folder name is used exactly as written. Changing it points the cache at a new folder
        // and leaves the files in the old one behind.
        modelCacheDir = context.getDir("modle_cache", Context.MODE_PRIVATE);
    }
}
