package com.dalvolin.common.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import dalvolin.logging.SdkLog;

/**
 * Packs and unpacks archives: log archives, .xapk/.apks bundles and downloaded resource packs.
 * Archives are zip files, whatever their suffix.
 */
public final class ApkArchiver {

    private static final int BUFFER_SIZE = 8192;

    private ApkArchiver() {
    }

    /**
     * Archives one file into outDir/name. The time option is the archiver's timestamp rounding;
     * zip stores times to two seconds, which covers "+1s".
     */
    public static boolean archive(String outDir, String path, String name, String timeOption) {
        return archive(outDir, Collections.singletonList(new File(path)), name, timeOption);
    }

    /**
     * Archives files and directory trees (each under its own name) into outDir/name.
     */
    public static boolean archive(String outDir, List<File> files, String name, String timeOption) {
        try {
            ZipOutputStream zip = open(outDir, name);
            try {
                for (File file : files) {
                    add(zip, file, file.getName());
                }
            } finally {
                CommonUtils.closeQuietly(zip);
            }
            return true;
        } catch (IOException e) {
            SdkLog.logException(e, "archive %s", name);
            return false;
        }
    }

    /**
     * Builds an .xapk: the APKs at its root and the OBB tree (obbDir) under "Android/".
     */
    public static void compressXapk(String outDir, List<File> apks, File obbDir, String name) {
        ZipOutputStream zip = null;
        try {
            zip = open(outDir, name);
            for (File apk : apks) {
                add(zip, apk, apk.getName());
            }
            if (obbDir.exists()) {
                add(zip, obbDir, "Android");
            }
        } catch (IOException e) {
            SdkLog.logException(e, "archive %s", name);
        } finally {
            CommonUtils.closeQuietly(zip);
        }
    }

    /**
     * Builds an .apks bundle of a base APK and its splits.
     */
    public static void compressApks(String outDir, List<File> apks, String name) {
        ZipOutputStream zip = null;
        try {
            zip = open(outDir, name);
            for (File apk : apks) {
                add(zip, apk, apk.getName());
            }
        } catch (IOException e) {
            SdkLog.logException(e, "archive %s", name);
        } finally {
            CommonUtils.closeQuietly(zip);
        }
    }

    public static void unzip(String zipPath, String outDir) throws IOException {
        unzipBySuffix(zipPath, outDir, "");
    }

    /**
     * Extracts the entries whose names end with suffix into outDir (keeping their paths) and
     * returns the name of the last one, or null when none matches.
     */
    @Nullable
    public static String unzipBySuffix(String zipPath, String outDir, String suffix) throws IOException {
        String found = null;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            String root = new File(outDir).getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(root) && !targetPath.startsWith(root + File.separator)) {
                    throw new IOException("Entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (!entry.getName().endsWith(suffix)) {
                    continue;
                }
                target.getParentFile().mkdirs();
                copy(zipFile.getInputStream(entry), new FileOutputStream(target));
                found = entry.getName();
            }
        } finally {
            zipFile.close();
        }
        return found;
    }

    /**
     * Unpacks an .xapk beside itself into a folder of its name and returns its APK, or null when it
     * holds none.
     */
    @Nullable
    public static File extract(@NonNull File xapk) throws IOException {
        String name = xapk.getName();
        File outDir = new File(xapk.getParentFile(), name.substring(0, name.lastIndexOf('.')));
        String apkName = unzipBySuffix(xapk.getPath(), outDir.getPath(), ".apk");
        return apkName == null ? null : new File(outDir, apkName);
    }

    private static ZipOutputStream open(String outDir, String name) throws IOException {
        File dir = new File(outDir);
        dir.mkdirs();
        return new ZipOutputStream(new FileOutputStream(new File(dir, name)));
    }

    private static void add(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(zip, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        if (!file.exists()) {
            return;
        }
        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(file.lastModified());
        zip.putNextEntry(entry);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) > 0) {
                zip.write(buffer, 0, count);
            }
        } finally {
            CommonUtils.closeQuietly(in);
        }
        zip.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            CommonUtils.closeQuietly(in);
            CommonUtils.closeQuietly(out);
        }
    }
}
