/*
 * Copies game data and obb content from local files into external storage, either through
 * DocumentFile trees with content-resolver streams or through plain java.io.File paths, and
 * measures file and directory sizes. Game data flows from copyDataFilesToGameDir to
 * copyDataFileOrThrow to copyDataFile, which copies a single file directly or recurses through
 * copyAllResFiles; both stream with the 100 KB buffer. The document-tree obb path goes from
 * copyObbFileOrThrow to copyObbFile, which uses getObbDocumentDir and copyAllFiles with the 1 KB
 * buffer. copyObbFileToTarget instead walks java.io paths through copyObbFileEntry and
 * copyObbFilesUnderDir. Boolean methods report failed preconditions as false, and the OrThrow
 * wrappers turn false into an exception, using the context from AppMain.
 */
package cn.valnetia.gamemaster.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.download.PermissionHelper;

import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import exceptions.CopyFailedException;
import dalvolin.logging.SdkLog;

public class DataFileUtils {
    /**
     * Passed as the first format argument of most log messages in this class, so install-related
     * lines share one prefix.
     */
    public static final String INSTALL_TAG = "DalvolinInstall";

    /**
     * 注意，方法如果抛出异常，则说明复制游戏数据文件失败。
     * */
    public static void copyDataFilesToGameDir(Context context, String packageName, File[] obbFiles) throws IOException {
        // The package's data directory is reached as a document tree; if no DocumentFile can be
        // built, the method throws before anything is written.
        Uri obbUri = ExternalStorageUtil.getDataUri(packageName);
        DocumentFile gameDir = DocumentFile.fromTreeUri(context, obbUri);
        if (gameDir == null) {
            throw new IOException("checkCopyResFile Copy data file failed, no game directory");
        } else {
            SdkLog.logDebug(
                    "[%s] - checkCopyResFile gameDir name:%s, parentFile:%s, type:%s, uri:%s",
                    "DalvolinDownload",
                    gameDir.getName(),
                    gameDir.getParentFile(),
                    gameDir.getType(),
                    gameDir.getUri());
        }
        // When the environment check says so, files go into a child directory named after the
        // package, which is reused if present and created otherwise. createDirectory can return
        // null, hence the second null check.
        if (DalvolinEnvUtils.shouldUsePackageSubDir()) {
            DocumentFile preObbFile = gameDir.findFile(packageName);
            gameDir = preObbFile == null ? gameDir.createDirectory(packageName) : preObbFile;
            if (gameDir == null) {
                throw new IOException("checkCopyResFile Copy data file failed, no package directory");
            }
        }

        // obbFiles must not be null, but null entries are skipped. The first entry that fails
        // throws from copyDataFileOrThrow, so earlier entries stay copied and later ones are never
        // attempted.
        for (File sourceFile : obbFiles) {
            if (null != sourceFile) {
                copyDataFileOrThrow(sourceFile, gameDir);
            }
        }
    }

    /**
     * 复制所有文件或目录
     * 递归
     */
    public static boolean copyAllFiles(Context context, DocumentFile sourceParentFile, DocumentFile targetFile) {
        // Null arguments end the copy with false and a log line, before anything is touched.
        if (sourceParentFile == null || targetFile == null) {
            SdkLog.logAssert(
                    "[%s] - Copy all files, sourceParentFile or targetFile is null, return false",
                    INSTALL_TAG);
            return false;
        }

        // These checks run again at every recursion level. A false from a child call is ignored,
        // so a true result only means the top level passed its checks.
        if (!sourceParentFile.exists() || !targetFile.canWrite()) {
            SdkLog.logAssert(
                    "[%s] - Copy all files, sourceParentFile does not exist or targetFile can not write, return false",
                    INSTALL_TAG);
            return false;
        }

        DocumentFile[] files = sourceParentFile.listFiles();
        for (DocumentFile file : files) {
            if (null == file) {
                continue;
            }

            if (file.isFile()) {
                String mimeType = file.getType();
                String fileName = file.getName();
                // Files whose MIME type or name is empty are skipped silently, because createFile
                // is given both values.
                if (StringUtils2.isEmpty(mimeType) ||
                        StringUtils2.isEmpty(fileName)) {
                    continue;
                }
                // Like copyAllResFiles, a same-named target entry is deleted first.
                DocumentFile oldFile = targetFile.findFile(fileName);
                if (oldFile != null) {
                    oldFile.delete();
                }
                // If createFile returns null, copyStreamSmallBuffer returns false. That result is
                // only logged and does not change this method's return value.
                DocumentFile newFile = targetFile.createFile(mimeType, fileName);
                boolean result = copyStreamSmallBuffer(context, file, newFile);

                SdkLog.logDebug(
                        "[%s] - copyAllFiles writeFileByStream:%s, result:%s",
                        INSTALL_TAG, fileName, result);
            } else {
                String childDirName = file.getName();
                if (!StringUtils2.isEmpty(childDirName)) {
                    SdkLog.logDebug(
                            "[%s] - copyAllFiles document child directory:%s",
                            INSTALL_TAG, childDirName);
                    // An existing child is reused only when it is a directory; otherwise a new
                    // directory is created and passed to the recursive call.
                    DocumentFile childDir = targetFile.findFile(childDirName);
                    copyAllFiles(
                            context,
                            file,
                            childDir != null && childDir.isDirectory() ?
                                    childDir : targetFile.createDirectory(childDirName));
                }
            }
        }

        // Reached whenever the top-level checks passed, even if some individual file copies
        // failed.
        return true;
    }

    /**
     * 递归复制 sourceParentDir 下的所有文件与目录到 targetParentDir。
     *
     * isNewCreatedTargetDir 为 false 时，先删除目标目录中与源文件同名的文件；
     * 已存在的同名子目录会被复用。
     * */
    public static boolean copyAllResFiles(
            @NonNull Context context,
            DocumentFile sourceParentDir,
            DocumentFile targetParentDir,
            boolean isNewCreatedTargetDir) {

        // Same preconditions as copyAllFiles: nulls, a missing source or an unwritable target give
        // false without copying.
        if (sourceParentDir == null || targetParentDir == null) {
            SdkLog.logAssert(
                    "[%s] - Copy all files, sourceParentFile or targetFile is null, return false",
                    INSTALL_TAG);
            return false;
        }

        if (!sourceParentDir.exists() || !targetParentDir.canWrite()) {
            SdkLog.logAssert(
                    "[%s] - Copy all files, sourceParentFile does not exist or targetFile can not write, return false",
                    INSTALL_TAG);
            return false;
        }

        DocumentFile[] sourceFiles = sourceParentDir.listFiles();

        // Overwrite pass, run once per level before any copying. Every target entry whose name
        // equals a source file's name is deleted, including a same-named target directory, so the
        // later createFile calls do not meet an existing entry.
        if (!isNewCreatedTargetDir) {
            /*
            在 targetParentDirs 中覆盖旧文件。
            遍历所有目标文件
            * */
            List<String> fileNames = new ArrayList<>();
            for (DocumentFile file1 : sourceFiles) {
                if (null != file1 && file1.isFile()) {
                    fileNames.add(file1.getName());
                }
            }

            // If this source level holds only directories, the target listing is skipped, because
            // nothing would match.
            if (!fileNames.isEmpty()) {
                DocumentFile[] targetFiles = targetParentDir.listFiles();
                for (DocumentFile file : targetFiles) {
                    if (null == file) {
                        continue;
                    }

                    if (fileNames.contains(file.getName())) {
                        file.delete();
                    }
                }
            }
        }

        for (DocumentFile sourceFile : sourceFiles) {
            if (null == sourceFile) {
                continue;
            }

            if (sourceFile.isFile()) {
                String mimeType = sourceFile.getType();
                String fileName = sourceFile.getName();
                // Only an empty name skips a file. Unlike copyAllFiles, an empty MIME type is
                // still passed to createFile.
                if (StringUtils2.isEmpty(fileName)) {
                    continue;
                }

                DocumentFile newFile = targetParentDir.createFile(mimeType, fileName);
                // The copy result is only logged; the method still returns true afterwards.
                boolean result = copyStreamLargeBuffer(context, sourceFile, newFile);

                SdkLog.logDebug(
                        "[%s] - copyAllResFiles write File:%s, " +
                                "file type:%s, isNewCreatedTargetDir:%s, result:%s",
                        INSTALL_TAG, fileName, mimeType, isNewCreatedTargetDir, result);
            } else {
                String childDirName = sourceFile.getName();
                if (!StringUtils2.isEmpty(childDirName)) {
                    SdkLog.logDebug(
                            "[%s] - copyAllResFiles document child directory:%s, isNewCreatedTargetDir:%s",
                            INSTALL_TAG, childDirName, isNewCreatedTargetDir);

                    // A freshly created target holds nothing, so children are created without
                    // lookups and the true flag is passed down, which skips the overwrite pass at
                    // every deeper level.
                    if (isNewCreatedTargetDir) {
                        copyAllResFiles(
                                context,
                                sourceFile,
                                targetParentDir.createDirectory(childDirName),
                                true);

                    } else {
                        // An existing child directory is reused with the flag false, so its
                        // same-named files get the overwrite pass. A missing child is created and
                        // treated as new, for example a source subdirectory named assets with no
                        // target counterpart gets the flag true.
                        DocumentFile childDir = targetParentDir.findFile(childDirName);
                        boolean isChildNewDir = false;
                        if (childDir == null) {
                            isChildNewDir = true;
                            childDir = targetParentDir.createDirectory(childDirName);
                        }
                        copyAllResFiles(
                                context,
                                sourceFile,
                                childDir,
                                isChildNewDir);
                    }
                }
            }
        }

        return true;
    }

    public static boolean copyDataFile(@NonNull Context context,
                                       @NonNull File sourceFile,
                                       @NonNull DocumentFile targetParentDir) {
        // The lookup happens before branching, so both the file and the directory case know
        // whether a same-named target entry already exists.
        DocumentFile targetFileOrDir = targetParentDir.findFile(sourceFile.getName());

        // The file-backed wrapper supplies the name, MIME type and URI that the document calls
        // below use.
        DocumentFile sourceDocumentFile = toDocumentFile(sourceFile);
        String name = sourceDocumentFile.getName();
        Boolean isFile = sourceFile.isFile();
        // The parent's name is gathered only for the debug log.
        String dirName = sourceDocumentFile.getParentFile() == null ?
                "" :
                sourceDocumentFile.getParentFile().getName();
        String type = sourceDocumentFile.getType();
        Uri uri = sourceDocumentFile.getUri();

        SdkLog.logDebug(
                "[%s] - copyDataFile root sourceDocumentFile this:%s, name:%s, " +
                        "isFile:%s, parentFile:%s, type:%s, uri:%s",
                INSTALL_TAG,
                sourceDocumentFile,
                name,
                isFile,
                dirName,
                type,
                uri);

        boolean isNewCreatedTargetDir = false;
        boolean result;

        // Single-file case: any existing same-named target entry is deleted first, whatever its
        // kind, and then a new file is created and filled with the 100 KB buffer.
        if (sourceFile.isFile()) {
            if (targetFileOrDir != null) {
                /*
                目标文件已经存在，执行覆盖
                 */
                targetFileOrDir.delete();
            }
            String mimeType = sourceDocumentFile.getType();
            String fileName = sourceDocumentFile.getName();
            // The deletion above has already happened when an empty name makes this branch return
            // false.
            if (StringUtils2.isEmpty(fileName)) {
                return false;
            }

            DocumentFile newFile = targetParentDir.createFile(mimeType, fileName);
            result = copyStreamLargeBuffer(context, sourceDocumentFile, newFile);

            SdkLog.logDebug(
                    "[%s] - copyDataFile root directly write file name:%s, " +
                            "file type:%s, result:%s",
                    INSTALL_TAG, fileName, mimeType, result);
        } else {
            // Directory case: a missing target directory is created and flagged as new, so
            // copyAllResFiles skips its overwrite pass. An existing one is reused with the flag
            // false.
            if (targetFileOrDir == null) {
                isNewCreatedTargetDir = true;
                targetFileOrDir = targetParentDir.createDirectory(sourceFile.getName());
            }
            result = copyAllResFiles(
                    context,
                    sourceDocumentFile,
                    targetFileOrDir,
                    isNewCreatedTargetDir);
        }
        return result;
    }

    /**
     * 复制数据包文件或目录
     */
    public static void copyDataFileOrThrow(@NonNull File sourceFile,
                                           @NonNull DocumentFile targetParentDir) throws IOException {
        // Uses the application-wide context rather than one passed in by the caller.
        Context context = AppMain.getContext();
        // Turns copyDataFile's false result into an IOException, which stops
        // copyDataFilesToGameDir's loop.
        if (!copyDataFile(context, sourceFile, targetParentDir)) {
            throw new IOException("Copy data file failed");
        }
    }

    public static boolean copyObbFile(Context context, File sourceFile, @NonNull String packageName) {
        // Without obb permission the method returns false before touching either side.
        if (!PermissionHelper.hasObbPermission(context)) {
            SdkLog.logAssert(
                    "[%s] - Copy obb file without permission, return.",
                    INSTALL_TAG);
            return false;
        }


        SdkLog.logDebug(
                "[%s] - copyObbFile source file:%s, packageName:%s",
                INSTALL_TAG, sourceFile.getAbsolutePath(), packageName);

        // The target is the sub-directory named packageName in the system obb tree, created if
        // absent; a null result means the tree could not be reached.
        DocumentFile targetRootFile = getObbDocumentDir(context, packageName);

        if (targetRootFile == null) {
            SdkLog.logAssert(
                    "[%s] - Copy obb file, system obb dir is null, return.",
                    INSTALL_TAG);
            return false;
        }

        DocumentFile sourceRootFile = toDocumentFile(sourceFile);

        // The children of sourceFile are copied into the target directory, not sourceFile itself,
        // each file being replaced and streamed with the 1 KB buffer.
        return copyAllFiles(context, sourceRootFile, targetRootFile);
    }

    public static void copyObbFileToTarget(String srcObbFilePath) throws IOException {
        SdkLog.logDebug(
                "[%s] - copyObbFileToTarget srcObbFilePath=%s",
                INSTALL_TAG, srcObbFilePath);

        // srcObbFilePath is treated as a directory. listFiles returns null for a non-directory or
        // an I/O error, and that case returns silently, as does an empty directory.
        File obbParentFile = new File(srcObbFilePath);

        File[] obbFiles = obbParentFile.listFiles();

        if (obbFiles == null || obbFiles.length == 0) {
            return;
        }

        String targetObbFileParentPath = null;

        // Any exception while resolving the obb path is treated like a null path, so the method
        // logs and returns without copying or throwing.
        try {
            targetObbFileParentPath = ExternalStorageUtil.getObbDirPath();
        } catch (Exception exception) {
            // 获取失败时按 null 处理
        }


        if (null == targetObbFileParentPath) {
            SdkLog.logAssert(
                    "[%s] - copyObbFileToTarget externalDir is null",
                    INSTALL_TAG);
            return;
        }

        for (File sourceObbFile : obbFiles) {
            // For an obb path /storage/obb and an entry named com.example.game, targetPath becomes
            // /storage/obb/com.example.game/ with the trailing separator that copyObbFilesUnderDir
            // needs.
            String targetPath = String.format("%s/%s",
                    targetObbFileParentPath, sourceObbFile.getName())
                    + File.separator;
            // Each entry is handled as a directory. A plain file lists as null in
            // copyObbFilesUnderDir, so only subdirectories contribute copied content.
            copyObbFileEntry(sourceObbFile, targetPath);
        }
    }

    public static void copyObbFileEntry(File sourceObbFile, String targetDir) throws IOException {
        // Passes the source's absolute path straight through; targetDir must already end with a
        // separator.
        copyObbFilesUnderDir(sourceObbFile.getAbsolutePath(), targetDir);
    }

    /**
     * 复制游戏 obb 文件为整个文件夹
     */
    public static void copyObbFileOrThrow(@NonNull File sourceObbFile) throws IOException {
        // The source folder's own name is used as the package name, so it decides which obb
        // sub-directory receives the copy.
        Context context = AppMain.getContext();


        // A false result from copyObbFile, whether from missing permission, an unreachable obb
        // tree or failed checks, becomes a CopyFailedException.
        if (!copyObbFile(context, sourceObbFile, sourceObbFile.getName())) {
            throw new CopyFailedException("Copy obb file failed above S.");
        }
    }

    /**
     * 递归复制 fromDirectory 下的所有文件到 toDirectory，
     * toDirectory 需以路径分隔符结尾。
     */
    public static void copyObbFilesUnderDir(String fromDirectory, String toDirectory) throws IOException {
        SdkLog.logDebug("[%s] - copyObbFilesUnderS fromFile: %s, toFile: %s",
                INSTALL_TAG, fromDirectory, toDirectory);
        File fromDir = new File(fromDirectory);
        // A missing source directory, or one whose listing is null, ends the call silently with no
        // exception.
        if (!fromDir.exists()) {
            return;
        }

        File[] obbFiles = fromDir.listFiles();
        if (obbFiles == null) {
            return;
        }

        File toDir = new File(toDirectory);
        // A failed mkdirs is only logged; the copy loop still runs against the missing directory.
        if (!toDir.exists()) {
            if (!toDir.mkdirs()) {
                SdkLog.logDebug("[%s] - targetDir mkdirs fail, targetDir : %s",
                        INSTALL_TAG,
                        toDir.getAbsolutePath());
            }
        }

        for (File obbFile : obbFiles) {
            SdkLog.logDebug("[%s] - copyObbFilesUnderS obbFile: %s",
                    INSTALL_TAG, obbFile.getAbsolutePath());
            if (obbFile.isFile()) {
                // Target paths are built by plain concatenation, which is why toDirectory must end
                // with a separator: "out/" plus "main.obb" gives "out/main.obb", while "out" would
                // give "outmain.obb".
                File targetFile = new File(toDirectory + obbFile.getName());
                // An existing target is deleted and recreated empty before FileUtils.copyFile
                // writes it.
                if (targetFile.exists()) {
                    targetFile.delete();
                    targetFile.createNewFile();
                }
                FileUtils.copyFile(obbFile.getAbsolutePath(), toDirectory + obbFile.getName());
            } else {
                // The recursive call appends a separator, keeping the trailing-separator rule for
                // each deeper level.
                copyObbFilesUnderDir(obbFile.getAbsolutePath(), toDirectory + obbFile.getName() + File.separator);
            }
        }
    }

    //region file utils

    /**
     * Convert java.io.File to androidx.documentfile.provider.DocumentFile
     *
     * @param file java.io.File
     * @return DocumentFile
     */

    public static DocumentFile toDocumentFile(@NonNull File file) {
        // Wraps the path without checking that it exists; the result reads the file system on each
        // call.
        return DocumentFile.fromFile(file);
    }

    /**
     * Get file or files size.
     *
     * @param documentFile file or direcotry.
     * @return file or files size.
     */
    public static long getFileOrFilesSize(DocumentFile documentFile) {
        // A null argument counts as 0 bytes. A directory is summed recursively, and anything else
        // reports its own length.
        if (documentFile == null) {
            return 0;
        }
        long filesize = 0;
        if (documentFile.isDirectory()) {
            filesize = getDirectorySize(documentFile);
        } else {
            filesize = documentFile.length();
        }
        SdkLog.logDebug("[%s] - getFileOrFilesSize file size=%s",
                INSTALL_TAG, filesize);
        return filesize;
    }

    /**
     * Get the size of the file or directory at the given path
     */
    public static long getFilePathSize(String filePath) {
        // A path that does not exist is not a directory, so it takes the length branch, and
        // java.io.File reports 0 for it.
        File srcFile = new File(filePath);
        DocumentFile srcFileDocument = toDocumentFile(srcFile);
        return getFileOrFilesSize(srcFileDocument);
    }

    /**
     * Get the total size of all files in the directory
     */
    private static long getDirectorySize(DocumentFile directory) {
        long size = 0;
        // Only file lengths are added, found by recursing into subdirectories. For example, a
        // 100-byte file beside a subdirectory holding a 50-byte file gives 150.
        DocumentFile[] documents = directory.listFiles();
        if (documents.length == 0) {
            return 0;
        }
        for (DocumentFile document : documents) {
            size += document.isDirectory() ? getDirectorySize(document) : document.length();
        }
        return size;
    }

    /**
     * @param obbDirName 系统 obb 目录下的子目录名
     * @return 系统 obb 目录下名为 obbDirName 的目录，不存在时创建；
     * 无法访问系统 obb 目录时返回 null
     */
    @Nullable
    public static DocumentFile getObbDocumentDir(
            Context context, String obbDirName)
            throws UnsupportedOperationException {

        // A fixed document-tree URI for the Android/obb folder on primary storage; reaching it
        // through the tree depends on the obb permission that copyObbFile checks first.
        Uri obbUri = Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
        DocumentFile systemObbDir =
                DocumentFile.fromTreeUri(context, obbUri);

        if (systemObbDir == null) {
            return null;
        }
        // The directory is looked up first and created only if absent; createDirectory may return
        // null, which the @Nullable return passes on.
        DocumentFile sourceObbDir = systemObbDir.findFile(obbDirName);
        return sourceObbDir == null ?
                systemObbDir.createDirectory(obbDirName) :
                sourceObbDir;
    }

    //region ContentResolver

    /**
     * 使用 1024 字节缓冲区复制文档内容
     * */
    private static boolean copyStreamSmallBuffer(Context context,
                                                 @Nullable DocumentFile sourceFile,
                                                 @Nullable DocumentFile targetFile) {
        // Null documents give false; this also covers a createFile call that returned null in the
        // callers.
        if (sourceFile == null || targetFile == null) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(sourceFile.getUri());
             OutputStream out = context.getContentResolver().
                    openOutputStream(targetFile.getUri())) {
            byte[] buffer = new byte[1024];
            int len;
            // Copies in chunks of at most 1024 bytes until read returns -1 at end of stream.
            while (-1 != (len = in.read(buffer))) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            SdkLog.logException(e, "");
            return false;
        }
    }

    /**
     * 使用 100KB 缓冲区复制文档内容
     * */
    private static boolean copyStreamLargeBuffer(Context context,
                                                 @Nullable DocumentFile sourceFile,
                                                 @Nullable DocumentFile targetFile) {
        if (sourceFile == null || targetFile == null) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(sourceFile.getUri());
             OutputStream out =
                    context.getContentResolver().openOutputStream(targetFile.getUri())) {
            // 100 * 1024 = 102400 bytes per read, so large files need far fewer loop passes than
            // the 1 KB variant.
            byte[] buffer = new byte[100 * 1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            SdkLog.logException(e, "");
            return false;
        }
    }

    //endregion
    //endregion
}
