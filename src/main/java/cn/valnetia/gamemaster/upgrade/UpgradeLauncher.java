/*
 * Starts an asynchronous fetch of upgrade configuration and hands the result to a caller's
 * callback. launch builds an UpgradeRequest for the "android" platform and wraps it in an
 * UpgradeTask. The task also holds the channel, the current version code and the local
 * VersionList, and then it is started. When the superclass reports downloaded data, the task posts
 * the handling to MainThreadHandler. There the response is parsed into UpgradeData, checked, and
 * reduced to an UpgradeInfo for this channel and version. Each failure path passes null to the
 * callback, and the callback reference is cleared on first handling, so it fires at most once per
 * task.
 */
package cn.valnetia.gamemaster.upgrade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.net.IspTypes;

import java.io.File;
import java.io.IOException;

public class UpgradeLauncher {

    public interface ResultCallback {

        /**
         * 异步获取升级信息时的回调接口
         *
         * @param info 如果有更新，参数非null；如果没有或获取失败，参数为null
         */
        void onResult(@Nullable UpgradeCallback.UpgradeInfo info);
    }

    private UpgradeLauncher() {
        // 不允许外部创建本类的实例
    }

    /**
     * 启动联网下载 "更新信息"
     * <p/>
     * 下载结果通过 callback 传递出来，回调一般发生在 UI线程
     *
     *
     * @param callback   接收执行结果的回调
     */

    public static void launch(@Nullable ServerAddress serverAddress,
                              @Nullable IspTypes ispTypes,
                              @Nullable VersionList versionList,
                              @NonNull String product, @NonNull String channel,
                              int current_vercode,
                              @Nullable ResultCallback callback) {
        // The platform string is fixed here, so callers choose only the product, server address
        // and ISP types.
        UpgradeRequest request = new UpgradeRequest("android", product, serverAddress, ispTypes);
        UpgradeTask task = new UpgradeTask(request, channel, current_vercode, versionList, callback);
        // Returns at once; the result comes later through the callback, not through this method.
        task.start();
    }

    /**
     * Tells the downloader where a downloaded version is stored: each version string maps to a
     * file from AppDirectories.getFilesFile.
     */
    static class UpgradeRequest extends ConfigDownloader.DownloadRequest {

        UpgradeRequest(@NonNull String platform, @NonNull String product,
                       @Nullable ServerAddress serverAddress, @Nullable IspTypes ispTypes) {
            super(platform, product, serverAddress, ispTypes);
        }

        @NonNull
        @Override
        public FileEntry createFileEntry(String version) {
            File file = AppDirectories.getFilesFile(version);
            return FileEntries.wrap(file);
        }

    }

    static class UpgradeTask extends cn.valnetia.gamemaster.upgrade.UpgradeCallback {

        /**
         * Tags the code parameter of notifyFailure. It declares no members or allowed values, so
         * it only documents intent.
         */
        @interface ResultCode {
        }

        /**
         * These negative codes show up only in the warning log; the caller gets null for every one
         * of them.
         */
        private static final int NO_RESULT = -1;
        private static final int PARSE_FAILED = -2;
        private static final int INVALID_DATA = -3;

        /**
         * Not final because handleResponse clears it after reading it.
         */
        private cn.valnetia.gamemaster.upgrade.UpgradeLauncher.ResultCallback callback;
        private final String channel;
        private final int vercode;
        private final VersionList versionList;

        UpgradeTask(UpgradeRequest request, String channel, int vercode,
                    VersionList versionList,
                    cn.valnetia.gamemaster.upgrade.UpgradeLauncher.ResultCallback callback) {
            super(request);
            this.callback = callback;
            this.channel = channel;
            this.vercode = vercode;
            this.versionList = versionList;
        }

        private void handleResponse(ConfigResponse response) {
            // Copy, then clear, so a second handling finds null, only logs "no callback", and
            // never calls the caller twice.
            cn.valnetia.gamemaster.upgrade.UpgradeLauncher.ResultCallback cb = callback;
            callback = null;

            if (cb == null) {
                printWarningLog("no callback");
                return;
            }
            // A missing response and a response without data both map to NO_RESULT (-1).
            if (response == null || response.getData() == null) {
                notifyFailure(NO_RESULT, cb);
                return;
            }

            UpgradeData upgradeData;
            // Both IOException and RuntimeException from parsing become PARSE_FAILED (-2), so
            // malformed data never throws out to the caller.
            try {
                upgradeData = UpgradeData.parse(response.getData());
            } catch (IOException | RuntimeException e) {
                notifyFailure(PARSE_FAILED, cb);
                return;
            }
            // A null parse result and data that fails isValid both map to INVALID_DATA (-3).
            if (upgradeData == null || !upgradeData.isValid()) {
                notifyFailure(INVALID_DATA, cb);
                return;
            }
            // info can be null when no upgrade applies to this channel and vercode; it is passed
            // on unchanged.
            cn.valnetia.gamemaster.upgrade.UpgradeCallback.UpgradeInfo info = upgradeData.getUpgradeInfo(channel, vercode, versionList);
            cb.onResult(info);
        }

        private void notifyFailure(@ResultCode int code, @NonNull cn.valnetia.gamemaster.upgrade.UpgradeLauncher.ResultCallback cb) {
            // For example, code -3 logs "notifyCallbackNullResult:-3" before the callback gets
            // null.
            printWarningLog(String.format("notifyCallbackNullResult:%s", code));
            cb.onResult(null);
        }

        void start() {
            execute(null, true);
        }

        @Override
        protected void onDataDownloaded(@Nullable ConfigResponse response) {
            // The superclass handling runs first, on the calling thread. Parsing and the callback
            // are posted to MainThreadHandler and run later on that handler's thread.
            super.onDataDownloaded(response);
            Runnable runnable = () -> handleResponse(response);
            MainThreadHandler.getInstance().post(runnable);
        }

    }

}
