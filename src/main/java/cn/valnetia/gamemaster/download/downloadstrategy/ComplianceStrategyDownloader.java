/*
 * Fetches the compliance strategy from the portal config service and publishes it in a static
 * field that ComplianceStrategyManager reads. start builds a download and executes it; the base
 * class then calls onDataDownloaded. That call passes the portal check, and doProcess then parses
 * the JSON payload into a StrategyConfig on the worker thread. Publishing the config, refreshing
 * the game-list switches and sending the success report all happen in one main-thread task, so
 * main-thread code sees the new config and the refreshed switches together.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.utils.StringListUtils;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.Logger;

import java.io.IOException;

import helper.AppContextHelper;

/**
 * 合规策略Downloader
 */
public class ComplianceStrategyDownloader extends ConfigDownloader {

    /**
     * Written only by clearConfig or inside the main-thread task in onAllDataProcess. Null means
     * no strategy, which the manager answers with all switches off, false checks and unfiltered
     * entrances.
     */
    private static StrategyConfig strategyConfig;

    protected ComplianceStrategyDownloader(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    /**
     * 清空strategyConfig
     */
    public static void clearConfig() {
        strategyConfig = null;
    }

    @WorkerThread
    private void doProcess(@NonNull ConfigResponse response) {
        StrategyConfig strategyConfig = null;
        try {
            strategyConfig = GsonUtils.parseJson(new String(response.getData(), "UTF-8"), StrategyConfig.class);
        } catch (RuntimeException | IOException e) {
            Logger.error("DalvolinData", "compliance strategy process error", e);
        } finally {
            // Runs even when decoding or parsing fails. A bad payload therefore publishes null and
            // clears any earlier strategy, yet the switch refresh and the success report still
            // happen.
            onAllDataProcess(strategyConfig);
        }
    }

    /**
     * 获取合规策略config
     *
     * @return StrategyConfig
     */
    public static StrategyConfig getStrategyConfig() {
        return strategyConfig;
    }

    private void onAllDataProcess(StrategyConfig strategyConfig) {
        MainThreadHandler.getInstance().post(() -> {
            // The static field is assigned before the refresh below, so refreshComplianceSwitches
            // and anything it calls read the new strategy.
            ComplianceStrategyDownloader.strategyConfig = strategyConfig;
            // the game lists' download and update switches follow the new strategy
            DisplayGameListManager.getInstance().refreshComplianceSwitches(AppMain.getContext());
            ComplianceStrategyManager.reportDownloadConfigSuccess();
        });
    }

    // 处理Portal配置的数据
    private void processPortalData(ConfigResponse response) {
        // When the portal check rejects the response, nothing is published and no report is sent,
        // so the previous strategy stays in place.
        if (!StringListUtils.checkPortalConfig(response, getId())) {
            return;
        }
        this.doProcess(response);
    }

    public static void start(Context context) {
        new ComplianceStrategyDownloader(AppContextHelper.createDownloadRequest(context))
                .execute(null);
    }

    @NonNull
    @Override
    protected String getApiVersion() {
        return "v2";
    }

    @NonNull
    @Override
    protected String getId() {
        return "DownloadStrategy";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // The channel query parameter selects which strategy set the server returns for this
        // build.
        return RegionUtils.isHuaweiChannel()
                ? "inspection_strategy?channel=huawei" : "inspection_strategy?channel=android";
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        this.processPortalData(response);
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }
}
