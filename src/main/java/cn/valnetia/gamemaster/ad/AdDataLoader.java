/*
 * Fetches the game reference list, parses it with Gson into GameReferenceInfo objects and reports
 * to the listener. Each completed download calls exactly one of onDownloadFailed or
 * onDownloadSuccess.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.GameReferenceInfo;
import cn.valnetia.gamemaster.data.CombineDataManager;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads the game references (per game: its ad ids, proclamation ids, tips) that tie the loaded
 * ads to the games of the home list.
 */
public class AdDataLoader extends ConfigDownloader {
    @NonNull
    private final CombineDataManager.ReferenceListener listener;

    private AdDataLoader(@NonNull ConfigDownloader.DownloadRequest request, @NonNull CombineDataManager.ReferenceListener listener) {
        super(request);
        this.listener = listener;
    }

    public static void loadAds(@NonNull ConfigDownloader.DownloadRequest request, @NonNull CombineDataManager.ReferenceListener listener) {
        // A fresh loader per call; the listener receives only this download's result.
        new AdDataLoader(request, listener).execute(null);
    }

    @NonNull
    @Override
    protected String getId() {
        return "game_references";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // Uses AdManager2's channel query, not AdCallbackManager's platform and channel pair.
        return "games/references" + AdManager2.getChannelQuery();
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        if (response == null || response.getData() == null) {
            // No response and no data are both reported as failure, the same way as unreadable
            // JSON.
            listener.onDownloadFailed();
            return;
        }
        List<GameReferenceInfo> references;
        try {
            // The TypeToken subclass keeps the generic type, so Gson builds GameReferenceInfo
            // elements rather than plain maps.
            references = new Gson().fromJson(new String(response.getData()), new TypeToken<List<GameReferenceInfo>>() {}.getType());
        } catch (JsonParseException e) {
            // JsonParseException also covers Gson's syntax errors, so malformed text reaches this
            // branch.
            listener.onDownloadFailed();
            return;
        }
        listener.onDownloadSuccess(references);
    }
}
