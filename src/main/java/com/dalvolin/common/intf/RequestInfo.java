/*
 * Immutable holder of request parameters: a required URL, an optional token, an optional extra
 * string and a timeout, all set once in the constructor and read through getters.
 */
package com.dalvolin.common.intf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RequestInfo {

    @NonNull
    private final String url;

    @Nullable
    private final String token;

    @Nullable
    private final String extra;

    private final long timeout;

    /**
     * The nullness annotations are not checked at runtime, so a null url passed here is stored as
     * given.
     */
    public RequestInfo(@NonNull String url, @Nullable String token, @Nullable String extra, long timeout) {
        this.url = url;
        this.token = token;
        this.extra = extra;
        this.timeout = timeout;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public long getTimeout() {
        return timeout;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }

    @Nullable
    public String getToken() {
        return token;
    }

}
