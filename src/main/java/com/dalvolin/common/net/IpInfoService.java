package com.dalvolin.common.net;

import android.content.Context;
import android.net.Network;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the IP query server which region (and administrative area) the phone's public IP is in:
 * GET /api/v1/&lt;platform&gt;/ip_info answers {"region": int, "adminCode": string}.
 */
public final class IpInfoService {

    private static final String TAG = "DalvolinData";

    /** The region found; region -1 when the server did not know it. */
    public static class Result {
        public int region = -1;
        @NonNull
        public String adminCode = "";

        @NonNull
        @Override
        public String toString() {
            return "region=" + region + ", adminCode=" + adminCode;
        }
    }

    /** Told on the query's thread; a null result means every attempt failed. */
    public interface Callback {
        void onResult(@Nullable Object tag, @Nullable Result result);
    }

    private static String platform;
    private static ServerAddress server;

    private IpInfoService() {
    }

    public static void init(@NonNull String platform, @NonNull ServerAddress server) {
        IpInfoService.platform = platform;
        IpInfoService.server = server;
    }

    /**
     * Queries in the background, through the given network when there is one.
     *
     * @param ip       the address to look up; null for the phone's own
     * @param attempts how many times to try before giving up
     */
    public static void queryIpInfo(@NonNull Context context, @Nullable final Object tag, final int attempts,
                                   @NonNull final Callback callback, @Nullable final String ip,
                                   @Nullable final Network network) {
        ThreadHelper.runInBackground("ip-info", () -> {
            Result result = null;
            for (int i = 0; i < attempts && result == null; i++) {
                result = query(ip, network);
            }
            callback.onResult(tag, result);
        });
    }

    @Nullable
    private static Result query(@Nullable String ip, @Nullable Network network) {
        HttpURLConnection connection = null;
        try {
            String path = String.format("/api/v1/%s/ip_info%s", platform, ip == null ? "" : "?ip=" + ip);
            URL url = new URL(server.scheme, server.host, server.port, path);
            connection = (HttpURLConnection) (network == null ? url.openConnection() : network.openConnection(url));
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Result result = new Result();
            try (JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream()))) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("region".equals(name)) {
                        result.region = reader.nextInt();
                    } else if ("adminCode".equals(name)) {
                        result.adminCode = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            return result;
        } catch (IOException | RuntimeException e) {
            DalvolinLog.warn(TAG, "ip info query failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
