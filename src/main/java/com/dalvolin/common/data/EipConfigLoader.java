/*
 * Downloads the EIP configuration through the ConfigDownloader base class and writes its data into
 * the native data store under key_eip_list. The static entry points build a loader, read back the
 * persisted response, copy its data into the store when that response passes the version check,
 * and then call execute with the persisted result or with null. The overrides fix the API version,
 * id and URL part, and decide which server versions count as encrypted or gzipped.
 * onDataDownloaded stores only responses flagged as new data.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dalvolin.common.jni.NativeBridge;

/**
 * 从服务器下载 EIP 配置数据
 */
public class EipConfigLoader extends ConfigDownloader {

    /**
     * Value returned by getApiVersion; a server response carrying this same version counts as both
     * encrypted and gzipped.
     */
    private static final String API_VERSION = "v6";

    @NonNull
    private final NativeBridge dataStore;

    protected EipConfigLoader(
            @NonNull DownloadRequest downloadRequest,
            @NonNull NativeBridge dataStore) {
        this(downloadRequest, dataStore, null);
    }

    protected EipConfigLoader(
            @NonNull DownloadRequest downloadRequest,
            @NonNull NativeBridge dataStore,
            @Nullable DownloadListener downloadListener) {
        super(downloadRequest, downloadListener);
        this.dataStore = dataStore;
    }

    /**
     * Does nothing when the response or its data is null, so an empty result never overwrites the
     * stored list.
     */
    private void saveKeyList(@Nullable ConfigResponse configResponse) {
        if (configResponse == null || configResponse.data == null) {
            return;
        }
        dataStore.setData(0, "key_eip_list", configResponse.data);
    }


    /**
     * 进行 EIP 信息的下载和更新
     *
     * @param downloadRequest 下载请求参数
     * @param dataStore       数据存储读写器
     * @return 总是返回 true
     */
    public static boolean load(
            @NonNull DownloadRequest downloadRequest, @NonNull NativeBridge dataStore) {
        return loadWithCallback(downloadRequest, dataStore, null);
    }

    /**
     * 进行 EIP 信息的下载和更新
     *
     * @param downloadRequest   下载请求参数
     * @param dataStore         数据存储读写器
     * @param downloadListener  下载事件监听
     * @return 总是返回 true
     */
    public static boolean loadWithCallback(
            @NonNull DownloadRequest downloadRequest,
            @NonNull NativeBridge dataStore,
            @Nullable DownloadListener downloadListener) {
        EipConfigLoader loader = new EipConfigLoader(downloadRequest, dataStore, downloadListener);
        ConfigResponse configResponseHistory = loader.decodePersistentIfEncrypt();
        ConfigResponse configResponse = loader.loadFromPersistent();
        // With no persisted response, or one that fails the version check, execute receives null
        // instead of the persistent result; otherwise the persisted data is written to the store
        // before execute runs.
        if (configResponseHistory == null || !loader.isVersionValid(configResponseHistory)) {
            configResponse = null;
        } else {
            loader.saveKeyList(configResponseHistory);
        }
        loader.execute(configResponse);
        return true;
    }

    @NonNull
    @Override
    protected String getApiVersion() {
        return API_VERSION;
    }

    @NonNull
    @Override
    protected String getId() {
        return "eip";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "configs/eip";
    }

    @Override
    protected boolean isEncryptServerVersion(@NonNull ConfigResponse configResponse) {
        String serverVersion = configResponse.getVersion();
        // Both v4 and the current v6 count as encrypted, e.g. a response with version v5 returns
        // false here.
        return "v4".equals(serverVersion) || API_VERSION.equals(serverVersion);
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
    protected boolean isGZipServerVersion(@NonNull ConfigResponse configResponse) {
        // Only v6 counts as gzipped, so a v4 response returns true for encryption but false here.
        return API_VERSION.equals(configResponse.getVersion());
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        // Skips responses not flagged as new data, so an unchanged download does not rewrite the
        // stored list.
        if (configResponse != null && configResponse.isNewData) {
            saveKeyList(configResponse);
        }
    }

}
