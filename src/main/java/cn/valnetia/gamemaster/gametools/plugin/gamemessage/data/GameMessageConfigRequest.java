/*
 * Downloads the message-assistant configuration and keeps the latest parsed copy in a static cache
 * for lookup by game. The download base class calls onDataDownloaded, which passes the response
 * through a portal check. doProcess then decodes the bytes as UTF-8 and parses them into a list of
 * GameMessageConfig. dispatchResult posts a non-null result to the main thread, where the cache is
 * replaced and the listener told. A failed check or parse leaves the cache unchanged and never
 * calls the listener; findCachedConfig reads whatever the last successful load stored.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.utils.StringListUtils;

import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import helper.AppContextHelper;
import dalvolin.logging.SdkLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameMessageConfigRequest extends ConfigDownloader {

    public interface ConfigCallback {
        void onFinished();
    }

    /**
     * Shared by all requests and replaced wholesale on each successful parse; the capacity of 1 is
     * only an initial size.
     */
    private static final List<GameMessageConfig> cache = new ArrayList<>(1);
    private final ConfigCallback listener;

    /**
     * Private, so instances come only from load.
     */
    private GameMessageConfigRequest(@NonNull DownloadRequest req, ConfigCallback listener) {
        super(req);
        this.listener = listener;
    }

    @WorkerThread
    private void doProcess(@NonNull ConfigResponse resp) {
        // Stays null if decoding or parsing fails, and then the finally block dispatches nothing.
        List<GameMessageConfig> list = null;
        try {
            final String data = new String(resp.getData(), "UTF-8");
            Type type = new TypeToken<List<GameMessageConfig>>() {
            }.getType();
            list = GsonUtils.parseJsonType(data, type);
        } catch (RuntimeException | IOException e) {
            SdkLog.logException(e, "");
        } finally {
            dispatchResult(list);
        }
    }

    @Nullable
    public static GameMessageConfig findCachedConfig(@Nullable final String gameId) {
        if (gameId == null || cache.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (GameMessageConfig item : cache) {
            // Gson yields null elements for JSON nulls in the array; they are skipped.
            if (item == null) {
                continue;
            }

            // Seconds to milliseconds: startTime 100 and endTime 200 give a window of 100000 to
            // 200000 ms, and AdJumper.isInTimeRange decides whether the ends count.
            final long start = item.getStartTime() * 1000L;
            final long end = item.getEndTime() * 1000L;
            if (AdJumper.isInTimeRange(now, start, end) && StringUtils2.isEqual(gameId, item.getGameId())) {
                return item;
            }
        }
        return null;
    }


    private void storeAndNotify(List<GameMessageConfig> list) {
        // Runs on the main thread; an empty parsed list empties the cache.
        cache.clear();
        cache.addAll(list);
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void dispatchResult(List<GameMessageConfig> list) {
        if (list == null) {
            return;
        }

        // Both the cache change and the callback happen later on the main thread, not on this
        // worker thread.
        MainThreadHandler.getInstance().post(() -> storeAndNotify(list));
    }

    public static void load(Context ctx, ConfigCallback listener) {
        // The listener fires on the main thread, and only after a successful parse.
        new GameMessageConfigRequest(AppContextHelper.createDownloadRequest(ctx), listener).execute(null);
    }

    @WorkerThread
    private void processPortalData(ConfigResponse resp) {
        // A response failing the portal check for this id is dropped without notifying the
        // listener.
        if (!StringListUtils.checkPortalConfig(resp, getId())) {
            return;
        }
        doProcess(resp);
    }

    @NonNull
    @Override
    protected String getId() {
        return "game_msg_assistant";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        String clientVersion = RegionUtils.getClientVersion(AppMain.getContext());
        // The client version is appended as a query parameter to the config id path.
        return String.format("game_msg_assistant?client_version=%s", clientVersion);
    }


    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        processPortalData(response);
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }
}
