package com.dalvolin.common.data;

import androidx.annotation.NonNull;

/**
 * The service's settings that the script requests read: the address of the script server.
 */
public interface SettingsPreferences {

    @NonNull
    String getScriptServerUrl();
}
