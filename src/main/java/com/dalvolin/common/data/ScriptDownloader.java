package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.intf.BooleanCallback;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 灰度脚本的名额申请：向脚本服务器申请加入指定灰度脚本的发布
 */
public final class ScriptDownloader {

    private ScriptDownloader() {
    }

    /**
     * Asks the script server, in the background, for a place in the gray release of the named script. The callback
     * gets true when the server grants it (HTTP 200), false for any other answer or a failed request.
     */
    public static void requestBeanCounter(@NonNull String platform, @NonNull ServerAddress server,
                                          @NonNull String scriptName, @NonNull BooleanCallback callback) {
        ThreadHelper.start("gray-script-request", () -> {
            boolean granted = false;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(server.scheme, server.host, server.port,
                        String.format("/api/v1/%s/gray_scripts/%s", platform, scriptName));
                connection = (HttpURLConnection) url.openConnection();
                granted = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                DalvolinLog.warn("DalvolinData", "gray script request failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            callback.onChanged(granted);
        });
    }
}
