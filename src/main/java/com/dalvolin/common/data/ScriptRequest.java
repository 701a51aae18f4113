package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 加速器脚本请求：一个游戏的加速器（Lua）脚本，按游戏缓存
 */
public class ScriptRequest extends ConfigDownloader {

    protected final int gameId;

    public ScriptRequest(@NonNull DownloadRequest parameters, @Nullable DownloadListener downloadListener, int gameId) {
        super(parameters, downloadListener);
        this.gameId = gameId;
    }

    @Override
    @NonNull
    protected String getId() {
        return getCacheId();
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return String.format("scripts/%s", gameId);
    }

    /**
     * The id the game's regular script is cached under; the gray script's cache id is made from it.
     */
    protected String getGrayCacheId() {
        return getCacheId();
    }

    private String getCacheId() {
        return String.format("scripts_%s", gameId);
    }
}
