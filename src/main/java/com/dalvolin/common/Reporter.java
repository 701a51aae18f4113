package com.dalvolin.common;

import androidx.annotation.NonNull;

/**
 * Told how a request ended: its name and a word for the result ("ok", "io", "internal", or the
 * failure code).
 */
public interface Reporter {

    void onReport(@NonNull String name, @NonNull String result);
}
