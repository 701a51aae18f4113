/*
 * Reacts to a failed resource download that carries a failure code. onGameAction treats the
 * failure as a cancel: the status goes back to UPDATE_REAL, the active downloader and its files
 * are removed, and the next queued game starts. onGameDone chooses a title and message string for
 * the code and passes them to notifyListeners of DownloadListenerGroup, which was built from the
 * callback map given at construction.
 */
package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;

import com.dalvolin.common.DalvolinLog;

import java.util.Map;

/**
 * 资源下载失败状态
 */
public class ResourceFailureState extends DownloadListenerGroup {

    /**
     * Set at construction and read only by onGameDone to choose the messages.
     */
    private final int failureCode;

    ResourceFailureState(@NonNull Map<String, DownloadCallback> callbackMap, int failureCode) {
        super(callbackMap);
        this.failureCode = failureCode;
    }

    /**
     * The status is set before stopping, so it is already UPDATE_REAL when the downloader is torn
     * down and the next queued game starts.
     */
    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) return;
        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        DalvolinLog.debug("DalvolinDownload", String.format("ResourceFailureDownloadGameState packageName=%s, resStatus=%s", packageName, game.getResStatus()));

        // 下载失败需要标记更新状态
        ResourceDownloaderManager.markUpdateReal(game);

        // 需要停止
        ResourceDownloaderManager.stopDownloader(packageName, game, false);

        // 自动启动等待下载任务
        ResourceDownloaderManager.startNextQueued(context);
        // 检查是否需要停止加速
        DownloadHelper.checkResAccelStop();

    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        // Uses the same instanceof guard as onGameAction: other GameInfo types get no status
        // change and no messages.
        if (!(gameInfo instanceof DisplayGame)) return;
        DisplayGame game = (DisplayGame) gameInfo;

        // 下载失败需要标记更新状态
        ResourceDownloaderManager.markUpdateReal(game);

        // Codes 2, 5, 7 and 9 each get their own message pair and are passed on unchanged.
        switch (failureCode) {
            case 2:
                // 校验失败
                notifyListeners(R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_content_verify_single, failureCode);
                break;
            case 5:
                // 校验文件不存在
                notifyListeners(R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_file_not_exist, failureCode);
                break;
            case 7:
                // 解压失败
                notifyListeners(R.string.resource_download_unzip_exception,
                        R.string.resource_download_unzip_failed, failureCode);
                break;
            case 9:
                // 拷贝失败
                notifyListeners(R.string.resource_download_copy_exception,
                        R.string.resource_download_copy_failed, failureCode);
                break;
            // Any other code is reported as 36 instead of failureCode itself.
            default:
                // 其他异常
                notifyListeners(R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_content_other_exception,
                        36);
                break;
        }

    }

}
