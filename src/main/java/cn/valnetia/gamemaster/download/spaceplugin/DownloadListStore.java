/*
 * Keeps a small text file in the app cache directory with one entry per line, separated by CRLF.
 * Entries can be appended, read back with blanks and duplicates dropped, or removed. Reads,
 * appends, deletes and remove's read-modify-write all run under the DownloadListStore class lock.
 * load parses its data after leaving the lock. readBytes throws away any file outside the 4 to
 * 8192 byte range, so a bad or oversized file starts over as empty.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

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
 * 下载列表文件，每行一条记录
 */
public class DownloadListStore {
  /**
   * Any file shorter than this is deleted on read and counts as empty.
   */
  private static final long MIN_FILE_LENGTH = 4L;
  /**
   * Any file longer than this is also deleted on read. This keeps the read buffer small and lets
   * the length fit in an int.
   */
  private static final long MAX_FILE_LENGTH = 8192L;
  public static final String FILE_NAME = "downloadlist.spaceplugin.info";
  /**
   * Uses the platform default charset. writeList uses the same charset, and parseLines reads back
   * through the default charset.
   */
  private static final byte[] LINE_SEPARATOR = "\r\n".getBytes();
  private static File listFile = null;

  /**
   * Duplicates are not checked here, so the same name may appear more than once in the file. load
   * and remove collapse the repeats when they parse.
   */
  public static boolean add(@NonNull String fileName) {
    return appendLine(fileName + "\r\n");
  }

  private static void delete() {
    File file = getListFile();
    synchronized (DownloadListStore.class) {
      file.delete();
    }
  }

  /**
   * The File is built lazily once and then reused. A second null check inside the lock stops two
   * threads from both creating it.
   */
  @NonNull
  private static File getListFile() {
    File f = listFile;
    if (f == null) {
      synchronized (DownloadListStore.class) {
        f = listFile;
        if (f == null) {
          f = new File(AppCacheDir.getDir(), FILE_NAME);
          listFile = f;
        }
      }
    }
    return f;
  }

  @Nullable
  private static byte[] readBytes(File f) {
    if (!f.exists() || !f.isFile()) {
      return null;
    }
    long fileLen = f.length();
    // For example, a 2-byte file or a 10000-byte file is deleted and null is returned, which
    // callers treat as an empty list.
    if (fileLen < MIN_FILE_LENGTH || fileLen > MAX_FILE_LENGTH) {
      f.delete();
      return null;
    }
    int fileLenInt = (int) fileLen;
    byte[] data = new byte[fileLenInt];
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
      // Only one read call is made. If it returns fewer bytes than the file length, the data is
      // dropped as null, but the file is kept.
      int readLen = fis.read(data);
      if (fileLenInt != readLen) {
        return null;
      }
      return data;
    } catch (IOException e) {
      return null;
    } finally {
      CommonUtils.closeQuietly(fis);
    }
  }

  /**
   * 读取列表文件
   *
   * @return 去重后的非空行列表
   */
  @NonNull
  public static List<String> load() {
    byte[] data;
    synchronized (DownloadListStore.class) {
      // Only the file read is locked; parsing works on the private byte array outside the lock.
      data = readBytes(getListFile());
    }
    return parseLines(data);
  }

  /**
   * 解析列表文件数据
   *
   * @param data 文件数据
   * @return 去重后的非空行列表
   */
  @NonNull
  private static List<String> parseLines(@Nullable byte[] data) {
    // Lines are trimmed, and empty or already-seen lines are skipped in order. For example, the
    // bytes "a\r\n a \r\n\r\nb" give [a, b]. Null data gives an empty list.
    List<String> ret = new ArrayList<>(8);
    if (data == null) {
      return ret;
    }
    BufferedReader bufferedReader = null;
    try {
      String line;
      bufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
      while ((line = bufferedReader.readLine()) != null) {
        String trimedLine = line.trim();
        if (!trimedLine.isEmpty() && !ret.contains(trimedLine)) {
          ret.add(trimedLine);
        }
      }
    } catch (IOException e) {
      DalvolinLog.error("", "", e);
    } finally {
      CommonUtils.closeQuietly(bufferedReader);
    }
    return ret;
  }

  private static void writeList(File f, @NonNull List<String> list) {
    // An empty list deletes the file rather than writing a zero-byte one, which would be deleted
    // on the next read anyway.
    if (list.isEmpty()) {
      f.delete();
      return;
    }
    // All content is built in memory first, so a failure while encoding returns before the file is
    // opened and truncated.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
    try {
      for (String fileName : list) {
        baos.write(fileName.getBytes());
        baos.write(LINE_SEPARATOR);
      }
    } catch (IOException e) {
      DalvolinLog.error("", "", e);
      return;
    } finally {
      CommonUtils.closeQuietly(baos);
    }

    FileOutputStream fos = null;
    try {
      // This opens the file in overwrite mode, so the old content is replaced as a whole by the
      // new list.
      fos = new FileOutputStream(f);
      fos.write(baos.toByteArray());
    } catch (IOException e) {
      DalvolinLog.error("", "", e);
    } finally {
      CommonUtils.closeQuietly(fos);
    }
  }

  /**
   * 把指定内容追加到列表文件末尾
   *
   * @param line 要追加的内容
   * @return 追加是否成功
   */
  private static boolean appendLine(@NonNull String line) {
    // Calls through add always pass a non-empty string, because add appends CRLF.
    if (TextUtils.isEmpty(line)) {
      return false;
    }
    File f = getListFile();
    boolean success = false;
    try {
      FileWriter fw;
      synchronized (DownloadListStore.class) {
        // The file is opened in append mode inside the lock, so concurrent appends and a remove
        // cannot interleave their writes.
        fw = new FileWriter(f, true);
        try {
          fw.write(line);
          success = true;
        } finally {
          CommonUtils.closeQuietly(fw);
        }
      }
    } catch (IOException e) {
      DalvolinLog.error("", "", e);
    }
    return success;
  }

  /**
   * 删除列表中的指定项
   *
   * @param filePackageName 要删除的项
   */
  public static void remove(String filePackageName) {
    // The read, parse, removal and rewrite all happen under one lock. Matching is on trimmed
    // lines, so the argument must equal a trimmed entry exactly.
    File file = getListFile();
    synchronized (DownloadListStore.class) {
      List<String> list = parseLines(readBytes(file));
      // If the entry is absent, the file is left untouched. If it is present, the rewrite also
      // drops blanks and duplicates.
      if (list.remove(filePackageName)) {
        writeList(file, list);
      }
    }
  }
}
