/*
 * Downloads the sundry portal config, parses its top-level JSON object key by key into the shared
 * static config, and then notifies the registered listeners. load runs a new loader through
 * PortalDataLoader.execute. onDataReceived decrypts and decompresses fresh network data, parses
 * cached data as it is, passes each key and its value to parseItem, and always ends with
 * onLoadFinished. Listeners are reached through the SundryConfigNotifier singleton, which tells
 * each one whether new data arrived.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.portal.sundry.SundryConfig;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.GoogleInstallerConfig;
import com.dalvolin.common.data.PortalDataLoader;
import com.dalvolin.common.utils.JsonStrings;
import com.dalvolin.common.utils.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 其它零星配置
 */
public class SundryConfigLoader extends PortalDataLoader {

    public interface SundryConfigListener {

        void onConfigChanged(boolean isUpdate);
    }

    /**
     * Singleton listener registry; notifyConfigChanged iterates a copy of the registered listeners
     * and does nothing when that copy is null.
     */
    public static class SundryConfigNotifier extends ObserverSupport<SundryConfigListener> {

        private static volatile SundryConfigNotifier instance;

        private SundryConfigNotifier() {
        }

        public static SundryConfigNotifier getInstance() {
            if (instance == null) {
                synchronized (SundryConfigNotifier.class) {
                    if (instance == null) {
                        instance = new SundryConfigNotifier();
                    }
                }
            }
            return instance;
        }

        public void notifyConfigChanged(boolean isUpdate) {
            List<SundryConfigListener> list = cloneAllObservers();
            if (list == null) {
                return;
            }
            for (SundryConfigListener observer : list) {
                observer.onConfigChanged(isUpdate);
            }
        }
    }

    public SundryConfigLoader(ConfigDownloader.DownloadRequest downloadRequest) {
        super(downloadRequest);
    }

    /**
     * 最新的配置
     */
    @NonNull
    public static SundryConfig config = new SundryConfig();

    /**
     * 拉取数据
     *
     * @param downloadRequest 下载请求
     */
    public static void load(ConfigDownloader.DownloadRequest downloadRequest) {
        PortalDataLoader.execute(new SundryConfigLoader(downloadRequest));
    }

    /**
     * Read back in onDataReceived to decide the decoding steps for network data.
     */
    @Override
    public boolean isEncryption() {
        return true;
    }

    @Override
    public boolean isGZipCompress() {
        return true;
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    @NonNull
    @Override
    protected String getApiVersion() {
        return "v6";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "configs/sundry";
    }

    @NonNull
    @Override
    protected String getId() {
        return "sundry-config";
    }

    /**
     * Builds a fresh value from the shared config's builder on each call, and the result may be
     * null.
     */
    @Nullable
    public static GoogleInstallerConfig getGoogleInstallerConfig() {
        return config.googleInstallerConfigBuilder.build();
    }

    @NonNull
    public static SundryConfig getSundryConfig() {
        return config;
    }

    @Override
    protected void onDataReceived(ConfigResponse configResponse, boolean fromCache) {
        try {
            // A payload of two bytes or fewer, such as an empty JSON object, is treated as no
            // config; the outer finally still notifies the listeners.
            if (configResponse == null || configResponse.getDataSize() <= 2) {
                printDebugLog("config is null");
                return;
            }
            // Only network data is decrypted and then decompressed, in that order; cached data is
            // parsed as it is.
            if (!fromCache) {
                if (this.isEncryption()) {
                    configResponse = ConfigDownloader.Decryptor.decrypt(configResponse, true);
                }
                if (this.isGZipCompress()) {
                    configResponse = ConfigDownloader.uncompressPortalData(configResponse);
                }
                if (configResponse == null || configResponse.getDataSize() <= 2) {
                    return;
                }
            }
            // An InputStreamReader with no charset uses the platform default, which on Android is
            // UTF-8.
            JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(configResponse.data)));
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    final String key = jsonReader.nextName();
                    final String jsonValue = JsonStrings.readValueAsString(jsonReader);
                    // Empty keys are skipped. An error stops parsing at that point, and keys
                    // already parsed stay applied to config.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    parseItem(key, jsonValue);
                }
                jsonReader.endObject();
            } catch (IOException | RuntimeException | AssertionError e) {
                // IOException, runtime errors and AssertionError are logged instead of thrown, so
                // a malformed payload does not escape onDataReceived.
                com.dalvolin.common.Logger.error("", "", e);
            } finally {
                com.dalvolin.common.CommonUtils.closeQuietly(jsonReader);
            }
        } finally {
            // Runs on every path, the early returns included, so listeners hear about each load.
            // isUpdate is false when the response is null, including after a decoding step
            // returned null.
            onLoadFinished(configResponse != null && configResponse.isNewData);
        }
    }

    /**
     * 按Key解析
     *
     * @param key     二级Key
     * @param jsonStr 二级Key对应的Json字符串
     */
    @Override
    protected void parseItem(@NonNull String key, @Nullable String jsonStr) {
        // Empty values leave config untouched; any other value is handed to config.parse under its
        // key.
        if (StringUtils2.isEmpty(jsonStr)) {
            return;
        }
        config.parse(key, jsonStr);
    }

    @Override
    protected void onLoadFinished(boolean isUpdate) {
        SundryConfigNotifier sundryConfigNotifier = SundryConfigNotifier.getInstance();
        sundryConfigNotifier.notifyConfigChanged(isUpdate);
    }
}
