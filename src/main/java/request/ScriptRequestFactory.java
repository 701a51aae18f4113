package request;

import androidx.annotation.NonNull;

import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.data.SettingsPreferences;

/**
 * Where the script requests go: the script server the settings name.
 */
public final class ScriptRequestFactory {

    private ScriptRequestFactory() {
    }

    @NonNull
    public static ServerAddress create(@NonNull SettingsPreferences preferences) {
        return ServerAddress.parse(preferences.getScriptServerUrl());
    }
}
