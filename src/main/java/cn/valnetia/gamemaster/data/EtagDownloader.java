/*
 * Fetches a blob over HTTP with ETag revalidation and keeps the last good response in an app file
 * named by the subclass's cache key. startDownload stores the callback and runs DownloadRunnable
 * on a new thread. That thread reads the cached ETag, sends it as If-None-Match and passes the
 * status code to handleStatusCode. A 200 saves and reports the new body, and a 304 replays the
 * cached body. Any other code reports failure and deletes the cache, while an IOException reports
 * failure without deleting it. Every callback is posted to the main-thread handler, and readCache
 * and deleteCache hold a class-wide lock around the file.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class EtagDownloader {

    /**
     * Set by startDownload before the worker starts and read later on the main thread. A second
     * startDownload replaces it, so posts still pending reach the newer callback.
     */
    private Callback callback;

    private static final String IF_NONE_MATCH_HEADER = "If-None-Match";
    private static final int HTTP_OK = 200;
    private static final int HTTP_NOT_MODIFIED = 304;

    public interface Callback {
        void onSuccess(@Nullable byte[] jsonBlob);

        void onFailure();
    }

    public abstract String getBaseUrl();

    public abstract String getCacheKey();

    public abstract String getPath();

    private String buildUrl() {
        // Plain concatenation, so getBaseUrl or getPath must supply any separator between them,
        // such as a base ending in a slash.
        return String.format("%s%s", getBaseUrl(), getPath());
    }

    private void deleteCache() {
        FileEntry cacheFile = openCacheFile();
        synchronized (EtagDownloader.class) {
            if (cacheFile != null) {
                cacheFile.delete();
            }
        }
    }

    private void saveResponse(HttpURLConnection connection, byte[] data) {
        FileEntry cacheFile = openCacheFile();
        // The response's ETag is stored with the body so the next run can send it for
        // revalidation.
        String etag = connection.getHeaderField("ETag");
        ConfigResponse response = new ConfigResponse(etag, 0L, "", data);
        try {
            if (cacheFile != null) {
                response.writeTo(cacheFile.openOutput());
            }
            // Success is posted whether or not the write throws. With no cache key, or after an
            // IOException, the data is delivered uncached.
            MainThread2.getHandler().post(() -> notifySuccess(data));
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
            MainThread2.getHandler().post(() -> notifySuccess(data));
        }
    }

    private void clearAndNotifyFailure() {
        // Deleting first means the next run finds no cache and sends no If-None-Match, so after a
        // server error the next attempt gets a full 200 body instead of a 304 against the old
        // copy.
        deleteCache();
        MainThread2.getHandler().post(EtagDownloader.this::notifyFailure);
    }

    private void notifyCachedData() {
        // Checked before posting because readCacheAndNotify calls the callback without its own
        // null check.
        if (callback == null) {
            return;
        }
        MainThread2.getHandler().post(this::readCacheAndNotify);
    }

    private void handleStatusCode(HttpURLConnection connection, int statusCode, byte[] data) {
        switch (statusCode) {
            case HTTP_OK:
                saveResponse(connection, data);
                break;
            case HTTP_NOT_MODIFIED:
                // A 304 means the server's copy still matches the cached ETag, so the stored body
                // is replayed in place of the empty 304 body.
                notifyCachedData();
                break;
            default:
                clearAndNotifyFailure();
                break;
        }
    }

    private FileEntry openCacheFile() {
        String key = getCacheKey();
        // No key means no caching: callers get null, and reading, writing and deleting are all
        // skipped.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return FileEntries.wrap(AppDirectories.getFilesFile(key));
    }

    private void notifySuccess(@Nullable byte[] data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    private void readCacheAndNotify() {
        FileEntry cacheFile = openCacheFile();
        // Without a cache key, a 304 produces neither onSuccess nor onFailure.
        if (cacheFile == null) {
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = cacheFile.openInput();
            ConfigResponse cacheResponse = ConfigResponse.readFrom(inputStream);
            callback.onSuccess(cacheResponse.data);
        } catch (IOException e) {
            // A read failure here is only logged, and the callback gets neither onSuccess nor
            // onFailure for this download.
            DalvolinLog.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(inputStream);
        }
    }

    @Nullable
    public ConfigResponse readCache() {
        // Called on the worker thread before each request. It returns null when there is no key,
        // no file yet, or the read fails, and the lock keeps it from overlapping deleteCache.
        FileEntry cacheFile = openCacheFile();
        if (cacheFile == null) {
            return null;
        }

        ConfigResponse response = null;
        String message = null;
        synchronized (EtagDownloader.class) {
            if (cacheFile.exists()) {
                InputStream inputStream = null;
                try {
                    inputStream = cacheFile.openInput();
                    response = ConfigResponse.readFrom(inputStream);
                } catch (IOException e) {
                    message = e.getMessage();
                } finally {
                    CommonUtils.closeQuietly(inputStream);
                }
            }
        }
        // message stays null unless the read threw, and it is logged in either case.
        DalvolinLog.debug("DalvolinData", message);
        return response;
    }

    public void startDownload(Callback callback) {
        this.callback = callback;
        // Each call starts its own thread, so overlapping downloads can run at once and share the
        // one callback field.
        ThreadHelper.start("http-download", new DownloadRunnable());
    }

    class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                ConfigResponse cacheResponse = readCache();
                // An empty tag skips the If-None-Match header below, so the server answers with a
                // full body.
                String cachedEtag = cacheResponse != null ? cacheResponse.getEtag() : "";
                URL url = new URL(getUrl(EtagDownloader.this));

                connection = new HttpClient(10000, 10000)
                        .openConnection(url, HttpClient.HttpMethod.GET, null);
                if (!StringUtils2.isEmpty(cachedEtag)) {
                    connection.setRequestProperty(IF_NONE_MATCH_HEADER, cachedEtag);
                }
                connection.connect();
                HttpClient.HttpResponse httpResponse = HttpClient.readResponse(connection);
                dispatchResponse(EtagDownloader.this, connection, httpResponse.code, httpResponse.data);
            } catch (IOException e) {
                DalvolinLog.error("", "", e);
                // URL and network errors leave the cache untouched, so the stored copy and its
                // ETag survive for the next attempt.
                MainThread2.getHandler().post(EtagDownloader.this::notifyFailure);
            } finally {
                // handleStatusCode runs inside the try block, so saveResponse has already read the
                // ETag header by the time this disconnect happens.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Static wrapper over the private buildUrl, called from DownloadRunnable.
     */
    static String getUrl(EtagDownloader etagDownloader) {
        return etagDownloader.buildUrl();
    }

    /**
     * Static wrapper over the private handleStatusCode, called from DownloadRunnable with the
     * response code and body.
     */
    static void dispatchResponse(EtagDownloader etagDownloader, HttpURLConnection connection, int status, byte[] data) {
        etagDownloader.handleStatusCode(connection, status, data);
    }
}
