package com.pelnefen.game.base.config;

import android.content.Context;

import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MD5;

import java.io.File;

/** Where the SDK's downloads go: game packages and game APKs, each named by its URL's MD5. */
public class FileConfig {

    public static String getDefaultSaveRootPath(Context context) {
        return BaseAppUtil.getDefaultSaveRootPath(context, "download").getAbsolutePath();
    }

    public static String getDefaultSaveFilePath(Context context, String fileName) {
        return new File(getDefaultSaveRootPath(context), fileName).getAbsolutePath();
    }

    public static String getApkFilePath(Context context, String url) {
        return getDefaultSaveFilePath(context, MD5.md5(url) + ".apk");
    }

    /** Where an APK is written while it downloads. */
    public static String getApkFileTempPath(Context context, String url) {
        return getApkFilePath(context, url) + ".tmp";
    }
}
