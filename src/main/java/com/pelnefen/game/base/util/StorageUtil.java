package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the mini-game runtime under the leto cache root: the framework, each mini app's
 * unpacked source and temporary files, and the per-user storage file of each game.
 */
public class StorageUtil {

    public static File getFrameworkDir(Context context) {
        return new File(LetoFileUtil.getLetoCacheDir(context), "framework");
    }

    /** Whether the framework's service page is unpacked. */
    public static boolean isFrameworkExists(Context context) {
        return new File(getFrameworkDir(context), "service.html").exists();
    }

    public static File getMiniAppSourceDir(Context context, String appId) {
        return new File(new File(LetoFileUtil.getLetoCacheDir(context), "source"), appId);
    }

    public static File getMiniAppTempDir(Context context, String appId) {
        return new File(new File(LetoFileUtil.getLetoCacheDir(context), "temp"), appId);
    }

    public static void clearMiniAppTempDir(Context context, String appId) {
        FileUtil.deleteFile(getMiniAppTempDir(context, appId).getPath());
    }

    /** The storage file a game keeps for one user (set/get/remove/clearStorage). */
    public static File getGameDataFile(Context context, String appId, String userId) {
        return new File(new File(new File(LetoFileUtil.getLetoCacheDir(context), "storage"), appId), userId);
    }

    /** Deletes the unpacked games, their temporary files and stored game data. */
    public static void clearCache(Context context) {
        File root = LetoFileUtil.getLetoCacheDir(context);
        FileUtil.deleteFile(new File(root, "source").getPath());
        FileUtil.deleteFile(new File(root, "temp").getPath());
        FileUtil.deleteFile(new File(root, "storage").getPath());
        FileUtil.deleteFile(LetoFileUtil.getGameInfoCacheDir(context).getPath());
    }
}
