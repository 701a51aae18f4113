/*
 * saveVideo streams a local file into the shared Movies folder and returns the path the copy ends
 * up at. copy moves the bytes and leaves closing the streams to its caller.
 */
package com.brisario.thirdpart.videoprocess.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files into the shared media collections.
 */
public class MediaStoreHelper {

    /**
     * Copies the video into Movies/&lt;dir&gt; of the shared storage (through MediaStore from
     * Android 10) and returns the path it has there, or null when the copy failed.
     */
    @WorkerThread
    @Nullable
    public static String saveVideo(Context context, String videoPath, String dir, String mimeType) {
        File source = new File(videoPath);
        // Movies/<dir>/<name> is the path returned on every Android version; from Android 10 its
        // name may be swapped for the stored one.
        File target = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), dir),
                source.getName());
        // A missing source throws FileNotFoundException, which is an IOException, so the call
        // returns null.
        try (InputStream in = new FileInputStream(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, source.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                // From Android 10 the folder is given as a path relative to shared storage instead
                // of being written directly.
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + dir);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        return null;
                    }
                    copy(in, out);
                }
                // The stored name can differ from the requested one, so it is read back to build
                // the returned path.
                try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        target = new File(target.getParentFile(), cursor.getString(0));
                    }
                }
            } else {
                File parent = target.getParentFile();
                // This fails only when the folder is missing and cannot be made.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return null;
                }
                // An existing file of the same name is overwritten.
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies in 64 KiB chunks until the end of the stream; the streams stay open.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
