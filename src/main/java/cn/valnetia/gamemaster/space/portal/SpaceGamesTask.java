/*
 * Downloads the game-device configuration from the game_devices endpoint and stores the parsed
 * SpaceGames through SpaceGameHelper. start builds a download request from the context and runs a
 * new task. The base ConfigDownloader reads the overridden getters to shape the request, then
 * hands the result to onDataDownloaded. A null response or payload leaves the stored games
 * unchanged.
 */
package cn.valnetia.gamemaster.space.portal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGames;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;

import helper.AppContextHelper;

public class SpaceGamesTask extends ConfigDownloader {
    protected SpaceGamesTask(ConfigDownloader.DownloadRequest parameters) {
        super(parameters);
    }

    public static void start(Context context) {
        new SpaceGamesTask(AppContextHelper.createDownloadRequest(context)).execute(null);
    }

    @Override
    @NonNull
    protected String getId() {
        return "SpaceGames";
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    @Override
    @NonNull
    protected String getApiVersion() {
        return "v1";
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "game_devices";
    }

    @Override
    public boolean isEncryption() {
        return true;
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        if (response == null || response.getData() == null)
            return;
        // Bytes are decoded with the platform default charset before being parsed.
        String dataStr = new String(response.getData());
        SpaceGames games = SpaceGames.deSerialize(dataStr);
        SpaceGameHelper.setSpaceGames(games);
        // The second argument is false, so logging here depends on how logInfoIf treats that flag.
        SpaceDialogHelper.logInfoIf(String.format("space downloader games:%s", games), false);
    }

    @Override
    public boolean isGZipCompress() {
        return true;
    }
}
