package com.dalvolin.common.data;

import androidx.annotation.NonNull;

/**
 * Addresses of the SDK's servers. They are all one setting: the system property
 * "gamemaster.server.baseUrl" when set, else this machine; runs and tests point it at their
 * server with setServerBaseUrl.
 */
public class SdkConfig {

    /**
     * The servers: HR the account API, DRONE the region-by-IP and event service, LOGAUTO the log
     * upload, D the resource downloads.
     */
    public enum ServerType {
        HR, DRONE, LOGAUTO, D
    }

    private static String serverBaseUrl = System.getProperty("gamemaster.server.baseUrl", "http://127.0.0.1:8080");

    public static void setServerBaseUrl(@NonNull String url) {
        serverBaseUrl = url;
    }

    @NonNull
    public static ServerAddress getServerAddress(@NonNull ServerType type) {
        return ServerAddress.parse(serverBaseUrl);
    }
}
