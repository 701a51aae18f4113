/*
 * Static helpers for the local file system and app assets: copying, recursive deletion, measuring
 * and formatting sizes, MD5 digests, and reading or writing whole files as byte arrays. Readers
 * either check size up front (readFileBytes, readFileBytesSafe, readAsset) or grow a
 * ByteArrayBuilder or ByteArrayOutputStream until the stream ends. Methods differ in how they
 * fail: some throw IOException, others log through Logger and return false, "" or null, and a few
 * swallow errors silently. Streams opened here are passed to CommonUtils.closeQuietly in a finally
 * block, so they are released on early returns and exceptions too.
 */
package com.dalvolin.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import io.ByteArrayBuilder;

/**
 * 文件操作相关的工具集
 */
public class FileUtils {

    /**
     * Abstraction over opening readers, streams and File objects by path, so file access can be
     * swapped; DEFAULT maps each call straight onto FileReader, FileInputStream and File.
     */
    public interface FileAccessor {

        FileAccessor DEFAULT = new FileAccessor() {

            @Override
            public Reader openReader(String path) throws IOException {
                return new FileReader(path);
            }

            @Override
            public InputStream openInputStream(String path) throws IOException {
                return new FileInputStream(path);
            }

            @Override
            public File newFile(String path) {
                return new File(path);
            }
        };

        Reader openReader(String path) throws IOException;

        File newFile(String path);

        InputStream openInputStream(String path) throws IOException;
    }


    /**
     * 指定文件的最大读取大小（单位是字节），避免因为意外的大文件损坏程序
     */
    private static final long MAX_FILE_SIZE = 100 << 20; // 100M

    /**
     * 拷贝文件
     */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        // A missing source is not an error: nothing is copied and no exception is raised. Data
        // moves in 1 MiB chunks, so large files are never held in memory whole.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File srcFile = new File(srcPath);
            if (srcFile.exists()) {
                is = new FileInputStream(srcPath);
                fos = new FileOutputStream(destPath);
                byte[] buffer = new byte[1024 * 1024];
                int temp;
                while ((temp = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, temp);
                }
                // Closing inside the try lets a failure on close surface as IOException; the
                // finally block then closes whatever is still open quietly.
                is.close();
                fos.close();
            }
        } finally {
            if (is != null) {
                CommonUtils.closeQuietly(is);
            }
            if (fos != null) {
                CommonUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * 删除文件（夹）
     */
    public static boolean deleteRecursively(@NonNull File file) {
        // Children are deleted depth-first before the directory itself, since File.delete fails on
        // a non-empty directory. The first child that cannot be deleted stops the walk and returns
        // false, leaving the remaining entries in place.
        if (file.isDirectory()) {
            // list() returns null when the directory cannot be read; in that case only the final
            // delete is attempted.
            String[] files = file.list();
            if (files != null) {
                for (String child : files) {
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * 递归删除文件路径文件
     */
    public static boolean deleteFileTree(@Nullable File file) {
        // Null or missing paths return false, so a false result does not tell "nothing to delete"
        // apart from "delete failed".
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return file.delete();
            }
            // Unlike deleteRecursively, child failures are ignored and the walk goes on; the
            // result reflects only whether the directory itself was removed, which fails if any
            // child survived.
            for (File f : files) {
                deleteFileTree(f);
            }
            return file.delete();
        }
        return false;
    }

    /**
     * 读取assets目录下的文件
     */
    public static byte[] readAssetBytes(Context context, String fileName) throws IOException {
        // A null context yields null rather than an exception; an asset that cannot be opened
        // still throws from openAsset.
        if (context == null) {
            return null;
        }
        InputStream is = openAsset(context, fileName);
        try {
            return readStream(is);
        } finally {
            CommonUtils.closeQuietly(is);
        }
    }

    /**
     * Like readAssetBytes, but an asset longer than maxSize is refused with an IOException.
     */
    public static byte[] readAsset(Context context, String fileName, int maxSize) throws IOException {
        // The whole asset is read into memory before its length is compared, so maxSize limits
        // what is returned, not what is read.
        byte[] bytes = readAssetBytes(context, fileName);
        if (bytes != null && bytes.length > maxSize) {
            throw new IOException("File is too large.");
        }
        return bytes;
    }

    public static InputStream openAsset(Context context, String fileName) throws IOException {
        // A null AssetManager is turned into an IOException so callers handle it like any other
        // open failure.
        AssetManager am = context.getAssets();
        if (am == null) {
            throw new IOException("getAssets() failed");
        }
        return am.open(fileName);
    }

    /**
     * 获取文件md5值
     */
    @NonNull
    public static String getMd5(@Nullable File file) {
        // An empty string stands for every failure: a null file, a directory or missing path, or
        // any exception while hashing.
        if (file == null) {
            return "";
        }
        if (!file.isFile()) {
            return "";
        }
        int len;
        byte[] buffer = new byte[1024 * 1024];
        InputStream is = null;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            // read the data from file and update that data in the messageDigest
            while ((len = is.read(buffer)) != -1) {
                // The digest is fed chunk by chunk through a 1 MiB buffer, so memory use does not
                // grow with file size.
                messageDigest.update(buffer, 0, len);
            }
            is.close();
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
            return "";
        } finally {
            CommonUtils.closeQuietly(is);
        }
        // StringUtils2.toHex turns the 16-byte MD5 digest into hex text.
        return StringUtils2.toHex(messageDigest.digest(), false);  // to HexInfo format
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(File file) {
        // A null or missing file gives 0 and a plain file gives its length. For a directory, entry
        // lengths are summed and nested directories recurse; an exception part-way is logged and
        // the sum reached so far is returned.
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isFile())
                return file.length();
            try {
                File[] files = file.listFiles();
                if (files == null || files.length == 0)
                    return 0L;
                for (File value : files) {
                    size += value.isDirectory() ? getFileSize(value) : value.length();
                }
            } catch (Exception e) {
                Logger.debug("", e.getLocalizedMessage());
            }
        }
        return size;
    }

    /**
     * 获得文件或者文件夹大小
     */
    public static long getPathSize(String path) {
        // Unlike getFileSize, file sizes here come from getFileAvailableBytes. An IOException
        // anywhere is logged and the method returns 0.
        long size = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                size = getDirSize(file);
            } else {
                size = getFileAvailableBytes(file);
            }
        } catch (IOException e) {
            Logger.debug("", e.getLocalizedMessage());
        }
        return size;
    }

    private static long getFileAvailableBytes(@NonNull File file) throws IOException {
        FileInputStream fis = null;
        long fileSize = 0;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                // The size is taken from available() on a freshly opened stream rather than from
                // File.length; a missing file gives 0 without opening anything.
                fileSize = fis.available();
            }
        } finally {
            CommonUtils.closeQuietly(fis);
        }
        return fileSize;
    }

    /**
     * 格式化单位
     */
    public static String formatSize(long size) {
        StringBuffer fileSize = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.0");
        // Each branch picks the largest unit the size reaches, and the ###.0 pattern keeps one
        // decimal: 1536 becomes 1.5KB, 1048576 becomes 1.0MB, 512 stays 512B, and zero or negative
        // gives 0B.
        if (size >= 1024 * 1024 * 1024) {
            fileSize.append(df.format((double) size / (1024 * 1024 * 1024)));
            fileSize.append("GB");
        } else if (size >= 1024 * 1024) {
            fileSize.append(df.format((double) size / (1024 * 1024)));
            fileSize.append("MB");
        } else if (size >= 1024) {
            fileSize.append(df.format((double) size / 1024));
            fileSize.append("KB");
        } else if (size <= 0) {
            fileSize.append("0B");
        } else {
            fileSize.append((int) size);
            fileSize.append("B");
        }
        return fileSize.toString();
    }

    private static long getDirSize(File dir) throws IOException {
        File[] files = dir.listFiles();
        long dirSize = 0L;
        if (files == null || files.length == 0)
            return dirSize;
        for (File file : files) {
            // Recurses into subdirectories; a directory whose listFiles returns null or nothing
            // counts as 0.
            dirSize += file.isDirectory() ? getDirSize(file) : getFileAvailableBytes(file);
        }
        return dirSize;
    }

    public static byte[] readFileBytesSafe(@Nullable File file) {
        if (file != null) {
            InputStream is = null;
            try {
                if (file.isFile() && file.exists()) {
                    long fileLength = file.length();
                    // Only files from 1 byte up to MAX_FILE_SIZE (100 << 20 = 104857600 bytes) are
                    // read. Empty or larger files return null, and the cap keeps the int cast in
                    // the allocation in range.
                    if (fileLength > 0 && fileLength <= MAX_FILE_SIZE) {
                        byte[] result = new byte[(int) fileLength];
                        is = new FileInputStream(file);
                        // A single read must fill the whole array; a short read returns null
                        // instead of partial data.
                        if (result.length == is.read(result)) {
                            return result;
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                // ignored, nothing to do
            } finally {
                CommonUtils.closeQuietly(is);
            }
        }
        return null;
    }

    public static byte[] readFileBytes(@NonNull File file, int maxSize) throws IOException {
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        // The length check happens before the file is opened. The builder starts at the expected
        // size, and the loop keeps calling readInto, asking for fileSize bytes, while it returns a
        // positive count.
        int fileSize = (int) file.length();
        if (fileSize > maxSize) {
            throw new IOException("File is too large.");
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayBuilder builder = new ByteArrayBuilder(fileSize);
            while (builder.readInto(inputStream, fileSize) > 0) ;
            return builder.toByteArray();
        } finally {
            CommonUtils.closeQuietly(inputStream);
        }
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        final int bufferSize = 4096; // read size for each time
        // An asset's length is not known up front, so the builder starts at 4096 and is filled in
        // 4096-byte requests while readInto returns a positive count.
        ByteArrayBuilder builder = new ByteArrayBuilder(bufferSize);
        while (builder.readInto(inputStream, bufferSize) > 0) ;
        return builder.toByteArray();
    }

    @Nullable
    public static byte[] readPathBytes(String path) {
        // No size cap applies here. The file is copied through a 1 KiB buffer into a growing
        // ByteArrayOutputStream, and any IOException, including a missing file, returns null.
        if (path == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (; ; ) {
                int read = fis.read(buf);
                if (-1 == read) {
                    break;
                }
                baos.write(buf, 0, read);
            }
            baos.close();
            fis.close();
            return baos.toByteArray();
        } catch (IOException e) {
            // ignore
        } finally {
            CommonUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * 将 byte[] 中的一段数据（从 offset 开始、共 length 个），写到指定文件中
     *
     * @param bytes  byte数组，要写的数据所在
     * @param offset byte数组的起始位置（从0起）
     * @param length 要写的字节的数量
     * @throws IOException 写文件过程中发生的 IOException
     */
    public static void writeFileRange(File file, byte[] bytes, int offset, int length) throws IOException {
        // The result of mkdirs is ignored; if the directory still does not exist, opening the
        // stream throws instead.
        File fileDir = file.getParentFile();
        if (fileDir != null && (!fileDir.exists() || !fileDir.isDirectory())) {
            fileDir.mkdirs();
        }

        FileOutputStream fileos = null;
        try {
            // The stream is opened without append, so existing contents are replaced by exactly
            // length bytes starting at offset.
            fileos = new FileOutputStream(file);
            fileos.write(bytes, offset, length);
        } finally {
            CommonUtils.closeQuietly(fileos);
        }
    }

    public static boolean writeFile(File file, byte[] bytes) {
        return writeFileBytes(file, bytes, false);
    }

    public static boolean writeFileBytes(File file, byte[] bytes, boolean append) {
        // Null or empty data is refused with false, so no empty file is ever created through this
        // path.
        if (file == null || bytes == null || bytes.length == 0) {
            return false;
        }
        File fileDir = file.getParentFile();

        // A parent directory that cannot be created makes the call return false before any stream
        // is opened.
        if (null != fileDir && !fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                return false;
            }
        }
        FileOutputStream fileos = null;
        try {
            // append chooses between extending the file and replacing its contents; writeFile
            // passes false and writeFileString passes true.
            fileos = new FileOutputStream(file, append);
            fileos.write(bytes);
            return true;
        } catch (IOException e) {
            Logger.debug("", e.getLocalizedMessage());
            return false;
        } finally {
            CommonUtils.closeQuietly(fileos);
        }
    }

    public static boolean writeFileString(File file, String str) {
        // Strings are appended, not overwritten, and are encoded with the platform default charset
        // through getBytes().
        if (StringUtils2.isEmpty(str)) {
            return false;
        }
        return writeFileBytes(file, str.getBytes(), true);
    }

    public static boolean writeNewFile(File file, byte[] bytes, boolean failIfExists) {
        FileOutputStream fileos = null;
        try {
            File fileDir = file.getParentFile();
            if (fileDir != null && !fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    return false;
                }
            }
            // A missing path, or one that is not a plain file, goes through createNewFile. An
            // existing file is overwritten unless failIfExists is set, in which case the call
            // returns false. Unlike writeFileBytes, an empty array is written and leaves an empty
            // file.
            if (!file.isFile() || !file.exists()) {
                file.createNewFile();
            } else if (failIfExists) {
                return false;
            }
            fileos = new FileOutputStream(file, false);
            fileos.write(bytes);
            fileos.close();
            return true;
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
            return false;
        } finally {
            CommonUtils.closeQuietly(fileos);
        }
    }

}
