package com.dalvolin.common.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Where a DataSource gets the acceleration data: it starts each download (telling the listener when it is done),
 * reads the cached games, and builds the engine's node task and supported-game list from what was loaded.
 */
public interface AccelDataHost {

    void loadInstalledApps(@NonNull Context context, @NonNull InstalledAppProvider.InstalledAppCallback callback);

    @NonNull
    ScriptRequest downloadScript(@NonNull ConfigDownloader.DownloadListener listener);

    @NonNull
    ScriptRequest downloadGrayScript(@NonNull ConfigDownloader.DownloadListener listener);

    @NonNull
    NodeParser downloadNodes(@NonNull ConfigDownloader.DownloadListener listener);

    @NonNull
    GameListLoader downloadTopGames(@NonNull GameListLoader.Listener listener);

    @Nullable
    List<AccelGame> loadCachedGames();

    /** The script body a request downloaded (or its cached copy); null when there is none. */
    @Nullable
    byte[] getScriptData(@NonNull ScriptRequest request);

    @Nullable
    DownloadTask createNodeTask(@Nullable byte[] nodes);

    @Nullable
    DataLoader createSupportGameList(@NonNull Context context, @NonNull List<AccelGame> topGames,
                                     @Nullable List<AccelGame> cachedGames);
}
