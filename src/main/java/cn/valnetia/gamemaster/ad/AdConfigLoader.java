/*
 * Turns a downloaded or cached ad config block into an AdConfigInfo bean. PortalDataLoader hands
 * each block to onDataReceived. parseResponse checks the block's size, and readConfigInto walks
 * its top-level JSON object, passing every name and value to the subclass's applyField. Only a
 * fully read object reaches onConfigLoaded. Subclasses supply createConfig, applyField,
 * onConfigLoaded and the URL parts, and onLoadFinished follows every block that parseResponse
 * handles.
 */
package cn.valnetia.gamemaster.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.JsonReader;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.PortalDataLoader;
import com.dalvolin.common.utils.JsonStrings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

abstract public class AdConfigLoader extends PortalDataLoader {

    AdConfigLoader(ConfigDownloader.DownloadRequest context) {
        super(context);
    }

    /**
     * Applies the cached block synchronously (a copy fetched with another API version is not
     * parsed), then downloads.
     */
    public static void loadConfig(AdConfigLoader loader) {
        PortalDataLoader.execute(loader);
    }

    @Override
    protected void onDataReceived(@Nullable ConfigResponse block, boolean fromCache) {
        // A null block is dropped before parseResponse, so onLoadFinished is not called for it,
        // and on this path its flag is always true. Cached and fresh blocks are parsed the same
        // way.
        if (block != null) {
            parseResponse(block);
        }
    }

    abstract void onConfigLoaded(@NonNull AdConfigInfo cfg);

    /**
     * onLoadFinished always runs, even for an invalid block. Its flag reports that a block came,
     * not whether parsing worked.
     */
    protected void parseResponse(ConfigResponse block) {
        try {
            final boolean logEnabled = isLogEnabled();
            if (!isResponseValid(block, logEnabled)) {
                return;
            }

            // The bytes are decoded with the platform default charset, since InputStreamReader is
            // given none.
            final JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(block.data)));
            try {
                readConfig(reader, logEnabled);
            } catch (IOException | RuntimeException | AssertionError e) {
                e.printStackTrace();
            }
        } finally {
            onLoadFinished(block != null);
        }
    }

    protected void onLoadFinished(boolean success) {
        // Empty Body
    }

    protected boolean isResponseValid(ConfigResponse block, boolean logEnabled) {
        boolean ok = true;
        // A size of two or less counts as empty, for example a bare "{}".
        if (block == null || block.getDataSize() <= 2) {
            if (logEnabled) {
                printDebugLog("config is null");
            }
            ok = false;
        }
        return ok;
    }

    protected void readConfig(@NonNull JsonReader reader, boolean logEnabled) throws IOException, RuntimeException {
        AdConfigInfo cfg = createConfig();
        readConfigInto(reader, cfg, logEnabled);
    }

    protected void readConfigInto(@NonNull JsonReader reader, AdConfigInfo config, boolean logEnabled) throws IOException, RuntimeException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Every value arrives as a string, including numbers and nested objects, so applyField
            // must do its own parsing.
            String value = JsonStrings.readValueAsString(reader);
            if (logEnabled) {
                printDebugLog(String.format("process \"%s\":\"%s\"", name, value));
            }
            applyField(config, name, value);
        }
        reader.endObject();
        // This is reached only after the closing brace, so a read error partway through never
        // publishes a half-filled bean.
        onConfigLoaded(config);
    }

    abstract protected void applyField(@NonNull AdConfigInfo config, @NonNull String key, @Nullable String value);

    @Override
    @NonNull
    protected String getApiVersion() {
        return "v2";
    }

    protected abstract AdConfigInfo createConfig();

    String getChannelSuffix() {
        return AdManager2.getChannelQuery();
    }

    public interface LoadCallback {
        void onSuccess();
        void onFailure();
    }
}
