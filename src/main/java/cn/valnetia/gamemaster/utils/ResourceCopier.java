/*
 * Copies files and directory trees into a storage-access-framework DocumentFile target.
 * copyDataFiles first counts every regular file under the source directories into
 * pendingFileCount, then handles each entry with copyDataEntry. Top-level files are copied at
 * once. Directories go through copyAllFiles, which posts prepareDirectoryCopy to the serial
 * executor; that removes stale target files, and CopyFilesCallback then starts copyFilesParallel
 * and copyFilesSequential, which recurse into subdirectories through copyAllFiles again. Each
 * nested file copy decrements the counter. The counter is never reset, so a reused instance
 * carries its count over.
 */
package cn.valnetia.gamemaster.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import cn.valnetia.gamemaster.AppMain;

import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.dalvolin.common.Callback;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.thread.ThreadPools;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import dalvolin.logging.SdkLog;

/**
 * Results go through resultCallback: TRUE when pendingFileCount reaches zero after a copy (or,
 * with nothing counted, once copyDataFiles has copied its entries), FALSE on each failed copy, so
 * it can be called more than once and with both values.
 */
public class ResourceCopier {


    public static final String LOG_TAG = "AcmeCN";

    /**
     * Counts only files found inside source directories. It drops by one after each nested copy
     * attempt, whether or not that copy succeeded. Top-level files are neither counted nor
     * decremented.
     */
    private volatile AtomicInteger pendingFileCount = new AtomicInteger(0);
    /**
     * Number of chunks, and so of tasks, used for both the parallel copy and the parallel delete.
     */
    private static final int THREAD_COUNT = 4;
    @NonNull
    private final Callback<Boolean> resultCallback;

    public ResourceCopier(@NonNull Callback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Static entry point used by CopyFilesCallback to reach the private copyFilesParallel.
     */
    static void startParallelCopy(ResourceCopier copier, Context context, boolean isNewCreatedTargetDir, DocumentFile[] sourceFiles, DocumentFile targetFile) {
        copier.copyFilesParallel(context, isNewCreatedTargetDir, sourceFiles, targetFile);
    }

    private void countSourceFiles(File sourceParentFile) {
        if (sourceParentFile == null) {
            SdkLog.logAssert("[%s] - calculate source files, sourceParentFile null, return", LOG_TAG);
            return;
        }
        if (!sourceParentFile.exists()) {
            SdkLog.logAssert("[%s] - calculate source files, sourceParentFile does not exist, return", LOG_TAG);
            return;
        }
        // A top-level file adds nothing to the count; copyDataEntry copies it directly without
        // touching the counter.
        if (sourceParentFile.isFile()) {
            return;
        }
        DocumentFile sourceParentDocumentFile = DocumentFile.fromFile(sourceParentFile);
        countFilesRecursively(sourceParentDocumentFile);
    }

    private void countFilesRecursively(DocumentFile sourceParentFile) {
        if (sourceParentFile == null) {
            SdkLog.logAssert("[%s] - calculate source files, sourceParentFile null, return", LOG_TAG);
            return;
        }

        if (!sourceParentFile.exists()) {
            SdkLog.logAssert("[%s] - calculate source files, sourceParentFile does not exist, return", LOG_TAG);
            return;
        }

        DocumentFile[] files = sourceParentFile.listFiles();
        for (DocumentFile file : files) {
            if (file == null) {
                continue;
            }
            if (file.isFile()) {
                pendingFileCount.getAndIncrement();
                continue;
            }
            // Directories with an empty name are skipped here just as copyFilesSequential skips
            // them, so their files are neither counted nor copied.
            String directoryName = file.getName();
            if (StringUtils2.isEmpty(directoryName)) {
                continue;
            }
            SdkLog.logDebug("[%s] - calculate source files:%s, next directory:%s", LOG_TAG, pendingFileCount.get(), directoryName);
            countFilesRecursively(file);
        }
    }

    // 文件数超过100时分多个线程复制
    private void copyFilesParallel(@NonNull Context context, boolean isNewCreatedTargetDir, @NonNull DocumentFile[] sourceFiles, @NonNull DocumentFile targetFile) {
        int length = sourceFiles.length;
        // Above 100 entries, the array is split into 4 contiguous chunks and the first `remainder`
        // chunks get one extra entry. For 103 entries: size 25, remainder 3, giving chunks of 26,
        // 26, 26 and 25 at indices 0–25, 26–51, 52–77 and 78–102. The AtomicInteger keeps
        // decrements from concurrent chunks consistent.
        if (length > 100) {
            int subListSize = length / THREAD_COUNT;
            int remainder = length % THREAD_COUNT;
            int fromIndex = 0;
            for (int i = 0; i < THREAD_COUNT; i++) {
                int extraTimes = i < remainder ? 1 : 0;
                DocumentFile[] subList = Arrays.copyOfRange(sourceFiles, fromIndex, fromIndex + subListSize + extraTimes);
                // Copies of the loop variables are made so the lambda captures effectively final
                // values.
                int currentFromIndex = fromIndex;
                int currentSize = subListSize + extraTimes;
                int index = i;
                SdkLog.logDebug("[%s] - copy split sub list size:%s, from index:%s, length:%s",
                        LOG_TAG, currentSize, currentFromIndex, subList.length);
                ThreadHelper.execute("write_file_" + index, () -> {
                    copyFilesChunk(context, isNewCreatedTargetDir, subList, targetFile);
                });
                fromIndex += subListSize + extraTimes;
            }
        } else {
            // At 100 entries or fewer, copying runs on the calling thread, which is the serial
            // executor when reached through copyAllFiles.
            copyFilesSequential(context, isNewCreatedTargetDir, sourceFiles, targetFile);
        }
    }

    /**
     * Files are copied here; subdirectories go through copyAllFiles, which posts them to the serial
     * background thread, so nested copies finish later.
     */
    private void copyFilesSequential(@NonNull Context context, boolean isNewCreatedTargetDir, @NonNull DocumentFile[] sourceFiles, @NonNull DocumentFile targetFile) {
        for (DocumentFile file : sourceFiles) {
            if (file == null) {
                continue;
            }
            if (file.isFile()) {
                String targetFileType = file.getType();
                String targetFileName = file.getName();
                if (StringUtils2.isEmpty(targetFileName)) {
                    continue;
                }
                // If createFile returns null, copyFileContent returns false, but the counter is
                // still decremented, so completion can still be reported.
                boolean result = copyFileContent(context, file, targetFile.createFile(targetFileType, targetFileName));
                // Every decrement that leaves the count at zero or below reports TRUE.
                if (pendingFileCount.decrementAndGet() <= 0) {
                    resultCallback.call(Boolean.TRUE);
                    DocumentFile[] files = targetFile.listFiles();
                    SdkLog.logDebug("[%s] - copyFile success, file counts:%s", LOG_TAG, files != null ? files.length : 0);
                }
                SdkLog.logDebug("[%s] - copyAllResFiles write File:%s, result:%s, remain:%s", LOG_TAG, targetFileName, result, pendingFileCount.get());
                continue;
            }
            String directoryName = file.getName();
            if (StringUtils2.isEmpty(directoryName)) {
                continue;
            }
            // Passed as copyAllFiles' isNewCreatedTargetDir. True means the target subdirectory
            // was just created, so stale-file deletion is skipped. It becomes false when an
            // existing directory is reused, so same-named files there are deleted before the copy.
            boolean notTargetFileDirectory = true;
            SdkLog.logDebug("[%s] - copyAllResFiles child directory:%s, isNewCreatedTargetDir:%s", LOG_TAG, directoryName, isNewCreatedTargetDir);
            // A newly created parent cannot already hold this child, so the lookup with findFile
            // is skipped.
            if (isNewCreatedTargetDir) {
                DocumentFile newFile = targetFile.createDirectory(directoryName);
                copyAllFiles(context, file, newFile, notTargetFileDirectory);
                continue;
            }
            DocumentFile newTargetFile = targetFile.findFile(directoryName);
            if (newTargetFile == null) {
                newTargetFile = targetFile.createDirectory(directoryName);
            } else {
                notTargetFileDirectory = false;
            }
            copyAllFiles(context, file, newTargetFile, notTargetFileDirectory);
        }
    }

    /**
     * Removes target entries whose names match source regular files, then invokes the callback
     * exactly once on every path, which starts the copy. In a new target directory nothing needs
     * removing.
     */
    private void deleteStaleFiles(boolean isNewCreatedTargetDir, @NonNull DocumentFile[] sourceFiles, @NonNull DocumentFile targetFile, @NonNull Callback<Void> callback) {
        if (isNewCreatedTargetDir) {
            callback.call(null);
            return;
        }

        ArrayList<String> sourceFileNameList = new ArrayList<>();
        for (DocumentFile file : sourceFiles) {
            if (file != null && file.isFile()) {
                sourceFileNameList.add(file.getName());
            }
        }

        // A level with only subdirectories has no file names to match, so the copy starts at once.
        if (sourceFileNameList.isEmpty()) {
            callback.call(null);
            return;
        }

        DocumentFile[] files = targetFile.listFiles();
        // Under 1000 target entries the callback runs synchronously; otherwise it arrives later on
        // the serial background thread.
        if (files.length < 1000) {
            for (DocumentFile documentFile : files) {
                // Matching is by name only, and ArrayList.contains is linear, so the cost grows
                // with source names times target entries.
                if (documentFile != null && sourceFileNameList.contains(documentFile.getName())) {
                    documentFile.delete();
                }
            }
            callback.call(null);
        } else {
            deleteFilesParallel(sourceFileNameList, files, callback);
        }
    }

    /**
     * Splits the target entries into 4 chunks in the same way as copyFilesParallel; for 1002
     * entries the chunks are 251, 251, 250 and 250. Each chunk runs on its own task that deletes
     * matches and counts down the latch. A fifth task waits on the latch and then posts the
     * callback.
     */
    private void deleteFilesParallel(@NonNull ArrayList<String> names, @NonNull DocumentFile[] files, @NonNull Callback<Void> callback) {
        int sourceCount = names.size();
        int targetCount = files.length;
        int subListSize = targetCount / THREAD_COUNT;
        int remainder = targetCount % THREAD_COUNT;
        CountDownLatch countDownLatch = new CountDownLatch(THREAD_COUNT);
        SdkLog.logDebug("[%s] - thread count:%s, source file count:%s, target file count:%s, chunk size:%s, remainder:%s, countDownLatch:%s",
                LOG_TAG, THREAD_COUNT, sourceCount, targetCount, subListSize, remainder, countDownLatch.getCount());

        int fromIndex = 0;
        for (int i = 0; i < THREAD_COUNT; i++) {
            int extraTimes = i < remainder ? 1 : 0;
            DocumentFile[] subList = Arrays.copyOfRange(files, fromIndex, fromIndex + subListSize + extraTimes);
            int currentFromIndex = fromIndex;
            int currentSize = subListSize + extraTimes;
            int index = i;
            SdkLog.logDebug("[%s] - split sub list size:%s, from index:%s, length:%s", LOG_TAG, currentSize, currentFromIndex + currentSize, subList.length);
            ThreadHelper.execute("delete_file_" + index, new Runnable() {
                @Override
                public void run() {
                    for (DocumentFile file : subList) {
                        if (file != null && names.contains(file.getName())) {
                            file.delete();
                        }
                    }
                    countDownLatch.countDown();
                    SdkLog.logDebug("[%s] - delete file countdown latch:%s", LOG_TAG, countDownLatch.getCount());
                }
            });
            fromIndex += subListSize + extraTimes;
        }

        // 等待所有删除线程结束后在串行后台线程回调
        ThreadHelper.execute("write_zh_res", new Runnable() {

            private static void notifyCallback(Callback callbackParam) {
                callbackParam.call(null);
            }

            @Override
            public void run() {
                try {
                    SdkLog.logDebug("[%s] - multi thread delete files await begin", LOG_TAG);
                    // Blocks the waiting task until all 4 delete tasks have counted down. An
                    // interrupt still reaches finally, so the callback is still delivered.
                    countDownLatch.await();
                    SdkLog.logDebug("[%s] - multi thread delete files await end", LOG_TAG);
                } catch (InterruptedException e) {
                    SdkLog.logException(e, "[%s] - multi thread delete files await error", LOG_TAG);
                } finally {
                    // Posting to the executor makes the copy that follows run on the serial
                    // background thread rather than on the waiting task.
                    ThreadPools.getExecutor().post(() -> notifyCallback(callback));
                }
            }
        });
    }

    private void copyFilesChunk(Context context, boolean isNewCreatedTargetDir, DocumentFile[] subList, DocumentFile targetFile) {
        copyFilesSequential(context, isNewCreatedTargetDir, subList, targetFile);
    }

    private void prepareDirectoryCopy(DocumentFile sourceParentDocumentFile, boolean isNewCreatedTargetDir, DocumentFile targetFile, Context context) {
        DocumentFile[] files = sourceParentDocumentFile.listFiles();
        // The source is listed once, and the same array feeds both the deletion and the later
        // copy.
        deleteStaleFiles(isNewCreatedTargetDir, files, targetFile, new CopyFilesCallback(this, context, isNewCreatedTargetDir, files, targetFile));
    }

    private boolean copyFileContent(Context context, @Nullable DocumentFile sourceDocumentFile, @Nullable DocumentFile targetDocumentFile) {
        if (sourceDocumentFile == null || targetDocumentFile == null) {
            return false;
        }
        // try-with-resources closes both streams. Any IOException or RuntimeException while
        // opening, reading or writing reports FALSE through resultCallback and returns false.
        try (InputStream inputStream = context.getContentResolver().openInputStream(sourceDocumentFile.getUri());
             OutputStream outputStream = context.getContentResolver().openOutputStream(targetDocumentFile.getUri())) {
            // A 4 MiB buffer is allocated on each call; bytes are copied until read returns -1.
            byte[] buffer = new byte[1024 * 1024 * 4];
            int len = -1;
            while (-1 != (len = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (IOException | RuntimeException e) {
            SdkLog.logException(e, "[%s] - hanhua write error", LOG_TAG);
            resultCallback.call(Boolean.FALSE);
            return false;
        }
        return true;
    }

    /**
     * All entries are counted before any copy starts, then copied in order; the first entry that
     * fails throws and later entries are not copied. With no file counted (only top-level files
     * or empty directories), TRUE is reported here once the entries are copied.
     */
    public void copyDataFiles(Context context, String gameDirName, File[] files) throws IOException {
        // Builds the tree for the game's data directory; if it cannot be resolved, the method
        // throws before anything is counted or copied.
        DocumentFile gameDocFile = DocumentFile.fromTreeUri(context, ExternalStorageUtil.getDataUri(gameDirName));
        if (gameDocFile == null) {
            throw new IOException("checkCopyResFile Copy data file failed, no game directory");
        }
        SdkLog.logDebug("[%s] - checkCopyResFile gameDir name:%s, parentFile:%s, type:%s, uri:%s",
                "AcmeDownload", gameDocFile.getName(), gameDocFile.getParentFile(), gameDocFile.getType(), gameDocFile.getUri());
        // When the environment flag is set, entries go into a subdirectory named after the game,
        // reusing an existing one or creating it.
        if (DalvolinEnvUtils.useGameSubDirectory()) {
            DocumentFile gameDirDocFile = gameDocFile.findFile(gameDirName);
            if (gameDirDocFile == null) {
                gameDocFile = gameDocFile.createDirectory(gameDirName);
            } else {
                gameDocFile = gameDirDocFile;
            }
        }

        SdkLog.logDebug("[%s] - calculate file counts begin:%s", LOG_TAG, pendingFileCount.get());
        // All counting finishes before the first directory copy is posted, so asynchronous
        // decrements cannot bring the counter to zero while files are still being counted.
        for (File file : files) {
            if (file == null) {
                continue;
            }
            countSourceFiles(file);
        }
        SdkLog.logDebug("[%s] - calculate file counts end:%s", LOG_TAG, pendingFileCount.get());
        // Sampled before copying, because directory copies run asynchronously and may already have
        // drained the counter by the end of the loop, which would report TRUE twice. For example,
        // with only top-level files the count is 0, so TRUE is reported here after the loop.
        boolean noFilesCounted = pendingFileCount.get() <= 0;
        for (File file : files) {
            if (file == null) {
                continue;
            }
            copyDataEntryOrThrow(file, gameDocFile);
        }
        if (noFilesCounted) {
            resultCallback.call(Boolean.TRUE);
        }
    }

    /**
     * Returns true once the work is posted to the serial background thread (off the main thread),
     * before anything is copied; outcomes arrive through resultCallback.
     */
    public boolean copyAllFiles(@NonNull Context context, DocumentFile sourceParentDocumentFile, DocumentFile targetFile, boolean isNewCreatedTargetDir) {
        if (sourceParentDocumentFile == null) {
            SdkLog.logAssert("[%s] - Copy all files, sourceParentFile is null, return false", LOG_TAG);
            return false;
        }
        if (targetFile == null) {
            SdkLog.logAssert("[%s] - Copy all files, targetFile is null, return false", LOG_TAG);
            return false;
        }
        // The source must exist and the target must be writable; otherwise nothing is posted and
        // false is returned.
        if (!(sourceParentDocumentFile.exists() && targetFile.canWrite())) {
            SdkLog.logAssert("[%s] - Copy all files, sourceParentFile does not exist or targetFile can not write, return false", LOG_TAG);
            return false;
        }

        ThreadPools.getExecutor().post(() -> {
            prepareDirectoryCopy(sourceParentDocumentFile, isNewCreatedTargetDir, targetFile, context);
        });

        return true;
    }

    public boolean copyDataEntry(@NonNull Context context, @NonNull File dataFile, @NonNull DocumentFile targetDataFile) {
        // Looks for an existing target entry with the same name, to be replaced if it is a file or
        // reused if it is a directory.
        DocumentFile file = targetDataFile.findFile(dataFile.getName());
        DocumentFile sourceDocumentFile = DocumentFile.fromFile(dataFile);
        SdkLog.logDebug("[%s] - copyDataFile root sourceDocumentFile this:%s, name:%s, isFile:%s, parentFile:%s, type:%s, uri:%s",
                LOG_TAG, sourceDocumentFile, sourceDocumentFile.getName(), dataFile.isFile(), sourceDocumentFile.getParentFile() == null ? "" : sourceDocumentFile.getParentFile().getName(), sourceDocumentFile.getType(), sourceDocumentFile.getUri());
        boolean isNewCreatedTargetDir = false;
        // A top-level file first has its existing target deleted, then is recreated and copied
        // synchronously; its result is returned directly.
        if (dataFile.isFile()) {
            if (file != null) {
                file.delete();
            }

            String targetFileType = sourceDocumentFile.getType();
            String targetFileName = sourceDocumentFile.getName();
            if (StringUtils2.isEmpty(targetFileName)) {
                return false;
            }

            boolean result = copyFileContent(context, sourceDocumentFile, targetDataFile.createFile(targetFileType, targetFileName));
            SdkLog.logDebug("[%s] - copyDataFile root directly write file name:%s, file type:%s, result:%s", LOG_TAG, targetFileName, targetFileType, result);
            return result;
        }

        DocumentFile newTargetFile;
        // A missing directory is created and marked new, so stale-file deletion is skipped; an
        // existing one is reused and cleaned of same-named files.
        if (file == null) {
            newTargetFile = targetDataFile.createDirectory(dataFile.getName());
            isNewCreatedTargetDir = true;
        } else {
            newTargetFile = file;
        }
        return copyAllFiles(context, sourceDocumentFile, newTargetFile, isNewCreatedTargetDir);
    }

    public void copyDataEntryOrThrow(@NonNull File dataFile, @NonNull DocumentFile targetDataFile) throws IOException {
        // Uses the application context from AppMain. For directories, false comes only from
        // copyAllFiles' checks; later asynchronous failures reach resultCallback instead of this
        // exception.
        if (!copyDataEntry(AppMain.getContext(), dataFile, targetDataFile)) {
            throw new IOException("Copy data file failed");
        }
    }

}
