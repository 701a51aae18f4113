/*
 * Downloads the foreign-game list as JSON through ConfigDownloader, turns each entry into a
 * GameIconInfo marked foreign and account-registering, and hands the result to a callback. A
 * static field keeps the last published list. fetchGames only loads, and publishList stores a
 * list. requestGames does both, publishing only when the load succeeded. On an empty, unreadable
 * or game-less answer the callback gets the kept list with ok false. requestGames inverts that
 * flag for its own caller, so there the second argument is true when the load failed.
 */
package cn.valnetia.gamemaster.gametools.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.RegionType;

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
 * The foreign games whose accounts the overseas-registration page helps to make, loaded from the
 * portal; the last list is kept.
 */
public class GameListRepository extends ConfigDownloader {

    public interface GamesCallback {
        /**
         * @param ok false when the load failed and the kept list is handed on
         */
        void onGames(@NonNull List<GameIconInfo> games, boolean ok);
    }

    /**
     * The list is replaced whole and never changed in place, so a reader on any thread sees one
     * complete unmodifiable list. It is empty until the first publish.
     */
    private static volatile List<GameIconInfo> games = Collections.emptyList();

    @NonNull
    private final GamesCallback callback;

    private GameListRepository(@NonNull DownloadRequest request, @NonNull GamesCallback callback) {
        super(request);
        this.callback = callback;
    }

    @NonNull
    @Override
    protected String getId() {
        return "abroad_games";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "tools/abroad_games";
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        List<GameIconInfo> loaded = null;
        // A body of two bytes or fewer, such as "{}" or "[]", counts as no data and is not parsed.
        if (configResponse != null && configResponse.getDataSize() > 2) {
            try {
                GameList list = new Gson().fromJson(new String(configResponse.getData()), GameList.class);
                // JSON null or a missing "games" key leaves loaded null and counts as a failure. A
                // present but empty array gives an empty list with ok true.
                if (list != null && list.games != null) {
                    loaded = new ArrayList<>();
                    for (Game game : list.games) {
                        loaded.add(game.toGameIconInfo());
                    }
                }
            } catch (JsonSyntaxException e) {
                printDebugLog("bad abroad games: " + e.getMessage());
            }
        }
        // This only reports the result and stores nothing. A good load reaches the kept list only
        // through publishList.
        callback.onGames(loaded != null ? loaded : games, loaded != null);
    }

    /**
     * Loads the list; the caller decides whether to keep it ({@link #publishList}).
     */
    public static void fetchGames(@NonNull Context context, @NonNull GamesCallback callback) {
        new GameListRepository(AppContextHelper.createDownloadRequest(context), callback).execute(null);
    }

    /**
     * Loads and keeps the list, then tells the caller; needRetry is true when the load failed.
     */
    public static void requestGames(@NonNull Context context, @NonNull GamesCallback callback) {
        fetchGames(context, (list, ok) -> {
            if (ok) {
                publishList(list);
            }
            // The flag is turned around here: ok true becomes false, so this callback's argument
            // means "retry needed".
            callback.onGames(list, !ok);
        });
    }

    public static void publishList(@NonNull List<GameIconInfo> list) {
        // The list is copied, so later changes the caller makes to its own list do not reach the
        // kept one.
        games = Collections.unmodifiableList(new ArrayList<>(list));
    }

    @NonNull
    public static List<GameIconInfo> getGames() {
        return games;
    }

    private static class GameList {
        @SerializedName("games")
        private List<Game> games;
    }

    /**
     * One entry of the portal list.
     */
    private static class Game {
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("appLabel")
        private String appLabel;
        @SerializedName("gameUid")
        private String gameUid;
        @SerializedName("iconUrl")
        private String iconUrl;
        @SerializedName("flag")
        private int flag;
        @SerializedName("accountRegisterUrl")
        private String accountRegisterUrl;

        GameIconInfo toGameIconInfo() {
            // A null package name or label becomes "", while the uid, icon and register URL are
            // passed on even when null.
            GameIconInfo info = new GameIconInfo(packageName == null ? "" : packageName,
                    appLabel == null ? "" : appLabel, RegionType.FOREIGN);
            info.setGameUid(gameUid);
            info.setIconUrl(iconUrl);
            info.setFlag(flag);
            info.setForeign(true);
            info.setAccountRegister(true);
            info.setAccountRegisterUrl(accountRegisterUrl);
            return info;
        }
    }
}
