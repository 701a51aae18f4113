package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A portal download of a game list; maxGameCount is the size the list is expected to have.
 */
public abstract class GameListDownloader extends ConfigDownloader {

    protected final int maxGameCount;

    protected GameListDownloader(@NonNull DownloadRequest request, int maxGameCount, @Nullable DownloadListener listener) {
        super(request, listener);
        this.maxGameCount = maxGameCount;
    }
}
