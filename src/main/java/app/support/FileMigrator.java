package app.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMigrator {


    public static void run(String[] args) {
        File sourceDir = new File("/sdcard/source_folder");
        File targetDir = new File("/sdcard/target_folder");
        boolean success = moveDirectory(sourceDir, targetDir);
        if (success) {
            System.out.println("迁移成功！");
        } else {
            System.out.println("迁移失败！");
        }
    }

    /**
     * Returns true whenever the copy completes; any read or write failure arrives as IOException
     * instead.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read signals end of stream with -1.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        return true;
    }

    // Moves the contents of srcDir into dstDir recursively, removing emptied source subdirectories.
    public static boolean moveDirectory(File srcDir, File dstDir) {
        // A missing or non-directory source fails at once, before anything is created at the
        // destination.
        if (srcDir == null || dstDir == null || !srcDir.exists() || !srcDir.isDirectory()) {
            return false;
        }
        if (!dstDir.exists()) {
            if (!dstDir.mkdirs()) {
                return false;
            }
        }
        // listFiles yields null on an I/O error, which fails the move.
        File[] files = srcDir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            File dstFile = new File(dstDir, file.getName());
            if (file.isDirectory()) {
                // The first failed entry stops the walk, leaving entries already moved at the
                // destination.
                if (!moveDirectory(file, dstFile)) {
                    return false;
                }
                // A subdirectory is removed only after its contents have moved, and a failed
                // delete is logged without failing the move.
                if (!file.delete()) {
                    System.err.println("无法删除目录: " + file.getAbsolutePath());
                }
            } else {
                if (!moveFile(file, dstFile)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Tries a rename first and falls back to copy and delete.
    public static boolean moveFile(File srcFile, File dstFile) {
        File dstParent = dstFile.getParentFile();
        if (dstParent != null && !dstParent.exists()) {
            if (!dstParent.mkdirs()) {
                ErrorLogger.logError("!parent.mkdirs()");
                return false;
            }
        }
        if (!srcFile.renameTo(dstFile)) {
            try {
                if (!copyFile(srcFile, dstFile)) {
                    ErrorLogger.logError("copyFile error " + srcFile + " -> " + dstFile);
                    return false;
                }
                // The copy has succeeded here, so a failed delete is only logged and the file
                // remains in both places.
                if (!srcFile.delete()) {
                    ErrorLogger.logError("无法删除源文件: " + srcFile.getAbsolutePath());
                }
            } catch (IOException e) {
                ErrorLogger.logError("文件复制出错: " + e.getMessage());
                return false;
            }
        }
        return true;

    }
}
