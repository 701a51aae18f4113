/*
 * Copies a list of files and directory trees into a per-package data directory and reports the
 * result through a Boolean callback. copyToGameDir first counts every plain file below the given
 * directories into a shared atomic counter. It then copies top-level files at once and hands each
 * directory to a serial background executor. For each directory level, same-named files already in
 * an existing target are deleted first, then the level's entries are copied, split across worker
 * threads when there are more than 100. Subdirectories are posted again, and the copy that brings
 * the counter to zero reports true.
 */
package cn.valnetia.gamemaster.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.dalvolin.common.Callback;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.thread.ThreadPools;
import com.dalvolin.common.utils.StringUtils2;

import com.dalvolin.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import dalvolin.logging.SdkLog;

/**
 * One instance tracks one copy run: the counter and callback are shared by every thread the run
 * starts.
 */
public class DataDirCopyTask {

    public static final String TASK_TAG = "DataDirFileTask";

    public static final String LOG_TAG  = "DalvolinFile";

    /**
     * Raised only while counting and lowered only after a nested file is copied, from any worker
     * thread, so it must be atomic.
     */
    private volatile AtomicInteger pendingFileCount = new AtomicInteger(0);

    /**
     * Receives true when the counter reaches zero, or when nothing was counted. It receives false
     * once for each nested file or directory that fails, so it can be called more than once per
     * run.
     */
    private Callback<Boolean> callback;

    /**
     * Used as the chunk count for both parallel copying and parallel deleting.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public DataDirCopyTask(@NonNull Callback<Boolean> callback) {
        this.callback = callback;
    }



    /**
     * Counts only what will later be decremented. A top-level plain file adds nothing, and the
     * top-level directory's own name is not checked against the skip rule, only its children's
     * names.
     */
    private void countSourceFiles(File sourceFileDir){

        if(sourceFileDir==null){
            SdkLog.logAssert("[%s][%s] - calculate source files, sourceParentFile null, return", LOG_TAG, TASK_TAG);
            return;
        }

        if(!sourceFileDir.exists()){
            SdkLog.logAssert("[%s][%s] - calculate source files, sourceParentFile does not exist, return", LOG_TAG, TASK_TAG);
            return;
        }

        if(!sourceFileDir.isFile()){
            countFilesInDir(sourceFileDir);
        }
    }


    private void countFilesInDir(File sourceFileDir){

        if(sourceFileDir==null){
            SdkLog.logAssert("[%s][%s] - calculate source files, sourceParentFile null, return", LOG_TAG, TASK_TAG);
            return;
        }
        if(!sourceFileDir.exists()){
            SdkLog.logAssert("[%s][%s] - calculate source files, sourceParentFile does not exist, return", LOG_TAG, TASK_TAG);
            return;
        }

        // listFiles returns null on an I/O error or when the path is not a directory. That subtree
        // then adds nothing to the count.
        File[] childFiles = sourceFileDir.listFiles();
        if(childFiles==null){
            SdkLog.logAssert("[%s][%s] - calculate source files, sourceParentFile does not have child file, return", LOG_TAG, TASK_TAG);
            return;
        }

        int size = childFiles.length;
        for(int i = 0; i < size; i ++){
            File file = childFiles[i];
            if(file==null){
                continue;
            }
            if(file.isFile()){
                pendingFileCount.getAndIncrement();
            }else{
                String dirName = file.getName();
                // Uses the same skip test as copyFilesSerial, so every counted file is one that
                // the copy walk will reach and decrement.
                if(StringUtils2.isSkippedName(dirName)){
                    continue;
                }
                SdkLog.logDebug("[%s][%s] - calculate source files:%s, next directory:%s",LOG_TAG, TASK_TAG, pendingFileCount.get(), dirName);
                countFilesInDir(file);
            }

        }
    }

    /**
     * Callers pass the listing of one directory level, so the 100-entry threshold applies per
     * level, not to the whole tree.
     */
    private void copyFilesParallel(boolean isNewCreatedTargetDir, @NonNull File[] sourceFiles, @NonNull final File destDir){

        int sourceFileCount = sourceFiles.length;
        if(sourceFileCount>100){
            final int threadCount = CPU_COUNT;
            // Example with 250 entries and 8 CPUs: the chunk size is 31 and the remainder is 2.
            // The first two chunks take 32 entries, the other six take 31, and 64 + 186 = 250.
            int subListSize = sourceFileCount/threadCount;
            int remainder =  sourceFileCount % threadCount;

            int startIndex = 0;
            for (int index = 0; index < threadCount; index++) {
                final int finalStartIndex = startIndex;

                final int adjust = index < remainder?1:0;

                final int newSubListSize = subListSize+adjust;

                final int endIndex = finalStartIndex + newSubListSize;

                // Each worker gets its own array slice, so workers share only pendingFileCount and
                // callback.
                final File[] subFiles = Arrays.copyOfRange(sourceFiles, finalStartIndex, endIndex);

                SdkLog.logDebug("[%s][%s] - copy split sub list size:%s, from index:%s, length:%s", LOG_TAG, TASK_TAG, newSubListSize, startIndex, subFiles.length);

                // Workers are not joined. Completion is known only through pendingFileCount
                // reaching zero.
                ThreadHelper.execute("write_file_"+index, ()-> copyFilesTask(isNewCreatedTargetDir, subFiles, destDir));
                startIndex = endIndex;
            }
        }else{
            copyFilesSerial(isNewCreatedTargetDir, sourceFiles, destDir);
        }
    }

    /**
     * Copies one directory level on the calling thread. Subdirectories are not walked here; they
     * are posted through postCopyDir.
     */
    private void copyFilesSerial(boolean isNewCreatedTargetDir, @NonNull File[] sourceFiles, @NonNull final File destDir){

        for (File sourceFile : sourceFiles) {
            if(sourceFile==null){
                continue;
            }

            if(sourceFile.isFile()){//为文件，直接复制
                File destFile = new File(destDir, sourceFile.getName());

                try {

                    // createNewFile fails when the name already exists. In a reused target,
                    // deleteStaleFiles has removed same-named files beforehand, so a leftover file
                    // ends in the catch and reports false.
                    if (destFile.createNewFile()) {//创建复制文件

                        //直接写
                        FileUtils.copyFile(sourceFile.getPath(), destFile.getPath());

                        int remaining = pendingFileCount.decrementAndGet();

                        // Whichever worker copies the last counted file sends true. Using <= 0
                        // rather than == 0 still fires if the counter has already gone below zero.
                        if (remaining <= 0) {
                            callback.call(true);
                            File[] files = destDir.listFiles();
                            SdkLog.logDebug("[%s][%s] - copyFile success, file counts:%s", LOG_TAG, TASK_TAG, files != null? files.length : 0);
                        }

                        SdkLog.logDebug("[%s][%s] - copyFile write File:%s, result:%s, remain:%s", LOG_TAG, TASK_TAG, destFile.getName(),true, pendingFileCount.get());
                    } else {
                        throw new IOException("create target file fail.");
                    }
                } catch (IOException e) {

                    SdkLog.logAssert("[%s][%s] - copyFile write File:%s, result:%s, remain:%s", LOG_TAG, TASK_TAG, destFile.getName(), false, pendingFileCount.get());
                    SdkLog.logException(e, LOG_TAG);

                    // The loop carries on with the next entry after a failure, so one bad file
                    // reports false without stopping its siblings.
                    callback.call(false);
                }

            }else{//不是文件，遍历子文件夹执行复制（递归）

                if(StringUtils2.isSkippedName(sourceFile.getName())){
                    continue;
                }

                SdkLog.logDebug("[%s][%s] - copyFile child directory:%s, isNewCreatedTargetDir:%s", LOG_TAG, TASK_TAG, sourceFile.getName(), isNewCreatedTargetDir);

                File childDestDir = new File(destDir, sourceFile.getName());

                // Under a freshly created parent the child directory cannot hold old files, so
                // stale cleanup is skipped for the whole subtree.
                if(isNewCreatedTargetDir){//如果是个新目录，直接执行文件创建逻辑

                    boolean result = childDestDir.mkdirs();

                    SdkLog.logDebug("[%s][%s] - copyFile new created target dir, mkdirs:%s", LOG_TAG, TASK_TAG, result);

                    if(!postCopyDir(sourceFile, childDestDir, true)){
                        callback.call(false);
                    }

                }else{//不是新目录，在复制前先删除历史文件
                    boolean newCreated = false;
                    // A child directory missing from an existing target is treated as new, which
                    // lets its level skip deleteStaleFiles.
                    if(!childDestDir.exists()){
                        newCreated = true;
                        boolean result = childDestDir.mkdirs();
                        SdkLog.logDebug("[%s][%s] - copyFile not new created target dir but file not exist, mkdirs:%s", LOG_TAG, TASK_TAG, result);
                    }
                    if(!postCopyDir(sourceFile, childDestDir, newCreated)){
                        callback.call(false);
                    }
                }
            }
        }

    }

    /**
     * Thread entry for one chunk from copyFilesParallel.
     */
    private void copyFilesTask(boolean isNewCreatedTargetDir, File[] subFiles, File destDir) {
        copyFilesSerial(isNewCreatedTargetDir, subFiles, destDir);
    }


    /**
     * Runs on the serial executor. When the listing is null, nothing is copied for this directory
     * and no callback is sent for it. The same listing is used for the stale-file comparison and
     * for the copy.
     */
    private void prepareCopyDir(final File sourceFileDir, final boolean isNewCreatedTargetDir, final File targetFileDir) {
        final File[] childFiles = sourceFileDir.listFiles();
        if(childFiles==null){
            return;
        }
        deleteStaleFiles(isNewCreatedTargetDir, childFiles, targetFileDir, new CopyDoneCallback(this, isNewCreatedTargetDir, childFiles, targetFileDir));
    }

    /**
     * Returns true as soon as the work is queued. The directory's actual copy result arrives later
     * through callback.
     */
    private boolean postCopyDir(final File sourceFileDir, final File targetFileDir, final boolean isNewCreatedTargetDir){

        if(sourceFileDir==null){
            SdkLog.logAssert("[%s][%s] - Copy all files, sourceFileDir is null, return false", LOG_TAG, TASK_TAG);
            return false;
        }

        if(targetFileDir ==null){
            SdkLog.logAssert("[%s][%s] - Copy all files, targetFileDir is null, return false", LOG_TAG, TASK_TAG);
            return false;
        }

        if(!sourceFileDir.exists()){
            SdkLog.logAssert("[%s][%s] - Copy all files, sourceFileDir does not exist, return false",LOG_TAG, TASK_TAG);
            return false;
        }

        // A false return here only matters for top-level directories, where copyFileOrThrow turns
        // it into an IOException. For nested directories copyFilesSerial reports it through
        // callback with false, and that subtree is not copied.
        if(!targetFileDir.canWrite()){
            SdkLog.logAssert("[%s][%s] - Copy all files, targetFileDir can not write, return false",LOG_TAG, TASK_TAG);
            return false;
        }

        // Every directory level is handled by a separate post to the serial background thread, so
        // the tree is walked one level at a time off the main thread. With 100 or fewer entries the
        // copy runs on that thread.
        ThreadPools.getExecutor().post(()-> prepareCopyDir(sourceFileDir, isNewCreatedTargetDir, targetFileDir));

        return true;
    }

    /**
     * Turns copyDataFile's false into an IOException, so copyToGameDir stops at the first
     * top-level entry that fails.
     */
    private void copyFileOrThrow(@NonNull File sourceFile, @NonNull File appDataFileDir) throws IOException{
        if (!copyDataFile(sourceFile, appDataFileDir)) {
            throw new IOException("Copy data file failed");
        }
    }

    /**
     * Handles one top-level entry. A plain file is replaced synchronously on the caller's thread.
     * A directory is created if needed and handed to postCopyDir.
     */
    private boolean copyDataFile(@NonNull File sourceFile, @NonNull File appDataFileDir) throws IOException {
        SdkLog.logDebug("[%s][%s] - doCopyDataFile sourceFile:%s, isFile:%s, appDataFileDir=%s",LOG_TAG, TASK_TAG, sourceFile.getAbsolutePath(), sourceFile.isFile(), appDataFileDir.getAbsolutePath());

        File targetFile = new File(appDataFileDir, sourceFile.getName());
        if(sourceFile.isFile()){

            // The delete result is ignored. If the old file survives, createNewFile returns false
            // and this method returns false.
            if(targetFile.exists()){
                targetFile.delete();
            }

            //创建复制文件
            if(targetFile.createNewFile()){
                //直接写
                FileUtils.copyFile(sourceFile.getPath(), targetFile.getPath());
                SdkLog.logDebug("[%s][%s] - copyDataFile directly write file, targetFile:%s", LOG_TAG, TASK_TAG, targetFile.getAbsolutePath());
            }else{
                return false;
            }

        }else{

            boolean newCreated = false;
            if(!targetFile.exists()){
                //创建复制文件夹
                boolean result = targetFile.mkdirs();
                SdkLog.logDebug("[%s][%s] - copyDataFile targetFile not exist, mkdirs=%s", LOG_TAG, TASK_TAG, result);
                newCreated = true;
            }

            return postCopyDir(sourceFile, targetFile, newCreated);
        }

        return true;
    }

    /**
     * Calls deleteStaleTask exactly once on every path, either directly here or through the post
     * at the end of deleteFilesParallel, so the copy of this level always follows.
     */
    private void deleteStaleFiles(boolean isNewCreatedTargetDir, @Nullable File[] sourceFiles, @NonNull File targetDir, @NonNull Callback<Void> deleteStaleTask) {

        if(sourceFiles == null || isNewCreatedTargetDir) {
            deleteStaleTask.call(null);
            return;
        }

        //找出有哪些文件名是需要删除的
        final ArrayList<String> sourceFileNameList = new ArrayList<>();
        for (File sourceFile : sourceFiles) {
            if(sourceFile==null){
                continue;
            }
            // Only plain-file names are collected, so a target entry named like a source
            // subdirectory is kept and reused by the copy walk.
            if(sourceFile.isFile()){
                sourceFileNameList.add(sourceFile.getName());
            }
        }

        if(sourceFileNameList.isEmpty()){
            deleteStaleTask.call(null);
            return;
        }

        File[] deleteTargetFiles = targetDir.listFiles();
        if(deleteTargetFiles == null){
            deleteStaleTask.call(null);
            return;
        }


        //当文件数量小于N时，使用单线程删除
        if(deleteTargetFiles.length < 1000){
            for (File targetFile : deleteTargetFiles) {
                if(targetFile==null){
                    continue;
                }
                if (sourceFileNameList.contains(targetFile.getName())) {
                    targetFile.delete();
                }
            }
            deleteStaleTask.call(null);

        }else{
            deleteFilesParallel(sourceFileNameList, deleteTargetFiles, deleteStaleTask);//多线程删除
        }

    }

    /**
     * Splits the target listing into CPU_COUNT chunks in the same way copyFilesParallel does. For
     * example, 1003 entries on 8 CPUs gives three chunks of 126 and five of 125.
     */
    private void deleteFilesParallel(@NonNull final ArrayList<String> sourceFileNameList, @NonNull File[] targetFiles, @NonNull final Callback<Void> deleteStaleTask) {

        final int threadCount = CPU_COUNT;

        final int sourceFileCount = sourceFileNameList.size();
        final int deleteTargetFilesCount = targetFiles.length;

        int subListSize = deleteTargetFilesCount / threadCount;
        int remainder = deleteTargetFilesCount % threadCount;

        // The latch starts at the number of chunks, and each worker counts down once after
        // finishing its chunk, even if the chunk is empty.
        final CountDownLatch countDownLatch = new CountDownLatch(threadCount);

        SdkLog.logDebug("[%s][%s] - thread count:%s, source file count:%s, target file count:%s, chunk size:%s, remainder:%s, countDownLatch:%s", LOG_TAG, TASK_TAG, threadCount, sourceFileCount, deleteTargetFilesCount, subListSize, remainder, countDownLatch.getCount());

        int startIndex = 0;
        for (int index = 0; index < threadCount; index++) {

            final int finalStartIndex = startIndex;

            final int adjust = index < remainder?1:0;

            int newSubListSize = subListSize+adjust;
            final int endIndex = finalStartIndex + newSubListSize;

            final File[] subFiles = Arrays.copyOfRange(targetFiles, finalStartIndex, endIndex);

            SdkLog.logDebug("[%s][%s] - split sub list size:%s, from index:%s, length:%s", LOG_TAG, TASK_TAG, newSubListSize, finalStartIndex, subFiles.length);

            ThreadHelper.execute("delete_file_"+index, new Runnable() {
                @Override
                public void run() {

                    //删除
                    for (File deleteFile : subFiles) {
                        if(deleteFile==null){
                            continue;
                        }
                        if (sourceFileNameList.contains(deleteFile.getName())) {
                            deleteFile.delete();
                        }
                    }

                    countDownLatch.countDown();
                    SdkLog.logDebug("[%s][%s] - delete file countdown latch:%s", LOG_TAG, TASK_TAG, countDownLatch.getCount());
                }
            });

            startIndex = endIndex;
        }

        // The wait runs on its own thread so the serial executor is never blocked. The copy step
        // is then posted back to the executor, keeping every level's copy start on that thread.
        ThreadHelper.execute("write_zh_res", new Runnable() {
            @Override
            public void run() {
                try {
                    SdkLog.logDebug("[%s][%s] - multi thread delete files await begin", LOG_TAG, TASK_TAG);
                    countDownLatch.await();
                    SdkLog.logDebug("[%s][%s] - multi thread delete files await end", LOG_TAG, TASK_TAG);
                } catch (InterruptedException e) {
                    SdkLog.logException(e, "[%s][%s] - multi thread delete files await error", LOG_TAG, TASK_TAG);
                }finally {
                    // Posting from finally means the copy still starts on the serial background
                    // thread even if the wait is interrupted, though deletes may then still be
                    // running.
                    ThreadPools.getExecutor().post(()-> notifyCallback(deleteStaleTask));
                }
            }

            private void notifyCallback(Callback<Void> deleteStaleTask) {
                deleteStaleTask.call(null);
            }
        });


    }


    /**
     * Lets CopyDoneCallback start the copy once stale deletion has finished.
     */
    static void dispatchCopy(DataDirCopyTask copyTask, boolean isNewCreatedTargetDir, File[] sourceFiles, File appDataFileDir) {

        copyTask.copyFilesParallel(isNewCreatedTargetDir, sourceFiles, appDataFileDir);

    }

    /**
     * Carries one directory level's listing and target from prepareCopyDir to the copy step. call
     * runs on whichever thread finished the deletion.
     */
    class CopyDoneCallback implements Callback<Void>{

        final boolean isNewCreatedTargetDir;
        final File[] files;
        final File targetDir;

        final DataDirCopyTask copyTask;

        CopyDoneCallback(DataDirCopyTask copyTask, boolean isNewCreatedTargetDir, File[] files, File targetDir) {
            this.copyTask = copyTask;
            this.isNewCreatedTargetDir = isNewCreatedTargetDir;
            this.files = files;
            this.targetDir = targetDir;
        }

        @Override
        public void call(Void arg) {
            dispatchCopy(copyTask, isNewCreatedTargetDir, files, targetDir);
        }
    }


    /**
     * Entry point. Counting must complete before copying so that the counter holds the full total
     * before any worker decrements it.
     */
    public void copyToGameDir(String gamePkg, File[] files) throws IOException {

        //检测文件路径是否存在，不存则创建
        String gameDataFilePath = ExternalStorageUtil.getDataFilePath(gamePkg);
        // getDataFilePath returning null or an empty string stops the run before anything is
        // counted or copied.
        if (TextUtils.isEmpty(gameDataFilePath)) {
            throw new IOException("checkCopyResFile Copy data file failed, no game directory");
        }

        File appDataFileDir = new File(gameDataFilePath);

        SdkLog.logDebug("[%s][%s] - checkCopyResFile appDataFileDir path:%s", LOG_TAG, TASK_TAG, appDataFileDir.getAbsolutePath());

        if (!appDataFileDir.exists()) {//创建文件夹
            // mkdir creates only the last path level, so if the parent is missing the directory is
            // not created and later copies fail.
            boolean result = appDataFileDir.mkdir();
            SdkLog.logDebug("[%s][%s] - checkCopyResFile appDataFileDir not exist, create result:%s", LOG_TAG, TASK_TAG, result);
        }

        SdkLog.logDebug("[%s][%s] - calculate file counts begin:%s",LOG_TAG, TASK_TAG, pendingFileCount.get());

        // All counting finishes before any copying starts. Subdirectory copies are posted to the
        // serial background thread only from the copy loop below, so no decrement can happen
        // before this loop has returned.
        for (File sourceFile : files) {

            if(sourceFile==null){
                continue;
            }

            // A plain file passed at top level is not counted. It is copied synchronously by
            // copyDataFile and reported through callback only when no files were counted.
            countSourceFiles(sourceFile);

        }

        SdkLog.logDebug("[%s][%s] - calculate file counts end:%s",LOG_TAG, TASK_TAG, pendingFileCount.get());

        // Read before the copy loop, because posted directory work can lower the counter while the
        // loop is still running. Reading it afterwards could send true twice.
        final boolean noFilesCounted = pendingFileCount.get() <= 0;

        //遍历源文件
        for (File sourceFile : files) {
            if(sourceFile==null){
                continue;
            }

            // An exception here leaves earlier entries copied and any directories already posted
            // still running in the background.
            copyFileOrThrow(sourceFile, appDataFileDir);

        }

        // Sent after the top-level files are copied. Posted work for directories that contain no
        // counted files may still be running at this point.
        if(noFilesCounted){
            callback.call(true);
        }
    }

}
