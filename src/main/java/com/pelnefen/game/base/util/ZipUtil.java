/*
 * Unpacks a zip stream entry by entry into a folder and returns whether every entry was written.
 * Each entry name is resolved against the folder and checked before anything is written for it.
 * Directory entries are created. File entries get their parent folders made and their bytes copied
 * through one 8 KB buffer that all entries share. Any I/O error, or an unknown charset name, turns
 * into a false result rather than an exception.
 */
package com.pelnefen.game.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a mini game's package (a zip) into its folder. */
public class ZipUtil {

    public static boolean unzip(InputStream in, String path) {
        // Entry names are decoded as UTF-8 unless the three-argument form is given another
        // charset.
        return unzip(in, path, "UTF-8");
    }

    /** The entry names are read in the given charset; an entry leading out of the folder fails the unpack. */
    public static boolean unzip(InputStream in, String path, String charset) {
        File root = new File(path);
        byte[] buffer = new byte[8192];
        // Closing the ZipInputStream at the end of this block also closes the caller's stream,
        // whether the unpack succeeds or fails.
        try (ZipInputStream zip = new ZipInputStream(in, Charset.forName(charset))) {
            // The separator is appended so that a sibling folder sharing the prefix, such as
            // "game2" next to root "game", does not pass the startsWith check.
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                // An entry named "../x" resolves to a canonical path outside the root, so the
                // check fails.
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    // Files already unpacked from earlier entries stay on disk when this returns
                    // false.
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read stops at the end of the current entry, so each loop copies exactly one
                    // file.
                    while ((len = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
