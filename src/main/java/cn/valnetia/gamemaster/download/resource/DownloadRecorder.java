/*
 * Persists a small line-per-record list in a file under the app cache directory. addLine appends a
 * record ending in CRLF. readLines parses the whole file into trimmed, non-empty, de-duplicated
 * lines. removeLine rewrites the file without one exact line. All file access happens under the
 * class lock, and the file path is resolved once and then cached.
 */
package cn.valnetia.gamemaster.download.resource;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;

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

/**
 * 后台正在下载的游戏资源记录到磁盘文件
 */
public class DownloadRecorder {

    /**
     * Read bounds in bytes. For example, a 3-byte or a 9000-byte file is deleted on the next read
     * and yields an empty list.
     */
    private static final long MIN_FILE_LENGTH = 4;
    private static final long MAX_FILE_LENGTH = 8192;

    /**
     * Set on the first getFile call and never reset.
     */
    private static File recordFile = null;

    /**
     * Matches the CRLF that addLine appends, so rewritten and appended records share one format.
     */
    private static final byte[] LINE_SEPARATOR =  { '\r', '\n' };

    public static final String FILE_NAME = "downloadlist.resource.info";

    private static final String TAG = "DalvolinDownload";

    /**
     * 往文件中插入一条记录，{@link #appendLine(String)}的包装
     *
     * @param line 记录行内容
     * @return true表示操作成功，false表示失败
     */
    public static boolean addLine(@NonNull String line) {
        // Duplicates are not checked when writing; parseLines drops them when reading.
        return appendLine(line + "\r\n");
    }

    /**
     * 删除记录文件
     */
    private static void deleteFile() {
        File cachedFile = getFile();
        synchronized (DownloadRecorder.class) {
            cachedFile.delete();
        }
    }

    /**
     * 删除一条记录
     */
    public static void removeLine(String packageName) {
        File cachedFile = getFile();
        synchronized (DownloadRecorder.class) {
            // Reads, edits and rewrites under one lock, so an append cannot land between the read
            // and the rewrite and then be lost.
            byte[] bytes = readBytes(cachedFile);
            List<String> list = parseLines(bytes);
            // Matches against trimmed lines, so packageName must equal the trimmed text exactly. A
            // missing or out-of-bounds file gives an empty list, and nothing is written.
            if (list.remove(packageName)) {
                // If the removed record was the last one, writeLines deletes the file instead.
                writeLines(cachedFile, list);
            }
        }
    }

    @NonNull
    private static File getFile() {
        File file = recordFile;
        if (file == null) {
            // Checked again under the lock so two threads cannot each create and store a different
            // File.
            synchronized (DownloadRecorder.class) {
                file = recordFile;
                if (file == null) {
                    file = new File(AppCacheDir.getDir(), FILE_NAME);
                    recordFile = file;
                }
            }
        }
        DalvolinLog.debug(TAG, String.format("ResourceDownloadRecorder getFile=%s", file.getAbsolutePath()));
        return file;
    }

    /**
     * 读指定文件的内容
     *
     * @param cachedFile 文件路径
     * @return 文件内容，null表示失败
     */
    @Nullable
    private static byte[] readBytes(File cachedFile) {
        // A missing file or a directory yields null, which parseLines turns into an empty list.
        if (cachedFile.exists() && cachedFile.isFile()) {
            long fileLength = cachedFile.length();
            if (fileLength < MIN_FILE_LENGTH || fileLength > MAX_FILE_LENGTH) {
                cachedFile.delete();
                return null;
            }
            // The cast cannot overflow because fileLength is at most 8192 here.
            int length = (int) fileLength;
            byte[] buffer = new byte[length];
            FileInputStream input = null;
            try {
                input = new FileInputStream(cachedFile);
                // A single read is used; if it returns fewer bytes than the length, the method
                // falls through to null and the content counts as empty.
                int readCount = input.read(buffer);
                if (length == readCount) {
                    return buffer;
                }
            } catch (IOException e) {
                DalvolinLog.warn(TAG, String.format("ResourceDownloadRecorder File not found %s", e.getLocalizedMessage()));
            } finally {
                CommonUtils.closeQuietly(input);
            }
        }
        return null;
    }

    /**
     * 从文件中读取多行记录
     *
     * @return 读到的多行记录（不可能为{@code null}）
     */
    @NonNull
    public static List<String> readLines() {
        byte[] bytes;
        File cachedFile = getFile();
        synchronized (DownloadRecorder.class) {
            // Only the file read is locked; parsing works on the private byte array outside the
            // lock.
            bytes = readBytes(cachedFile);
        }
        return parseLines(bytes);
    }

    @NonNull
    private static List<String> parseLines(@Nullable byte[] bytes) {
        List<String> result = new ArrayList<>(8);
        if (bytes == null) {
            return result;
        }
        BufferedReader br = null;
        try {
            // Decodes with the platform default charset, the same one getBytes uses in writeLines.
            br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // For example, the bytes "a\r\n a \r\n\r\nb" give [a, b]: the lines are trimmed,
                // the blank line is skipped and the repeated "a" is dropped.
                if (!line.isEmpty() && !result.contains(line)) {
                    result.add(line);
                }
            }
        } catch (IOException e) {
            DalvolinLog.error(TAG, "", e);
        } finally {
            CommonUtils.closeQuietly(br);
        }
        return result;
    }

    private static void writeLines(File cachedFile, @NonNull List<String> lines) {
        // An empty list deletes the file. Writing zero bytes would fall under the 4-byte minimum
        // anyway.
        if (lines.isEmpty()) {
            cachedFile.delete();
            return;
        }
        // The content is built in memory first, so an encoding error returns before the file is
        // truncated.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        try {
            for (String line : lines) {
                bos.write(line.getBytes());
                bos.write(LINE_SEPARATOR);
            }
        } catch (IOException e) {
            DalvolinLog.error(TAG, "", e);
            return;
        } finally {
            CommonUtils.closeQuietly(bos);
        }
        byte[] buffer = bos.toByteArray();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(cachedFile);
            output.write(buffer);
        } catch (IOException e) {
            DalvolinLog.error(TAG, "", e);
        } finally {
            CommonUtils.closeQuietly(output);
        }
    }

    /**
     * 往文件中添加字符串作为一条记录
     *
     * @param line 字符串内容
     * @return true表示操作成功，false表示失败
     */
    private static boolean appendLine(@NonNull String line) {
        // Never true for calls from addLine, which always appends CRLF.
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        FileWriter fileWriter = null;
        boolean result = false;
        File file = getFile();
        synchronized (DownloadRecorder.class) {
            try {
                // Opens in append mode with no size check, so once appends push the file past 8192
                // bytes, the next read deletes it.
                fileWriter = new FileWriter(file, true);
                fileWriter.write(line);
                result = true;
            } catch (IOException e) {
                DalvolinLog.error(TAG, "", e);
            } finally {
                CommonUtils.closeQuietly(fileWriter);
            }
        }
        return result;
    }

}
