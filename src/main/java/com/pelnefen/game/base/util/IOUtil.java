/*
 * Closes a variable number of streams with one call.
 */
package com.pelnefen.game.base.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /** Closes each non-null stream, ignoring errors. */
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // An IOException here is dropped so the loop still reaches the streams after
                    // it.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
