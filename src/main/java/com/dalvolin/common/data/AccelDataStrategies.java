/*
 * Supplies the accelerator's startup data in one of two ways. When installed apps may be read,
 * createStrategy returns a synchronizing source; otherwise it returns a source whose getters all
 * return null. The synchronizing source makes every host request in its constructor, and each
 * completion callback sets a volatile flag. Once the five flags other than installed apps are set,
 * notifyIfReady posts a finish broadcast through MainThread2's handler, and a background timer
 * forces all six flags after 1500 ms. The getters block by polling their flag and then read the
 * matching downloader's result through config.
 */
package com.dalvolin.common.data;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;

import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * {@link DataSource} 在不同情况下的实现
 */
public class AccelDataStrategies {
    private final static String moduleTag = "DalvolinInit";
    private final static String managerTag = "AccelDataDownloadManager";
    /**
     * These key strings serve only as the names of the signal flags, and those names appear only
     * in log output.
     */
    private final static String nodesKey = "nodes";
    private final static String topGamesKey = "topGames";
    private final static String scripKey = "scrip";
    private final static String grayScripKey = "grayScrip";
    private final static String installedAppsKey = "installedApps";
    private final static String gamesKey = "games";

    /**
     * 按参数决定，创建出不同的实现对象
     */
    @NonNull
    public static DataSource createStrategy(Context context, boolean canGetInstalledApp, @NonNull AccelDataHost host) {
        if (canGetInstalledApp) {
            return new SyncAccelDataStrategy(context, host);
        } else {
            return new DefaultAccelDataStrategy(host);
        }
    }

    /**
     * Marker annotation with no members; it only tags SignalFlag's name field and constructor
     * parameter.
     */
    @interface LogName {}

    public static class SyncAccelDataStrategy extends DataSource {
        private final Context context;

        /**
         * How long the timer thread sleeps before forcing any unset flag, so a getter blocked on a
         * load that never completes is released soon after this delay.
         */
        private final int timeoutMillis=1500; //超时时间

        /**
         * One-shot flag: ready only ever goes from false to true. It is volatile so that a value
         * set on a callback or timer thread is seen by threads polling in waitForReady.
         */
        private static class SignalFlag{
            private volatile boolean ready = false;
            @LogName
            private final String name;

            public SignalFlag(@LogName String name){
                this.name = name;
            }

            private void markReady() {
                ready=true;
            }
        }

        private final SignalFlag nodesSignal = new SignalFlag(AccelDataStrategies.nodesKey);
        private final SignalFlag topGamesSignal =  new SignalFlag(AccelDataStrategies.topGamesKey);
        private final SignalFlag scripSignal = new SignalFlag(AccelDataStrategies.scripKey);
        private final SignalFlag grayScripSignal = new SignalFlag(AccelDataStrategies.grayScripKey);

        private final SignalFlag installedAppsSignal = new SignalFlag(AccelDataStrategies.installedAppsKey);

        private final SignalFlag gamesSignal = new SignalFlag(AccelDataStrategies.gamesKey);

        /**
         * Stays null when GrayScriptChooser refuses the gray script. getBody reads null as no gray
         * script and returns null without waiting.
         */
        private @Nullable ScriptRequest grayScripDownloader = null;
        private final ScriptRequest scripDownloader;
        /**
         * Holds the loader returned by downloadTopGames; createLoader passes it to
         * GameListLoader.getTopGameList.
         */
        private final GameListLoader installedAppsProvider;

        private final NodeParser nodesDownloader;

        /**
         * Written on the cached-game-list thread and read in createLoader after gamesSignal is
         * set; it can still be null if the timer forced that flag.
         */
        @Nullable
        private volatile List<AccelGame> cachedGames;

        SyncAccelDataStrategy(@NonNull Context context, @NonNull final AccelDataHost host) {
            super(host);
            SdkLog.logDebug("[%s][%s] - create : SyncAccelDataProvideStrategy", moduleTag, managerTag);
            // Must be assigned before sendStartBroadcast, which returns early on a null context.
            this.context = context;

            sendStartBroadcast();

            // 游戏列表
            ThreadHelper.runInBackground("cached-game-list",
                            () -> onGameListLoaded(host));

            // 已安装应用列表
            host.loadInstalledApps(context, (installedApps) -> onInstalledAppsLoaded(installedApps));

            // 加速器脚本
            this.scripDownloader = host.downloadScript(() -> onScripLoaded());

            // 灰度加速器脚本
            if (GrayScriptChooser.canDownloadGrayScript()) {
                SdkLog.logDebug("[%s][%s] - [%s] downloading", moduleTag, managerTag, grayScripSignal.name);
                // The downloader is stored so getBody can later read its script data once
                // grayScripSignal is set.
                grayScripDownloader = host.downloadGrayScript(() -> onGrayScripLoaded());
            } else {
                // Without a download, no callback would ever set this flag, so it is set here and
                // the readiness check runs at once.
                grayScripSignal.markReady();
                notifyIfReady();
                SdkLog.logDebug("[%s][%s] - [%s] not need download, set signal ready", moduleTag, managerTag, grayScripSignal.name);
            }

            // 获取nodes列表
            nodesDownloader = host.downloadNodes(() -> onNodesLoaded());

            // 获取热门游戏列表
            this.installedAppsProvider = host.downloadTopGames((list, hasNew) -> onTopGamesLoaded(list, hasNew));

            // 最多等待timeoutMillis
            ThreadHelper.runInBackground("accel-data-wait", new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt ends the sleep early and the check below still runs, so
                        // flags may be forced before the full 1500 ms.
                        Thread.sleep(timeoutMillis);
                    } catch (InterruptedException ignore) {
                        SdkLog.logInfo("[%s][%s] - sleep interrupted", moduleTag, managerTag);
                    }
                    // If all six flags are already set, nothing is posted here: the last essential
                    // callback already called notifyIfReady.
                    if (nodesSignal.ready && topGamesSignal.ready && scripSignal.ready &&
                            grayScripSignal.ready && gamesSignal.ready && installedAppsSignal.ready) {
                        //如果超时之前所有信号量都齐了发送信号
                        SdkLog.logDebug("[%s][%s] - all signal ready, return.", moduleTag, managerTag);
                    } else {
                        //设置超时后所有信号量都设置成功 防止后续一直等待
                        forceSignalReady(nodesSignal);
                        forceSignalReady(topGamesSignal);
                        forceSignalReady(scripSignal);
                        forceSignalReady(grayScripSignal);
                        forceSignalReady(gamesSignal);
                        forceSignalReady(installedAppsSignal);
                        // Example: nodes finish at 800 ms and the script never returns. At 1500 ms
                        // the script flag is forced and the finish broadcast is posted from here.
                        notifyIfReady();
                        SdkLog.logDebug("[%s][%s] - wait for timeout, set all signal ready", moduleTag, managerTag);
                    }
                }
            });
            SdkLog.logDebug("[%s][%s] - start timer", moduleTag, managerTag);
        }

        /**
         * Posts every time it is called while the five essential flags are set; it keeps no record
         * of an earlier post.
         */
        private void notifyIfReady(){
            if (!areEssentialSignalsReady()){
                return;
            }
            MainThread2.getHandler().post(this::sendFinishBroadcast);
        }

        /**
         * A null context skips the broadcast, and any exception from sendBroadcast is swallowed so
         * construction carries on.
         */
        private void sendStartBroadcast() {
            if (context == null) {
                return;
            }
            Intent intent = new Intent("com.dalvolin.local_broadcast.accel_data_download_start");
            try {
                context.sendBroadcast(intent);
            } catch (Exception ignore) {
            }
        }


        /**
         * Leaves an already-set flag alone; otherwise sets it, exactly as a completion callback
         * would.
         */
        private void forceSignalReady(SignalFlag signal){
            if (signal.ready){
                return;
            }
            signal.markReady();
        }

        /**
         * 阻塞
         * */
        private static void waitForReady(@NonNull SignalFlag signalFlag){
            // Polls every 100 ms instead of waiting on a monitor. An interrupt is logged and
            // polling continues, so the method returns only after a callback or the timer sets the
            // flag.
            while (!signalFlag.ready) {
                try {
                    SdkLog.logDebug("[%s][%s] - waitForReady - [%s], sleep for 100 ms", moduleTag, managerTag, signalFlag.name);
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                    SdkLog.logInfo("[%s][%s] - waitForReady - [%s], sleep interrupted", moduleTag, managerTag, signalFlag.name);
                }
            }
        }

        /**
         * installedAppsSignal is left out, so the finish broadcast does not depend on installed
         * apps; createLoader waits for that flag on its own.
         */
        private boolean areEssentialSignalsReady(){
            if (nodesSignal.ready && topGamesSignal.ready && scripSignal.ready && grayScripSignal.ready && gamesSignal.ready){
                return true;
            }
            return false;
        }

        private void onGameListLoaded(AccelDataHost host) {
            SdkLog.logDebug("[%s][%s] - [%s] downloading", moduleTag, managerTag, gamesSignal.name);
            // cachedGames is written before the flag is set, so a thread that sees the volatile
            // flag as ready also sees the list.
            this.cachedGames = host.loadCachedGames();
            gamesSignal.markReady();
            notifyIfReady();
            SdkLog.logDebug("[%s][%s] - [%s] downloading completed, set signal ready", moduleTag, managerTag, gamesSignal.name);
        }

        /**
         * Only sets its flag and skips notifyIfReady, because installed apps is not an essential
         * flag; the passed list is not kept.
         */
        private void onInstalledAppsLoaded(Iterable installedApps){
            installedAppsSignal.markReady();
            SdkLog.logDebug("[%s][%s] - [%s] get completed, set signal ready", moduleTag, managerTag, installedAppsSignal.name);
        }

        private void onScripLoaded(){
            scripSignal.markReady();
            notifyIfReady();
            SdkLog.logDebug("[%s][%s] - [%s] downloading completed, set signal ready", moduleTag, managerTag, scripSignal.name);
        }

        private void onGrayScripLoaded(){
            grayScripSignal.markReady();
            notifyIfReady();
            SdkLog.logDebug("[%s][%s] - [%s] downloading completed, set signal ready", moduleTag, managerTag, grayScripSignal.name);
        }

        private void onNodesLoaded(){
            nodesSignal.markReady();
            notifyIfReady();
            SdkLog.logDebug("[%s][%s] - [%s] downloading completed, set signal ready", moduleTag, managerTag, nodesSignal.name);
        }

        /**
         * The list and hasNew arguments are ignored; top games are read later through
         * installedAppsProvider.
         */
        private void onTopGamesLoaded(List list, boolean hasNew){
            topGamesSignal.markReady();
            notifyIfReady();
            SdkLog.logDebug("[%s][%s] - [%s] downloading completed, set signal ready", moduleTag, managerTag, topGamesSignal.name);
        }

        /**
         * Same null-context and exception handling as sendStartBroadcast, but with the finish
         * action.
         */
        private void sendFinishBroadcast() {
            if (context == null) {
                return;
            }
            Intent intent = new Intent("com.dalvolin.local_broadcast.accel_data_download_finish");
            try {
                context.sendBroadcast(intent);
            } catch (Exception ignore) {
            }
        }

        @Override
        public byte[] getBody() {
            // Returns at once when no gray script was requested; otherwise it blocks until the
            // gray flag is set by its callback or by the timer.
            if (grayScripDownloader == null) {
                SdkLog.logDebug("[%s][%s] - get [%s], grayScriptDownloader is null", moduleTag, managerTag, grayScripSignal.name);
                return null;
            }
            SdkLog.logDebug("[%s][%s] - get [%s] waiting", moduleTag, managerTag, grayScripSignal.name);
            waitForReady(grayScripSignal);
            SdkLog.logDebug("[%s][%s] - get [%s] waiting finished", moduleTag, managerTag, grayScripSignal.name);
            return config.getScriptData(grayScripDownloader);
        }

        @Override
        public DownloadTask createTask() {
            SdkLog.logDebug("[%s][%s] - get [%s] waiting", moduleTag, managerTag, nodesSignal.name);
            // Blocks until the nodes flag is set, then builds the task from whatever
            // NodeParser.getResult yields for the nodes downloader.
            waitForReady(nodesSignal);
            SdkLog.logDebug("[%s][%s] - get [%s] waiting finished", moduleTag, managerTag, nodesSignal.name);
            return  config.createNodeTask(NodeParser.getResult(nodesDownloader));
        }

        @Override
        public byte[] getCachedBody() {
            SdkLog.logDebug("[%s][%s] - get [%s] waiting", moduleTag, managerTag, scripSignal.name);
            // Blocks on the main script flag; if the timer forced it, config.getScriptData reads a
            // downloader that may not have finished.
            waitForReady(scripSignal);
            SdkLog.logDebug("[%s][%s] - get [%s] waiting finished", moduleTag, managerTag, scripSignal.name);
            return config.getScriptData(scripDownloader);
        }

        @Override
        public DataLoader createLoader(Context context) {
            SdkLog.logDebug("[%s][%s] - get support game list, waiting for [%s]", moduleTag, managerTag, installedAppsSignal.name);
            // Waits for installed apps and top games before building the top-game list, then for games before
            // reading cachedGames. cachedGames can still be null if the timer forced gamesSignal.
            waitForReady(installedAppsSignal);
            waitForReady(topGamesSignal);
            List<AccelGame> topGameList = GameListLoader.getTopGameList(64, installedAppsProvider);
            SdkLog.logDebug("[%s][%s] - get support game list, topGameList done, waiting for [%s]", moduleTag, managerTag, gamesSignal.name);
            waitForReady(gamesSignal);
            DataLoader supportGameList = config.createSupportGameList(context, topGameList, cachedGames);
            // A null loader is logged as size 0 and still returned.
            SdkLog.logDebug("[%s][%s] - get support game list finished, return data size = %s", moduleTag, managerTag, supportGameList == null ? 0 : supportGameList.getCount());
            return supportGameList;
        }

    }

    /**
     * Used when installed apps can't be read. It makes no host requests and sends no broadcasts,
     * and every getter returns null at once, so callers must accept null results.
     */
    public static class DefaultAccelDataStrategy extends DataSource {

        DefaultAccelDataStrategy(@NonNull AccelDataHost host) {
            super(host);
            SdkLog.logDebug("[%s][%s] - create : DefaultAccelDataProvideStrategy", moduleTag, managerTag);
        }

        @Override
        public byte[] getBody() {
            return null;
        }

        @Override
        public byte[] getCachedBody() {
            return null;
        }

        @Override
        public DataLoader createLoader(Context context) {
            return null;
        }

        @Override
        public DownloadTask createTask() {
            return null;
        }
    }
}
