package com.dalvolin.common.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ServerAddress;

/**
 * A request to a business server: its action, the server's address (null for the default one) and the callback
 * told of the answer. Each kind of request gives its own URL path.
 */
public abstract class BusinessRequest {

    private final String action;
    protected final ServerAddress address;
    protected final Callback callback;

    public BusinessRequest(@NonNull String action, @Nullable ServerAddress address, @NonNull Callback callback) {
        this.action = action;
        this.address = address;
        this.callback = callback;
    }

    @NonNull
    public String getAction() {
        return action;
    }

    @NonNull
    protected abstract String getUrlPath();

    /** Told of the request's answer. */
    public interface Callback {
    }
}
