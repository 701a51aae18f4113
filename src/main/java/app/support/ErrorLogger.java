/*
 * Static wrappers over android.util.Log that send every message under one tag; info, warn and
 * error just call logInfo, logWarning and logException.
 */
package app.support;

import android.util.Log;

/**
 * The sandbox's log: messages and errors of the space's services under one tag.
 */
public class ErrorLogger {
    private static final String TAG = "SandboxLog";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        logInfo(msg);
    }

    public static void logMessage(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg) {
        logWarning(msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(Throwable e) {
        // String.valueOf gives the exception's toString as the message, or "null" for a null
        // argument.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void error(Throwable e) {
        logException(e);
    }
}
