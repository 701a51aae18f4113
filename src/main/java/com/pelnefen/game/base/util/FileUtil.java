package com.pelnefen.game.base.util;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /** The file's text as UTF-8; null when it is missing or unreadable. */
    public static String readContent(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean write(File file, String content, String charset) {
        return write(file, content, charset, false);
    }

    /** Writes (or appends) the text, making the parent folder; false when writing failed. */
    public static Boolean write(File file, String content, String charset, boolean append) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(Charset.forName(charset)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static String toUriString(File file) {
        return Uri.fromFile(file).toString();
    }
}
