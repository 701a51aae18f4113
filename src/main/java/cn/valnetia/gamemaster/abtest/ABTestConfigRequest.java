/*
 * Downloads and parses an A/B test configuration. fetch builds request arguments, runs them
 * through ConfigLoader.loadConfigDefault, and then returns the config field. That field is only
 * set by applyEntry, and only from an entry named "configs". The entry must be a JSON object keyed
 * by version. The member whose key equals arguments.gameId holds a map of scheme names to
 * integers.
 */
package cn.valnetia.gamemaster.abtest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.JsonReader;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.data.UserInfo2;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigLoader;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.net.IspTypes;

import java.io.IOException;
import java.io.StringReader;

/**
 * AB Test配置请求器
 *
 */
public class ABTestConfigRequest extends ConfigLoader {

    /**
     * Stays null unless a "configs" entry parsed into a non-empty config; fetch returns this value
     * directly.
     */
    private ABTestConfig config;

    ABTestConfigRequest(ConfigDownloader.DownloadRequest loaderContext) {
        super(loaderContext);
    }

    @Override
    protected void applyEntry(@NonNull String entryName, @Nullable String jsonText) {
        // Empty names or bodies are ignored, so parsing never sees empty text.
        if (TextUtils.isEmpty(entryName) || TextUtils.isEmpty(jsonText)) {
            return;
        }
        // Other entry names are ignored; a second "configs" entry would replace the earlier
        // result, even with null.
        if ("configs".equals(entryName)) {
            this.config = parseConfig(jsonText, arguments.gameId);
        }
    }

    @Nullable
    private static ABTestConfig parseConfig(@NonNull String text, @NonNull String version) {
        JsonReader reader = new JsonReader(new StringReader(text));
        try {
            try {
                ABTestConfig config = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (version.equals(name)) {
                        config = readConfig(reader, version);
                        if (config != null) {
                            return config;
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                // Reaching here means no match produced a config, so this is always null.
                return config;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs on every path, including the early return inside the loop.
            CommonUtils.closeQuietly(reader);
        }
        return null;
    }

    @Nullable
    private static ABTestConfig readConfig(@NonNull JsonReader reader, @NonNull String version) throws IOException {
        ABTestConfig config = new ABTestConfig(version);
        reader.beginObject();
        while (reader.hasNext()) {
            ABTestConfig.Scheme scheme = ABTestConfig.Scheme.create(
                    reader.nextName(), reader.nextInt());
            if (scheme != null) {
                config.addScheme(scheme);
            }
        }
        // Consumes the closing brace so the outer loop can continue with the next name.
        reader.endObject();
        return config.isEmpty() ? null : config;
    }

    @Nullable
    public static ABTestConfig fetch(@NonNull String version, @Nullable UserInfo2 userInfo, @NonNull IspTypes netTypeDetector) {
        RequestParams params = new RequestParams(version, userInfo, netTypeDetector);
        ABTestConfigRequest self = new ABTestConfigRequest(params);
        ConfigLoader.loadConfigDefault(self);
        return self.config;
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "configs/ab_test";
    }

    @NonNull
    @Override
    protected String getId() {
        return "ab_test";
    }

    /**
     * Sends platform "android", the given version and the server address from AppCacheDir; the
     * userInfo argument is not passed on.
     */
    private static class RequestParams extends ConfigDownloader.DownloadRequest {

        RequestParams(String version, UserInfo2 userInfo, IspTypes netTypeDetector) {
            super("android", version, AppCacheDir.getInstance().getServerAddress(), netTypeDetector);
        }

        @NonNull
        @Override
        public FileEntry createFileEntry(String path) {
            // Downloaded paths resolve inside the app's files directory.
            return FileEntries.wrap(AppDirectories.getFilesFile(path));
        }
    }
}
