// Stand-in for the TapAd SDK: cached files on disk.
package com.tapsdk.tapad.internal.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

    /** The file's path when it is cached (not empty), otherwise "". */
    public static String getCachedPath(String directory, String name) {
        File file = new File(directory, name);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }

    public static String save(byte[] data, String directory, String name) throws IOException {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }
}
