/*
 * Fetches one game's details from the server by its id and hands the result to an optional
 * listener on the main thread. fetch builds a download request from the context, creates the
 * downloader and starts it with execute(null), and the base ConfigDownloader later calls
 * onDataDownloaded with the response or null. That method wraps the listener and response in a
 * GameDetailNotifier, which parses the bytes as JSON into GameDetails and reports either success
 * or one of two negative error codes. Without a listener the response is dropped.
 */
package cn.valnetia.gamemaster.portal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.portal.GameDetails;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.ThreadUtils;

import android.content.Context;

import helper.AppContextHelper;

public class GameDetailDownloader extends ConfigDownloader {

    public interface GameDetailListener {
        /**
         * 表示成功拿到游戏详情
         *
         * @param gameDetails 获取到的游戏详情
         */
        public void onSuccess(@NonNull GameDetails gameDetails);

        /**
         * 表示拿游戏详情的时候发生错误
         *
         * @param code 错误码
         */
        public void onError(int code);
    }

    private final String gameId;
    @Nullable
    private final GameDetailListener listener;

    /**
     * Returns null when the response has no bytes, when the decoded text is empty, or when
     * GsonUtils yields null. Bytes are decoded with the platform default charset. It is static and
     * package-visible so the notifier can call it.
     */
    @Nullable
    static GameDetails parseGameDetails(@NonNull ConfigResponse response) {
        byte[] content = response.getData();
        if (content == null) {
            return null;
        }
        String binJson = new String(response.getData());
        GameDetails gameDetails = null;
        if (!StringUtils2.isEmpty(binJson)) {
            gameDetails = GsonUtils.parseJson(binJson, GameDetails.class);
        }
        return gameDetails;
    }

    protected GameDetailDownloader(final DownloadRequest request, String gameId, @Nullable GameDetailListener listener) {
        super(request);
        this.gameId = gameId;
        this.listener = listener;
    }

    public static void fetch(Context context, @NonNull String gameId, @Nullable GameDetailListener listener) {
        final DownloadRequest request = AppContextHelper.createDownloadRequest(context);
        GameDetailDownloader ret = new GameDetailDownloader(request, gameId, listener);
        ret.execute(null);
    }

    @Override
    protected int getHttpTimeoutMilliseconds() {
        return 5000;
    }

    @NonNull
    @Override
    protected String getId() {
        return "GameDetail";
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // The game id is appended as one path segment; for gameId "123" this gives
        // "game_detail_info/123".
        return String.format("game_detail_info/%s", this.gameId);
    }

    @Override
    protected boolean isEncryptServerVersion(@NonNull ConfigResponse serverResponse) {
        return true;
    }

    @Override
    public boolean isEncryption() {
        return true;
    }

    @Override
    public boolean isGZipCompress() {
        return true;
    }

    @Override
    protected boolean isGZipServerVersion(@NonNull ConfigResponse serverResponse) {
        return true;
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        final GameDetailListener listener = this.listener;
        if (listener != null) {
            GameDetailNotifier notifier = new GameDetailNotifier(listener, configResponse);
            // Runs the notifier inline when already on the main thread and posts it otherwise, so
            // the listener is always called on the main thread.
            if (ThreadUtils.isMainThread()) {
                notifier.run();
            } else {
                MainThreadHandler.getInstance().post(notifier);
            }
        }
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    private static class GameDetailNotifier implements Runnable {

        /**
         * Reported when there is no response at all or the response carries no bytes.
         */
        private static final int ERROR_REQUEST_FAILED = -1;

        /**
         * Reported when bytes arrived but parseGameDetails returned null.
         */
        private static final int ERROR_PARSE_FAILED = -2;

        @NonNull
        private final GameDetailListener listener;
        @Nullable
        private final ConfigResponse response;

        private GameDetailNotifier(@NonNull GameDetailListener listener, @Nullable ConfigResponse response) {
            this.listener = listener;
            this.response = response;
        }

        @Override
        public void run() {
            // Checking the data first keeps a request failure (-1) apart from a parse failure
            // (-2).
            if (response == null || response.getData() == null) {
                listener.onError(ERROR_REQUEST_FAILED);
                return;
            }
            final GameDetails gameDetails = parseGameDetails(response);
            if (gameDetails == null) {
                listener.onError(ERROR_PARSE_FAILED);
            } else {
                listener.onSuccess(gameDetails);
            }
        }
    }
}
