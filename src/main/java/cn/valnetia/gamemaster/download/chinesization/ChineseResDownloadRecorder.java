/*
 * Keeps a small text file in the app cache directory that lists package names, one per line with
 * CRLF endings. addLine appends a line, removeLine reads the file, parses it, drops one name and
 * rewrites it, and readLines returns the parsed names. Every read, delete, rewrite and append runs
 * while holding the class monitor, so an append cannot interleave with a rewrite. Reading deletes
 * files whose size is outside a fixed range, and parsing trims lines, skips blanks and drops
 * repeats, so appended duplicates collapse on the next read.
 */
package cn.valnetia.gamemaster.download.chinesization;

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

public class ChineseResDownloadRecorder {

    private static final String LOG_TAG = "DalvolinDownload";
    private static final String LOG_PREFIX = "DalvolinCN";
    /**
     * Name of the list file, resolved against AppCacheDir.getDir() in getFile.
     */
    public static final String FILE_NAME = "downloadlist.chinesization.info";

    // 有效文件大小范围
    private static final long MIN_FILE_SIZE = 4L;
    /**
     * readBytes deletes files shorter than MIN_FILE_SIZE or longer than this many bytes, so a
     * 3-byte or 9000-byte file is removed, while "ab" plus CRLF is exactly 4 bytes and kept; the
     * upper bound also keeps the int cast of the length lossless.
     */
    private static final long MAX_FILE_SIZE = 8192L;
    /**
     * Written after each line by writeLines, matching the separator that addLine appends.
     */
    private static final byte[] NEWLINE_BYTES = {'\r', '\n'};

    /**
     * Set once by getFile and reused on every later call.
     */
    private static File cachedFile;

    /**
     * 添加一行
     *
     * @return 是否成功
     */
    public static boolean addLine(@NonNull String packageName) {
        // The file is not checked for an existing entry, so the same name can be appended twice;
        // parseLines removes the repeat when the file is read.
        String newLine = packageName + "\r\n";
        return appendToFile(newLine);
    }

    private static void clearFile() {
        File uploadFile = getFile();
        synchronized (ChineseResDownloadRecorder.class) {
            uploadFile.delete();
        }
    }

    /**
     * 删除行
     */
    public static void removeLine(String packageName) {
        File uploadFile = getFile();
        synchronized (ChineseResDownloadRecorder.class) {
            byte[] bytes = readBytes(uploadFile);
            List<String> lines = parseLines(bytes);
            // Parsing has already removed duplicates, so one remove drops every copy: a file of a,
            // b, a parses to [a, b], and removing a rewrites only b. The file is rewritten only
            // when the name was present; a missing or unreadable file yields an empty list, so
            // nothing is written.
            boolean removed = lines.remove(packageName);
            if (removed) {
                writeLines(uploadFile, lines);
            }
        }
    }

    @NonNull
    private static File getFile() {
        // Double-checked: the second read of cachedFile inside the lock keeps two threads from
        // each creating and storing their own File.
        File res = cachedFile;
        if (res == null) {
            synchronized (ChineseResDownloadRecorder.class) {
                res = cachedFile;
                if (res == null) {
                    res = new File(AppCacheDir.getDir(), FILE_NAME);
                    cachedFile = res;
                }
            }
        }
        // Logs the path on every call, cached hits included.
        Logger.debug(LOG_TAG, String.format("[%s] - ChineseResDownloadRecorder getFile=%s", LOG_PREFIX, res.getAbsolutePath()));
        return res;
    }

    /**
     * 读取文件的全部内容
     *  @param file 要读取的文件
     */
    @Nullable
    private static byte[] readBytes(File file) {
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        long fs = file.length();
        // An out-of-range size is treated as corrupt: the file is removed and callers see an empty
        // list.
        if (fs < MIN_FILE_SIZE || fs > MAX_FILE_SIZE) {
            file.delete();  // 不正常的文件大小，直接删除
            return null;
        }
        // The cast is lossless because fs is at most MAX_FILE_SIZE here.
        byte[] buffer = new byte[(int) fs];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // One read call must fill the whole buffer; a shorter read returns null, which
            // parseLines turns into an empty list.
            int readBytes = stream.read(buffer);
            if (buffer.length != readBytes) {
                return null;
            }
            return buffer;
        } catch (IOException e) {
            Logger.warn(LOG_TAG, String.format("[%s] - ChineseResDownloadRecorder File not found %s", LOG_PREFIX, e.getLocalizedMessage()));
        } finally {
            CommonUtils.closeQuietly(stream);
        }
        return null;
    }

    /**
     * 读取文件的所有行
     */
    @NonNull
    public static List<String> readLines() {
        byte[] bytes;
        synchronized (ChineseResDownloadRecorder.class) {
            File file = getFile();
            bytes = readBytes(file);
        }
        // Parsing works on the local byte array, so it runs after the lock is released.
        return parseLines(bytes);
    }

    @NonNull
    private static List<String> parseLines(@Nullable byte[] bytes) {
        List<String> result = new ArrayList<>(8);
        if (bytes == null) {
            return result;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new ByteArrayInputStream(bytes)));
            String rawLine;
            while ((rawLine = reader.readLine()) != null) {
                String line = rawLine.trim();
                if (!line.isEmpty() && !result.contains(line)) {
                    result.add(line);
                }
            }
        } catch (IOException e) {
            Logger.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
        return result;
    }

    // 注意分隔符用 "\r\n"
    private static void writeLines(File core_file, @NonNull List<String> lines) {
        // 如果指定文件清空后，不保存直接删除文件
        if (lines.isEmpty()) {
            // An empty list deletes the file instead of writing zero bytes, which readBytes would
            // reject anyway as below MIN_FILE_SIZE.
            core_file.delete();
            return;
        }
        // 获取字节流
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
        try {
            for (String line : lines) {
                outputStream.write(line.getBytes());
                outputStream.write(NEWLINE_BYTES);
            }
        } catch (IOException e) {
            Logger.error("", "", e);
            return;
        } finally {
            CommonUtils.closeQuietly(outputStream);
        }
        FileOutputStream out = null;
        // 写入到文件中
        try {
            // Opening without append truncates the file, so the new bytes fully replace the old
            // content.
            out = new FileOutputStream(core_file);
            out.write(outputStream.toByteArray());
        } catch (IOException e) {
            Logger.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(out);
        }
    }

    /**
     * 追加内容
     *
     * @param text 要追加的内容
     * @return 是否成功
     */
    private static boolean appendToFile(@NonNull String text) {
        // Empty text returns false without touching the file; addLine always passes at least the
        // CRLF.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        File file = getFile();
        FileWriter fw = null;
        try {
            synchronized (ChineseResDownloadRecorder.class) {
                // Opened in append mode inside the lock so the open, write and flush cannot
                // overlap a rewrite in removeLine; the close in finally runs after the lock is
                // released.
                fw = new FileWriter(file, true);
                fw.write(text);
                fw.flush();
            }
        } catch (IOException e) {
            Logger.error("", "", e);
            return false;
        } finally {
            CommonUtils.closeQuietly(fw);
        }
        return true;
    }
}
