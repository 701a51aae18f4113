package com.dalvolin.common.data;

import androidx.annotation.NonNull;

/**
 * An acceleration session's Lua script: the package the script belongs to, and where a new script body goes.
 */
public abstract class AccelSession {

    @NonNull
    protected abstract String getScriptPackage();

    protected abstract void setScript(@NonNull byte[] body);
}
