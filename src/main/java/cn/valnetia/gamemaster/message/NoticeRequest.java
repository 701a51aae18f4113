/*
 * Downloads, caches and parses the notice list as a ConfigDownloader with the id "notices". The
 * list is fetched from "messages" plus the parameters from AdJumper.getUrlParams, with no retries.
 * loadCachedNotices reads the persisted response, passes it to execute and returns the parsed
 * cached list at once. Downloaded results arrive through onDataDownloaded, which parses the data
 * and wraps the outcome in a CallbackRunner run on the main thread, either directly or by posting
 * it to MainThreadHandler. A result counts as success only when a response exists and the device
 * is connected at the moment the runner executes.
 */
package cn.valnetia.gamemaster.message;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.bean.Notice;

import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.ThreadUtils;
import helper.AppContextHelper;

import java.lang.reflect.Type;
import java.util.List;

public class NoticeRequest extends com.dalvolin.common.data.ConfigDownloader {

    /**
     * May be null; onDataDownloaded then skips parsing and notifies nobody.
     */
    @Nullable
    private final ResultCallback listener;

    public interface ResultCallback {

        void onSuccess(@Nullable List<Notice> notices);

        void onFailure();
    }

    protected NoticeRequest(@NonNull DownloadRequest request, @Nullable ResultCallback listener) {
        super(request);
        this.listener = listener;
    }

    /**
     * The anonymous TypeToken keeps the List<Notice> type for Gson; the result is whatever
     * GsonUtils.parseJsonType returns and may be null.
     */
    @Nullable
    public static List<cn.valnetia.gamemaster.bean.Notice> parseNotices(@NonNull String json) {
        Type type = new TypeToken<List<Notice>>() {
        }.getType();
        return GsonUtils.parseJsonType(json, type);
    }

    private static List<Notice> parseNoticeBytes(byte[] bytes) {
        // A null byte array yields null rather than an empty list; callers either return it
        // directly or pass it on as onSuccess(null).
        if (bytes == null)
            return null;
        // Decoded with the platform default charset.
        return parseNotices(new String(bytes));
    }

    /**
     * Returns the cached notices synchronously, or null when nothing is persisted or the persisted
     * data is null. The listener is never called here directly, only through onDataDownloaded.
     */
    public static List<Notice> loadCachedNotices(@NonNull Context context, @Nullable ResultCallback listener) {
        NoticeRequest request = new NoticeRequest(AppContextHelper.createDownloadRequest(context), listener);
        ConfigResponse configResponse = request.loadFromPersistent();
        // The cached response, possibly null, is handed to execute before the cached list is
        // parsed and returned.
        request.execute(configResponse);
        return (configResponse != null) ? parseNoticeBytes(configResponse.getData()) : null;
    }

    @NonNull
    @Override
    protected String getId() {
        return "notices";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // The suffix comes from getUrlSuffix, which is package-private so code in this package can
        // override it.
        return "messages" + getUrlSuffix();
    }

    String getUrlSuffix() {
        return AdJumper.getUrlParams();
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        // Without a listener nothing is parsed or posted.
        if (this.listener == null)
            return;
        int resultCode;
        List<Notice> notices;
        // A null response gets resultCode -1, which CallbackRunner turns into onFailure. A present
        // response is tagged 200 even when its data is null.
        if (configResponse != null) {
            resultCode = 200;
            notices = parseNoticeBytes(configResponse.getData());
        } else {
            resultCode = -1;
            notices = null;
        }
        CallbackRunner runner = new CallbackRunner(this.listener, notices, resultCode);
        // Callbacks always run on the main thread: immediately when already on it, otherwise
        // posted.
        if (ThreadUtils.isMainThread())
            runner.run();
        else
            MainThreadHandler.getInstance().post(runner);
    }

    @Override
    protected int getRetryCount() {
        // No retries are requested from the downloader.
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部类型
    ///////////////////////////////////////////////////////////////////////////

    private static class CallbackRunner implements Runnable {

        @NonNull
        private final ResultCallback callback;
        @Nullable
        private final List<Notice> notices;
        private final int resultCode;

        private CallbackRunner(@NonNull ResultCallback callback, @Nullable List<Notice> notices, int resultCode) {
            this.callback = callback;
            this.notices = notices;
            this.resultCode = resultCode;
        }

        @Override
        public void run() {
            // A 200 result is still reported as failure if the network is disconnected when this
            // runs, and the parsed notices are then dropped. Otherwise the notices, which may be
            // null, go to onSuccess.
            if (resultCode == 200) {
                if (!NetworkMonitor.getInstance().isConnected()) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(notices);
                }
            } else {
                callback.onFailure();
            }
        }
    }
}
