/*
 * Holds a required key with an optional value and an optional map of string extras, all set once
 * in the constructor and read through getters.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class KeyedMessage {

    @NonNull
    private final String key;

    @Nullable
    private final String value;

    @Nullable
    private final Map<String, String> extras;

    public KeyedMessage(@NonNull String key, @Nullable String value, @Nullable Map<String, String> extras) {
        this.key = key;
        this.value = value;
        this.extras = extras;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @Nullable
    public Map<String, String> getExtras() {
        // Returns the map passed to the constructor itself, so later changes the caller makes to
        // it show through here.
        return extras;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
