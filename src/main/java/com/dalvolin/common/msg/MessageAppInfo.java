package com.dalvolin.common.msg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An app as the engine's messages name it: its label and package (app id).
 */
public class MessageAppInfo {

    @Nullable
    public final String appName;
    @NonNull
    public final String appId;

    public MessageAppInfo(@Nullable String appName, @NonNull String appId) {
        this.appName = appName;
        this.appId = appId;
    }
}
