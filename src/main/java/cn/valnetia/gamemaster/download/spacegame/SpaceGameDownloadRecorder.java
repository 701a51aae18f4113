/*
 * Keeps a small text file in the app cache directory that lists package names, one per
 * CRLF-terminated line, for games being downloaded or installed. appendLine adds a line without
 * checking for repeats. removePackage and loadPackageNames read the whole file and parse it into a
 * list with repeats dropped; removePackage then rewrites the file. Every disk operation runs under
 * a lock on the class object, so appends, removals, reads and deletions don't interleave within
 * the process. A file whose size falls outside the allowed bounds is deleted when read and treated
 * as empty.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.space.SpaceDialogHelper;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonLog;
import com.dalvolin.common.CommonUtils;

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
 * 记录下载、安装过程中的包名列表
 */


public class SpaceGameDownloadRecorder {

    private static final String RECORDER_TAG = "SpaceGameDownloadRecorder";
    private static final String LOG_TAG = "GameDownload";

    /**
     * readFileBytes deletes, rather than parses, a file shorter than this many bytes or longer
     * than MAX_FILE_SIZE.
     */
    private static final long MIN_FILE_SIZE = 4;
    private static final long MAX_FILE_SIZE = 8192;
    private static final byte[] LINE_SEPARATOR = {'\r', '\n'};
    public static final String FILE_NAME = "downloadlist.spacegame.info";

    private static File cachedFile;

    /**
     * 添加下载数据到文件
     */
    public static boolean appendLine(@NonNull String data) {
        // No duplicate check here: the same package can be appended twice, and parseLines drops
        // the repeat when the file is read.
        return appendToFile(data + "\r\n");
    }

    //删除文件
    static void clearFile() {
        File file = getFile();
        synchronized (SpaceGameDownloadRecorder.class) {
            file.delete();
        }
    }

    //删除文件对应的数据
    public static void removePackage(String packageName) {

        File file = getFile();
        synchronized (SpaceGameDownloadRecorder.class) {
            List<String> list = parseLines(readFileBytes(file));
            // Only the first match is removed, but parseLines has already dropped repeats, so the
            // name disappears completely. The file is rewritten only when the name was present,
            // and a list left empty deletes the file.
            if (list.remove(packageName)) {
                writeLines(file, list);
            }
        }
    }


    @NonNull
    private static File getFile() {
        // Builds the File once and reuses it; the second null check inside the lock keeps two
        // threads from both creating it.
        File ret = cachedFile;
        if (null == ret) {
            synchronized (SpaceGameDownloadRecorder.class) {
                ret = cachedFile;
                if (null == ret) {
                    ret = new File(AppCacheDir.getDir(), FILE_NAME);
                    cachedFile = ret;
                }
            }
        }
        SpaceDialogHelper.logDebug(String.format("[%s] - getFile=%s", RECORDER_TAG, ret.getAbsolutePath()));
        return ret;
    }


    @Nullable
    private static byte[] readFileBytes(File file) {
        // A missing file or a directory gives null, which parseLines turns into an empty list.
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        final long fileSize = file.length();

        //验证文件大小是否有效
        if (fileSize < MIN_FILE_SIZE || fileSize > MAX_FILE_SIZE) {
            //大小无效则删除
            file.delete();
            return null;
        }

        // The cast cannot overflow because the size was just bounded to at most 8192.
        final int actualSize = (int) fileSize;
        FileInputStream is = null;
        try {
            byte[] content = new byte[actualSize];
            is = new FileInputStream(file);
            // A single read that returns fewer bytes than the file length yields null rather than
            // partial content.
            int actualRead = is.read(content);
            if (actualSize != actualRead) {
                return null;
            }
            return content;
        } catch (IOException e) {
            CommonLog.debug(LOG_TAG, String.format("[%s] - file not found %s", RECORDER_TAG, e.getLocalizedMessage()));
            return null;
        } finally {
            CommonUtils.closeQuietly(is);
        }
    }


    /**
     * 获取下载、安装过程列表
     */
    @NonNull
    public static List<String> loadPackageNames() {
        byte[] data;
        synchronized (SpaceGameDownloadRecorder.class) {
            // Only the disk read is locked; parsing works on the byte array outside the lock.
            data = readFileBytes(getFile());
        }
        return parseLines(data);
    }


    @NonNull
    private static List<String> parseLines(@Nullable byte[] data) {
        List<String> ret = new ArrayList<String>(8);
        if (null == data) {
            return ret;
        }

        BufferedReader r = null;
        try {
            // readLine splits on \n, \r or \r\n, so the CRLF separators leave no stray characters.
            // For example, "a\r\nb\r\na\r\n" parses to [a, b].
            r = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            String line;
            while (null != (line = r.readLine())) {
                line = line.trim();
                if (!line.isEmpty() && !ret.contains(line)) {
                    ret.add(line);
                }
            }
        } catch (IOException e) {
            CommonLog.error(LOG_TAG, "download recorder split lines error", e);
        } finally {
            CommonUtils.closeQuietly(r);
        }
        return ret;
    }

    private static void writeLines(File file, @NonNull List<String> lines) {
        // An empty list deletes the file rather than writing zero bytes.
        if (lines.isEmpty()) {
            file.delete();
            return;
        }
        // All bytes are built in memory first, so the file is opened, and so truncated, only once
        // the content is ready.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        try {
            for (String line : lines) {
                baos.write(line.getBytes());
                baos.write(LINE_SEPARATOR);
            }
        } catch (IOException e) {
            CommonLog.error(LOG_TAG, "download recorder write entire file error",  e);
            return;
        } finally {
            CommonUtils.closeQuietly(baos);
        }

        FileOutputStream os = null;
        try {
            // Not in append mode, so the whole previous content is replaced.
            os  = new FileOutputStream(file);
            os.write(baos.toByteArray());
        } catch (IOException e) {
            CommonLog.error(LOG_TAG, "download recorder write entire file error2", e);
        } finally {
            CommonUtils.closeQuietly(os);
        }
    }

    private static boolean appendToFile(@NonNull String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        File file = getFile();
        FileWriter w = null;
        try {
            synchronized (SpaceGameDownloadRecorder.class) {
                // Append mode: the line is added at the end, and the file is created if it is
                // missing.
                w = new FileWriter(file, true);
                w.write(content);
                w.flush();
                return true;
            }
        } catch (IOException e) {
            CommonLog.error(LOG_TAG, "download recorder write file error", e);
            return false;
        } finally {
            CommonUtils.closeQuietly(w);
        }
    }

}
