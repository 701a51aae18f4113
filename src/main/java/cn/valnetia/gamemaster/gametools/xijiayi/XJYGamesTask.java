/*
 * Downloads the games record through ConfigDownloader under id "xjy_games" from the path
 * "epic_steam_games?onlyTime=true". fetchGames builds and executes a new task on every call.
 * onDataDownloaded hands the callback null when the response or its data is missing, and otherwise
 * the parsed result.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.GsonUtils;

import helper.AppContextHelper;

public class XJYGamesTask extends ConfigDownloader {

    @Nullable
    private final XJYGamesCallback callback;

    private XJYGamesTask(@Nullable XJYGamesCallback callback) {
        super(AppContextHelper.createDownloadRequest(AppContextProvider.getAppContext()));
        this.callback = callback;
    }

    @Override
    @NonNull
    protected String getId() {
        return "xjy_games";
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return "epic_steam_games?onlyTime=true";
    }

    @Nullable
    private XJYGames parseGames(@NonNull byte[] data) {
        // Bodies of two bytes or fewer, such as "{}", count as no record and give null.
        if (data.length <= 2) {
            return null;
        }
        // Decoded with the platform default charset.
        String json = new String(data);
        return GsonUtils.parseJson(json, XJYGames.class);
    }

    public interface XJYGamesCallback {
        void onGamesLoaded(@Nullable XJYGames games);
    }

    public static void fetchGames(@Nullable XJYGamesCallback callback) {
        new XJYGamesTask(callback).execute(null);
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        super.onDataDownloaded(response);
        // The base handler runs first. With a null callback the download still runs, but nothing
        // is reported.
        if (response == null || response.getData() == null) {
            if (callback != null) {
                callback.onGamesLoaded(null);
            }
            return;
        }
        if (callback != null) {
            callback.onGamesLoaded(parseGames(response.getData()));
        }
    }
}
