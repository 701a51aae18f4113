package com.dalvolin.common.data;

import androidx.annotation.Nullable;

/**
 * A config request made for an account (the engine's own configs, reward-ad configs).
 */
public class ConfigRequest {

    /** Takes the configs the engine requests; the engine stand-in makes no such requests. */
    public interface Listener {
    }

    /** The account a request is made for: its id and the numeric value of its type. */
    public static class ConfigRequestParams {

        @Nullable
        public final String accountId;
        public final int accountType;

        public ConfigRequestParams(@Nullable String accountId, int accountType) {
            this.accountId = accountId;
            this.accountType = accountType;
        }
    }
}
