package cn.valnetia.gamemaster.net.ticket;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the ticket page's server whether the page can be had, and tells the callback on the main
 * thread: a 5xx answer is a server error, no answer a network error, any other non-2xx answer a
 * failed load.
 */
public final class TicketLoader {

    private static final String TAG = "DalvolinNet";

    private TicketLoader() {
    }

    /** Results of load(); each is told at most once, on the main thread. */
    public abstract static class TicketLoadCallback {

        protected void onLoaded() {
        }

        protected abstract void onLoadFailed();

        protected abstract void onNetworkError();

        protected abstract void onServerError();
    }

    public static void load(@NonNull TicketLoadCallback callback) {
        ThreadHelper.runInBackground("ticket", () -> {
            int code = query();
            MainThreadHandler.getInstance().post(() -> {
                if (code < 0) {
                    callback.onNetworkError();
                } else if (code >= 500) {
                    callback.onServerError();
                } else if (code >= 200 && code < 300) {
                    callback.onLoaded();
                } else {
                    callback.onLoadFailed();
                }
            });
        });
    }

    /** The HTTP code of the ticket page, -1 when there was no answer. */
    private static int query() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Web.getTicketH5Url()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            DalvolinLog.warn(TAG, "ticket page query failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
