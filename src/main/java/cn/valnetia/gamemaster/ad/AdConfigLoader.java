package cn.valnetia.gamemaster.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.JsonReader;

import com.dalvolin.common.data.BaseLoader;
import com.dalvolin.common.data.DataBlock;
import com.dalvolin.common.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

abstract public class AdConfigLoader extends BaseLoader {

    AdConfigLoader(BaseLoader.LoaderContext context) {
        super(context);
    }

    /**
     * Applies the cached block synchronously. A block that shouldProcess rejects is passed on as
     * null and is not parsed.
     */
    public static void loadConfig(AdConfigLoader loader) {

        DataBlock block = loader.getCachedBlock();
        if (block != null) {
            if (loader.shouldProcess(block)) {
                loader.parseResponse(block);
            } else {
                block = null;
            }
        }

        loader.applyBlock(block);
    }

    @Override
    protected void handleResponse(@Nullable DataBlock block) {
        super.handleResponse(block);
        if (block != null && block.success) {
            parseResponse(block);
        }
    }

    abstract void onConfigLoaded(@NonNull AdConfigInfo cfg);

    /**
     * onLoadFinished always runs, even for an invalid block. Its flag reports block.success, not
     * whether parsing worked.
     */
    protected void parseResponse(DataBlock block) {
        try {
            final boolean logEnabled = isLogEnabled();
            if (!isResponseValid(block, logEnabled)) {
                return;
            }

            byte[] jsonData = block.data;
            final JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(jsonData)));
            try {
                readConfig(reader, logEnabled);
            } catch (IOException | RuntimeException | AssertionError e) {
                e.printStackTrace();
            }
        } finally {
            onLoadFinished(block != null && block.success);
        }
    }

    protected void onLoadFinished(boolean success) {
        // Empty Body
    }

    protected boolean isResponseValid(DataBlock block, boolean logEnabled) {
        boolean ok = true;
        // A body of two bytes or fewer, such as "{}", counts as no config.
        if (block == null || block.getLength() <= 2) {
            if (logEnabled) {
                log("config is null");
            }
            ok = false;
        }
        return ok;
    }

    protected void readConfig(@NonNull JsonReader reader, boolean logEnabled) throws IOException, RuntimeException {
        AdConfigInfo cfg = createConfig();
        readConfigInto(reader, cfg, logEnabled);
    }

    /**
     * Every top-level field reaches applyField as a string. onConfigLoaded runs only after the
     * whole object is read, so a read error never publishes a half-built config.
     */
    protected void readConfigInto(@NonNull JsonReader reader, AdConfigInfo config, boolean logEnabled) throws IOException, RuntimeException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            String value = JsonUtils.readValue(reader);
            if (logEnabled) {
                log(String.format("process \"%s\":\"%s\"", name, value));
            }
            applyField(config, name, value);
        }
        reader.endObject();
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
