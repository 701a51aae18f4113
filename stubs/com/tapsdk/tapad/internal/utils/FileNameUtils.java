// Stand-in for the TapAd SDK: the file name at the end of a URL (without its query).
package com.tapsdk.tapad.internal.utils;

public class FileNameUtils {

    public static String getFileName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
