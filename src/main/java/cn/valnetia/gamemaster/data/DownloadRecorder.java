/*
 * Keeps a list of string keys in one text file in the app cache directory, with one key per
 * CRLF-terminated line. append adds a line to the end, getAll reads and parses the file, and
 * remove reads, drops the key and rewrites the file. Every file access takes the class lock, so
 * appends cannot interleave with a remove's read-modify-write. Duplicates are tolerated on disk
 * but collapsed when the file is read back.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DownloadRecorder {

    /**
     * Resolved against AppCacheDir.getDir() in getFile.
     */
    public static final String FILE_NAME = "downloadlist.info";

    private static final String LOG_TAG = "AcmeDownload";
    private static final String RECORDER_TAG = "DownloadRecorder";

    /**
     * Written after every entry by writeAll, matching the "\r\n" that append adds.
     */
    private static final byte[] NEW_LINE = {'\r', '\n'};

    /**
     * readBytes deletes any file whose size is outside this range. A single entry "ab\r\n" is
     * exactly 4 bytes, so the smallest possible record still passes.
     */
    private static final long MIN_FILE_SIZE = 4;
    /**
     * Once appends push the file past 8192 bytes, the next read deletes it and the whole list
     * reads back as empty.
     */
    private static final long MAX_FILE_SIZE = 8192;

    /**
     * Set once by getFile and reused for the life of the process.
     */
    private static File cachedFile;

    /**
     * Package-private, and takes the same lock as the other file operations.
     */
    static void deleteFile() {
        final File file = getFile();
        synchronized (DownloadRecorder.class) {
            file.delete();
        }
    }

    /**
     * No duplicate check here. A key appended twice is stored twice and collapses to one entry in
     * getAll. Returns false when the write fails.
     */
    public static boolean append(@NonNull String key) {
        final String content = key + "\r\n";
        return appendToFile(content);
    }

    /**
     * Reading, removing and rewriting all happen under a single lock, so an append cannot land
     * between the read and the rewrite. An absent key leaves the file untouched. Removing the last
     * key deletes the file through writeAll.
     */
    public static void remove(String key) {
        final File file = getFile();
        synchronized (DownloadRecorder.class) {
            final byte[] data = readBytes(file);
            final List<String> list = parseLines(data);
            if (list.remove(key)) {
                writeAll(file, list);
            }
        }
    }

    @NonNull
    private static File getFile() {
        // Double-checked creation: the unlocked read skips the lock once the file object exists,
        // and the re-read inside the lock stops two threads from both creating it.
        File result = cachedFile;
        if (result == null) {
            synchronized (DownloadRecorder.class) {
                result = cachedFile;
                if (result == null) {
                    result = new File(AppCacheDir.getDir(), FILE_NAME);
                    cachedFile = result;
                }
            }
        }
        Logger.debug(LOG_TAG, String.format("[%s] - getFile=%s", RECORDER_TAG, result.getAbsolutePath()));
        return result;
    }

    @Nullable
    private static byte[] readBytes(File file) {
        // A missing file yields null, which parseLines turns into an empty list.
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        final long length = file.length();
        if (length < MIN_FILE_SIZE || length > MAX_FILE_SIZE) {
            file.delete();
            return null;
        }
        final byte[] data = new byte[(int) length];
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            // A short read is treated like a missing file.
            return (data.length == fi.read(data)) ? data : null;
        } catch (IOException e) {
            Logger.warn(LOG_TAG, String.format("[%s] - file not found %s", RECORDER_TAG, e.getLocalizedMessage()));
            return null;
        } finally {
            CommonUtils.closeQuietly(fi);
        }
    }

    @NonNull
    public static List<String> getAll() {
        final byte[] data;
        synchronized (DownloadRecorder.class) {
            // Only the read is locked. Parsing works on the local byte copy.
            data = readBytes(getFile());
        }
        return parseLines(data);
    }

    @NonNull
    private static List<String> parseLines(@Nullable byte[] data) {
        List<String> result = new ArrayList<>(8);
        if (data == null) {
            return result;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    if (!result.contains(line)) {
                        result.add(line);
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "download recorder split lines error", e);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
        return result;
    }

    private static void writeAll(File file, @NonNull List<String> list) {
        // An empty list deletes the file rather than writing zero bytes, which readBytes would
        // delete anyway as undersized.
        if (list.isEmpty()) {
            file.delete();
            return;
        }
        // All content is built in memory first. If that step fails, the method returns before the
        // FileOutputStream truncates the existing file, so the old contents survive.
        final ByteArrayOutputStream result = new ByteArrayOutputStream(8192);
        try {
            for (String line : list) {
                // Uses the platform default charset, the same one the InputStreamReader in
                // parseLines uses to decode.
                result.write(line.getBytes());
                result.write(NEW_LINE);
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "download recorder write entire file error", e);
            return;
        } finally {
            CommonUtils.closeQuietly(result);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(result.toByteArray());
        } catch (IOException e) {
            Logger.error(LOG_TAG, "download recorder write entire file error2", e);
        } finally {
            CommonUtils.closeQuietly(fos);
        }
    }

    private static boolean appendToFile(@NonNull String content) {
        // Empty content returns false without touching the file.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        final File file = getFile();
        FileWriter fw = null;
        try {
            synchronized (DownloadRecorder.class) {
                // Append mode, which creates the file if it does not exist.
                fw = new FileWriter(file, true);
                fw.write(content);
                fw.flush();
                return true;
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "download recorder write file error", e);
        } finally {
            CommonUtils.closeQuietly(fw);
        }
        return false;
    }
}
