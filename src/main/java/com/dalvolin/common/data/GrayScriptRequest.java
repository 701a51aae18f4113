/*
 * Requests the gray (staged) variant of an accelerator script, reusing ScriptRequest but with its
 * own id and gray cache id.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *
 * 灰度加速器脚本请求
 * */
public class GrayScriptRequest extends ScriptRequest {

    public GrayScriptRequest(@NonNull ConfigDownloader.DownloadRequest parameters, @Nullable ConfigDownloader.DownloadListener downloadListener, int gameId) {
        super(parameters, downloadListener, gameId);
    }

    /**
     * Creates the request and starts it with the data loaded from persistent storage.
     */
    @NonNull
    public static GrayScriptRequest createFromPersistent(@NonNull ConfigDownloader.DownloadRequest parameters, int gameId,
                                                         @NonNull ConfigDownloader.DownloadListener downloadListener) {
        GrayScriptRequest downloader = new GrayScriptRequest(parameters, downloadListener, gameId);
        downloader.execute(downloader.loadFromPersistent());
        return downloader;
    }

    @Override
    @NonNull
    protected String getId() {
        // Example: gameId 7 gives "gray_scripts_7".
        return String.format("gray_scripts_%s", this.gameId);
    }

    @Override
    protected String getGrayCacheId() {
        // Appends "_gray" to the parent's gray cache id.
        return String.format("%s_gray", super.getGrayCacheId());
    }
}
