// Stand-in for the TapAd SDK: the folder ad videos are cached in.
package com.tapsdk.tapad.internal.utils;

import java.io.File;

public class CacheDirUtils {

    public static String getCacheDirectory(String url) {
        return new File(System.getProperty("java.io.tmpdir"), "tapad_video").getAbsolutePath();
    }
}
