package com.dalvolin.common.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Downloads one portal config from {@code /api/<apiVersion>/<platform>/<urlPart>} on the request's
 * server, in the background. The last body is persisted under getId() with its ETag, which is sent
 * as If-None-Match; a 304 hands the cached copy to onDataDownloaded, a failure hands null.
 */
public abstract class ConfigDownloader {

    private static final String TAG = "DalvolinData";

    /** The arguments of a download; the persisted copy is stored in the file createFileEntry names. */
    public static class DownloadRequest extends RequestArguments {

        public DownloadRequest(@NonNull String platform, @NonNull String gameId,
                               @Nullable ServerAddress serverAddress, @Nullable IspTypes isp) {
            super(platform, gameId, serverAddress, isp);
        }

        @NonNull
        public FileEntry createFileEntry(String fileName) {
            return FileEntries.wrap(AppDirectories.getFilesFile(fileName));
        }
    }

    /** Told once a download has been handled by onDataDownloaded. */
    public interface DownloadListener {

        void onDownloaded();
    }

    /** The portal's body cipher is hidden in the app: bodies pass through as served (plain). */
    public static class Decryptor {

        @Nullable
        public static ConfigResponse decrypt(@Nullable ConfigResponse response, boolean base64) {
            return response;
        }
    }

    @NonNull
    protected final DownloadRequest arguments;
    @Nullable
    private DownloadListener listener;

    protected ConfigDownloader(@NonNull DownloadRequest request) {
        this(request, null);
    }

    protected ConfigDownloader(@NonNull DownloadRequest request, @Nullable DownloadListener listener) {
        this.arguments = request;
        this.listener = listener;
    }

    public void setListener(@Nullable DownloadListener listener) {
        this.listener = listener;
    }

    @NonNull
    protected abstract String getId();

    @NonNull
    protected abstract String getUrlPart();

    /** Receives the response, the cached one on 304, or null when the download failed. */
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
    }

    @NonNull
    protected String getApiVersion() {
        return "v1";
    }

    /** Attempts after the first failed one. */
    protected int getRetryCount() {
        return 2;
    }

    protected int getHttpTimeoutMilliseconds() {
        return 15000;
    }

    /** When set, the persisted copy's ETag is sent even if execute was given no cached response. */
    protected boolean useCacheTagOnly() {
        return false;
    }

    public boolean isEncryption() {
        return false;
    }

    public boolean isBase64() {
        return true;
    }

    public boolean isGZipCompress() {
        return false;
    }

    protected boolean isEncryptServerVersion(@NonNull ConfigResponse response) {
        return true;
    }

    protected boolean isGZipServerVersion(@NonNull ConfigResponse response) {
        return true;
    }

    @NonNull
    protected RequestArguments getArguments() {
        return arguments;
    }

    @NonNull
    protected URL buildUrl() throws MalformedURLException {
        ServerAddress server = arguments.serverAddress;
        if (server == null) {
            throw new MalformedURLException("no server address");
        }
        String path = String.format("/api/%s/%s/%s", getApiVersion(), arguments.platform, getUrlPart());
        return new URL(server.scheme, server.host, server.port, path);
    }

    /** A cached response counts only if it was fetched with the current API version. */
    public boolean isVersionValid(@NonNull ConfigResponse response) {
        return TextUtils.equals(getApiVersion(), response.getVersion());
    }

    /** The persisted copy, or null when there is none or it cannot be read. */
    @Nullable
    public ConfigResponse loadFromPersistent() {
        FileEntry file = arguments.createFileEntry(getId());
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = file.openInput();
            ConfigResponse response = ConfigResponse.readFrom(in);
            response.fromCache = true;
            return response;
        } catch (IOException e) {
            printWarningLog("read cache failed: " + e);
            return null;
        } finally {
            CommonUtils.closeQuietly(in);
        }
    }

    /** The persisted copy with the portal's encoding undone where this config uses it. */
    @Nullable
    public ConfigResponse decodePersistentIfEncrypt() {
        ConfigResponse response = loadFromPersistent();
        if (response != null && isEncryption()) {
            response = Decryptor.decrypt(response, isBase64());
        }
        return response;
    }

    /** The body gunzipped (a body already unzipped comes back as is), or null when unzipping fails. */
    @Nullable
    public static ConfigResponse uncompressPortalData(@Nullable ConfigResponse response) {
        if (response == null || response.data == null || response.data.length < 2
                || (response.data[0] & 0xff) != 0x1f || (response.data[1] & 0xff) != 0x8b) {
            return response;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.data))) {
            ConfigResponse unzipped = new ConfigResponse(response.etag, response.time, response.version, readAll(in));
            unzipped.isNewData = response.isNewData;
            unzipped.fromCache = response.fromCache;
            return unzipped;
        } catch (IOException e) {
            DalvolinLog.warn(TAG, "uncompress failed: " + e);
            return null;
        }
    }

    public void execute(@Nullable ConfigResponse cached) {
        execute(cached, false);
    }

    /**
     * Downloads in the background. The cached response's ETag is sent unless force is set; a 304
     * answers with it.
     */
    public void execute(@Nullable final ConfigResponse cached, final boolean force) {
        ThreadHelper.start("config-" + getId(), () -> {
            ConfigResponse known = cached;
            if (known == null && useCacheTagOnly()) {
                known = loadFromPersistent();
            }
            ConfigResponse response = download(force ? null : known);
            onDataDownloaded(response);
            DownloadListener l = listener;
            if (l != null) {
                l.onDownloaded();
            }
        });
    }

    @Nullable
    private ConfigResponse download(@Nullable ConfigResponse cached) {
        for (int attempt = 0; attempt <= getRetryCount(); attempt++) {
            HttpURLConnection connection = null;
            try {
                URL url = buildUrl();
                printDebugLog("GET " + url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(getHttpTimeoutMilliseconds());
                connection.setReadTimeout(getHttpTimeoutMilliseconds());
                if (cached != null && !TextUtils.isEmpty(cached.etag)) {
                    connection.setRequestProperty("If-None-Match", cached.etag);
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
                    cached.fromCache = true;
                    cached.isNewData = false;
                    return cached;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    printWarningLog("http " + code);
                    continue;
                }
                byte[] body;
                try (InputStream in = connection.getInputStream()) {
                    body = readAll(in);
                }
                ConfigResponse response = new ConfigResponse(connection.getHeaderField("ETag"),
                        System.currentTimeMillis(), getApiVersion(), body);
                if (isEncryption() && isEncryptServerVersion(response)) {
                    response = Decryptor.decrypt(response, isBase64());
                }
                if (response != null && isGZipCompress() && isGZipServerVersion(response)) {
                    response = uncompressPortalData(response);
                }
                if (response == null) {
                    return null;
                }
                save(response);
                response.isNewData = true;
                return response;
            } catch (IOException e) {
                printWarningLog("download failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    private void save(@NonNull ConfigResponse response) {
        try (OutputStream out = arguments.createFileEntry(getId()).openOutput()) {
            response.writeTo(out);
        } catch (IOException e) {
            printWarningLog("save cache failed: " + e);
        }
    }

    @NonNull
    private static byte[] readAll(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    protected void printDebugLog(String msg) {
        DalvolinLog.debug(TAG, getId() + ": " + msg);
    }

    protected void printWarningLog(String msg) {
        DalvolinLog.warn(TAG, getId() + ": " + msg);
    }
}
