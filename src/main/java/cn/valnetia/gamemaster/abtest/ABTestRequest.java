/*
 * Downloads the A/B test configuration for one game through the shared portal loader and turns the
 * JSON reply, an object that maps scheme ids to integer scores, into an ABTestConfig. The static
 * request() builds the download parameters, starts the loader with an optional callback, and
 * returns whatever config the instance holds when start() returns. Each reply goes through
 * onDataReceived, which resets the config, parses it, and in a finally block calls onLoadFinished.
 * That method hands the config, possibly null, to the stored callback.
 */
package cn.valnetia.gamemaster.abtest;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;

import com.dalvolin.common.data.PortalDataLoader;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.utils.JsonStrings;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.CommonLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ABTestRequest extends PortalDataLoader {

    /**
     * Download parameters with the platform fixed to "android", whose cached file lives in the
     * app's files directory.
     */
    private static class AbTestParams extends ConfigDownloader.DownloadRequest {

        AbTestParams(String gameId, ServerAddress server, IspTypes isp) {
            super("android", gameId, server, isp);
        }

        @NonNull
        @Override
        public FileEntry createFileEntry(String fileName) {
            return FileEntries.wrap(AppDirectories.getFilesFile(fileName));
        }

    }

    /**
     * Null until a reply of more than two bytes is parsed, and cleared again at the start of every
     * onDataReceived.
     */
    private ABTestConfig config;

    @Nullable
    public static ABTestConfig request(
            @NonNull String gameId,
            @Nullable ServerAddress serverAddress,
            @NonNull IspTypes isp,
            @Nullable ConfigCallback abTestCallback) {
        final AbTestParams params = new AbTestParams(gameId, serverAddress, isp);
        final ABTestRequest request = new ABTestRequest(params);
        request.start(abTestCallback);
        // Holds only what onDataReceived has set by the time start() returns; otherwise the caller
        // gets null and must rely on the callback.
        return request.getConfig();
    }

    public interface ConfigCallback {

        void onConfigLoaded(@Nullable ABTestConfig config);

    }

    @Nullable
    private ConfigCallback callback;

    ABTestRequest(@NonNull ConfigDownloader.DownloadRequest arguments) {
        super(arguments);
    }

    @Override
    protected void onCacheTagChanged(@NonNull String id, @Nullable String tag) {
    }

    @Override
    protected void onDataReceived(ConfigResponse response, boolean fromCache) {
        // Cleared first so an empty or failed reply never leaves the previous reply's config in
        // place.
        config = null;
        try {
            // Replies of two bytes or fewer count as empty, for example "{}" with a size of 2, so
            // the callback receives null.
            if ((null == response) || (response.getDataSize() <= 2)) {
                printDebugLog("config is null");
                return;
            }
            // Created before parsing, so schemes added before a parse error stay in the config
            // that is delivered.
            config = new ABTestConfig(arguments.gameId);
            JsonReader jr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(response.data)));
            try {
                jr.beginObject();
                while (jr.hasNext()) {
                    String id = jr.nextName();
                    // The value is read before the empty-id check so the reader always consumes it
                    // and stays positioned on the next name.
                    int score = JsonStrings.readInt(jr);
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // Scheme.create can return null, and such entries are skipped.
                    ABTestConfig.Scheme scheme = ABTestConfig.Scheme.create(id, score);
                    if (scheme != null) {
                        config.addScheme(scheme);
                    }
                }
                jr.endObject();
            } catch (IOException | RuntimeException | AssertionError e) {
                CommonLog.error("", "", e);
            } finally {
                CommonUtils.closeQuietly(jr);
            }
        } finally {
            // Runs on every path, including the early return, so the callback is always notified;
            // fromCache is false when there is no response.
            onLoadFinished((response != null) && response.fromCache);
        }
    }

    @Override
    protected void onLoadFinished(boolean fromCache) {
        if (this.callback != null) {
            this.callback.onConfigLoaded(this.config);
        }
    }

    @NonNull
    @Override
    protected String getId() {
        return "ab_test";
    }

    @NonNull
    @Override
    protected String getApiVersion() {
        return "v2";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // For example "testing/abtest?client_version=X&channel=huawei", or plain "testing/abtest"
        // when there is no version and no such channel.
        return  String.format("testing/abtest%s", buildQueryParams());
    }

    /**
     * 拼接app请求参数
     */
    public String buildQueryParams() {
        StringBuilder sb = new StringBuilder();
        String clientVersion = RegionUtils.getClientVersion(AppMain.getContext());
        if (!TextUtils.isEmpty(clientVersion)) {
            sb.append("?client_version=").append(clientVersion);
        }
        if (RegionUtils.isHuaweiChannel()) {
            // The first parameter gets "?" and any later one "&", so the channel is joined
            // correctly whether or not a client version was added.
            if (sb.toString().contains("?")) {
                sb.append("&").append("channel=").append("huawei");
            } else {
                sb.append("?").append("channel=").append("huawei");
            }
        }
        return sb.toString();
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    ABTestConfig getConfig() {
        return config;
    }

    public void start(ConfigCallback callback) {
        // Stored before execute so onLoadFinished can reach it once data arrives.
        this.callback = callback;
        PortalDataLoader.execute(this);
    }

}
