/*
 * Keeps one static ModelFileDownloader and starts model downloads through it. Each request wipes
 * the model directory, cancels the previous downloader's task, and then creates and starts a new
 * one. Any exception on that path is logged rather than thrown, so callers get no error signal
 * from downloadModelFile.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

import androidx.annotation.NonNull;

import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;

import java.io.File;

import dalvolin.logging.SdkLog;

public class ModelFileDownloaderManager {

    private static ModelFileDownloader modelFileDownloader;

    private static void cancelDownload() {
        if (null != modelFileDownloader) {
            modelFileDownloader.cancelDownload();
        }
    }

    public static void clearModelDir() {
        File file = AppDirectories.getModelDir();
        FileUtils.deleteRecursively(file);
    }

    public static void downloadModelFile(@NonNull ModelFileDownloadable item) {
        try {
            clearModelDir();
            cancelDownload();
            modelFileDownloader = new ModelFileDownloader(item);
            modelFileDownloader.startDownload();
        } catch (Exception e) {
            SdkLog.logException(e, "", "");
        }
    }
}
