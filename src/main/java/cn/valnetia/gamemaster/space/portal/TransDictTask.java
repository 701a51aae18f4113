/*
 * Downloads a named translation dictionary and hands its text to an optional callback. buildUrl
 * builds the address itself as /game_translation/<name>.txt on the server of type D. The
 * dictionary name is also part of the task id, so tasks for different dictionaries get different
 * ids. start creates and runs one task per call.
 */
package cn.valnetia.gamemaster.space.portal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;

import com.dalvolin.common.Callback;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.data.SdkConfig;

import helper.AppContextHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class TransDictTask extends ConfigDownloader {

    @NonNull
    private final String dictName;
    @Nullable
    private final Callback<String> callback;

    /**
     * Uses the application context, so callers don't need a Context.
     */
    protected TransDictTask(@NonNull String dictName,  @Nullable Callback<String> callback) {
        super(AppContextHelper.createDownloadRequest(AppMain.getContext()));
        this.dictName = dictName;
        this.callback = callback;
    }

    public static void start(@NonNull String dictName, @Nullable Callback<String> callback) {
        new TransDictTask(dictName, callback).execute(null);
    }

    @NonNull
    @Override
    protected String getId() {
        return "TransDict_" + dictName;
    }

    @Override
    public boolean isBase64() {
        return false;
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
    public boolean isGZipCompress() {
        return true;
    }

    @NonNull
    @Override
    protected URL buildUrl() throws MalformedURLException {
        ServerAddress downloadServer = SdkConfig.getServerAddress(SdkConfig.ServerType.D);
        // For example, dictName "en" gives the path /game_translation/en.txt.
        String pathPart = String.format("/game_translation/%s.txt", dictName);
        // Scheme, host and port come from the configured server address; no query string is added.
        return new URL(downloadServer.scheme, downloadServer.host, downloadServer.port, pathPart);
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        SpaceDialogHelper.logDebug(String.format("[SERVER] - download trans dict result:%s", response));
        // With no callback, the result is only logged.
        if (callback == null) {
            return;
        }
        if (response == null || response.getData() == null) {
            // The callback gets null when the response or payload is missing, so callers must
            // handle null.
            callback.call(null);
            return;
        }
        // Decoded with the platform default charset.
        String dataStr = new String(response.getData());
        callback.call(dataStr);
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }
}
