/*
 * Holds one string key and its string value, both marked non-null and set once in the constructor,
 * with no setters.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;

/**
 * Key<->Value 键值对
 */
public class KeyValuePair {

    @NonNull
    private final String key;

    @NonNull
    private final String value;

    public KeyValuePair(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    public String getKey() {
        return key;
    }
}
