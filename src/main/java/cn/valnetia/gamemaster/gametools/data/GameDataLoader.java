package cn.valnetia.gamemaster.gametools.data;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.AppContextHelper;

/**
 * Loads the games open for reservation from the portal and keeps the last list.
 */
public class GameDataLoader extends ConfigDownloader {

    public interface GameListCallback {
        /**
         * @param cached true when the list is the one kept from an earlier load
         */
        void onGameList(@NonNull List<SubscribeGame> games, boolean cached);
    }

    private static volatile List<SubscribeGame> gameList = Collections.emptyList();

    @NonNull
    private final GameListCallback callback;
    @NonNull
    private final Runnable onFinished;

    private GameDataLoader(@NonNull DownloadRequest request, @NonNull GameListCallback callback, @NonNull Runnable onFinished) {
        super(request);
        this.callback = callback;
        this.onFinished = onFinished;
    }

    @NonNull
    @Override
    protected String getId() {
        return "subscribe_games";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "tools/subscribe_games";
    }

    /**
     * A good answer replaces the list; otherwise the kept list is handed on as cached.
     */
    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        boolean cached = true;
        if (configResponse != null && configResponse.getDataSize() > 2) {
            try {
                GameList list = new Gson().fromJson(new String(configResponse.getData()), GameList.class);
                if (list != null && list.games != null) {
                    gameList = Collections.unmodifiableList(new ArrayList<>(list.games));
                    cached = false;
                }
            } catch (JsonSyntaxException e) {
                printDebugLog("bad subscribe games: " + e.getMessage());
            }
        }
        callback.onGameList(gameList, cached);
        MainThreadHandler.getInstance().post(onFinished);
    }

    /**
     * @param onFinished runs on the main thread when the request ends, whatever its outcome
     */
    public static void requestGameList(@NonNull Activity activity, @NonNull GameListCallback callback, @NonNull Runnable onFinished) {
        new GameDataLoader(AppContextHelper.createDownloadRequest(activity), callback, onFinished).execute(null);
    }

    @NonNull
    public static List<SubscribeGame> getGameList() {
        return gameList;
    }

    private static class GameList {
        @SerializedName("games")
        private List<SubscribeGame> games;
    }
}
