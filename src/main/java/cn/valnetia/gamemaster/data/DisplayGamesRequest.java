/*
 * Downloads the list of games to display and hands it to a callback. fetch builds a request from
 * the app context, optionally loads a persisted response, and passes it to execute in the
 * ConfigDownloader base class. The overrides here supply that base class with its id, retry count,
 * URL and cache-tag mode. When the base class delivers data to onDataDownloaded, the bytes are
 * parsed as a JSON array of DisplayGame. A DisplayGamesDispatcher then reports onLoaded, onFailed
 * or onOffline, running inline on the main thread or posted through MainThreadHandler otherwise.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.DisplayGame;

import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.RequestArguments;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.ThreadUtils;

import helper.AppContextHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DisplayGamesRequest extends ConfigDownloader {

    public interface DisplayGamesCallback {

        void onStart();

        void onLoaded(@NonNull List<DisplayGame> displayGameList);

        void onFailed(int code);

        void onOffline();
    }

    @Nullable
    private final DisplayGamesCallback callback;

    /**
     * The callback may be null, in which case onDataDownloaded returns without parsing anything.
     */
    protected DisplayGamesRequest(DownloadRequest req, @Nullable DisplayGamesCallback callback) {
        super(req);
        this.callback = callback;
    }

    @Override
    protected int getRetryCount() {
        // Reports a retry count of zero to the base downloader.
        return 0;
    }

    @Override
    @NonNull
    protected String getId() {
        return "DisplayGames";
    }

    @Override
    @NonNull
    protected URL buildUrl() throws MalformedURLException {
        RequestArguments requestArguments = getArguments();
        // Together with getUrlPart below, this builds the path /api/v1/_all/games/updateLists.
        // Scheme, host and port come from the server address in the request arguments.
        String urlPath = String.format("/api/v1/%s/%s", "_all", getUrlPart());
        ServerAddress serverAddress = requestArguments.serverAddress;
        return new URL(serverAddress.scheme, serverAddress.host, serverAddress.port, urlPath);
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "games/updateLists";
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    /**
     * A null text yields an empty list with the given initial capacity. Otherwise the result is
     * whatever GsonUtils.parseJsonType returns for a JSON array of DisplayGame, which may be null.
     */
    @Nullable
    private static List<DisplayGame> parseGames(String jsonText, int capacity) {
        List<DisplayGame> games = new ArrayList<>(capacity);
        if (jsonText != null) {
            games = GsonUtils.parseJsonType(jsonText,
                    new TypeToken<List<DisplayGame>>() {}.getType());
        }
        return games;
    }

    @Nullable
    public static List<DisplayGame> parseGamesFrom(@Nullable ConfigResponse response,
                                                   int capacity) {
        if (response == null || response.getData() == null) {
            return null;
        }
        // The response bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        return parseGames(new String(response.getData()), capacity);
    }

    private static class DisplayGamesDispatcher implements Runnable {

        @NonNull
        private final DisplayGamesCallback callback;

        @Nullable
        private final List<DisplayGame> games;

        private DisplayGamesDispatcher(@NonNull DisplayGamesCallback callback,
                                       @Nullable List<DisplayGame> games) {
            this.callback = callback;
            this.games = games;
        }

        /**
         * The checks run in this order. A null or empty list reports code 500 even when the device
         * is offline, so onOffline fires only when games were parsed but NetworkMonitor reports no
         * connection.
         */
        @Override
        public void run() {
            if (games == null || games.isEmpty()) {
                this.callback.onFailed(500);
                return;
            }
            if (!NetworkMonitor.getInstance().isConnected()) {
                // 没有网络
                this.callback.onOffline();
                return;
            }
            this.callback.onLoaded(games);
        }
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        DisplayGamesCallback displayGamesCallback = this.callback;
        if (displayGamesCallback == null) {
            return;
        }
        // 15000 only sizes the placeholder list that parseGames creates before parsing.
        List<DisplayGame> games = parseGamesFrom(response, 15000);
        // The dispatcher takes this.callback. It was checked non-null just above, since the field
        // is final.
        DisplayGamesDispatcher action = new DisplayGamesDispatcher(this.callback, games);
        // Runs the dispatcher directly when already on the main thread, so no extra post delays
        // the callback. Otherwise it queues it through MainThreadHandler.
        if (ThreadUtils.isMainThread()) {
            action.run();
        } else {
            MainThreadHandler.getInstance().post(action);
        }
    }

    public static void fetch(Context context, boolean fromCache, @Nullable DisplayGamesCallback callback) {
        DownloadRequest request = AppContextHelper.createDownloadRequest(context);
        DisplayGamesRequest req = new DisplayGamesRequest(request, callback);
        // With fromCache false, no persisted response is loaded and execute receives null.
        ConfigResponse cachedResp = fromCache ? req.loadFromPersistent() : null;
        req.execute(cachedResp);
    }
}
