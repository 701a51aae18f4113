package com.dalvolin.common;

import android.util.Log;

import dalvolin.logging.LogListenerHolder;

/**
 * App-side tagged log calls. Writes to logcat and hands each line to the listener that
 * dalvolin.logging.SdkLog.init installs (LogListenerHolder), the same sink as the SDK facade.
 */
public class DalvolinLog {

    protected DalvolinLog() {
    }

    private static void println(int prio, String tag, String msg, Throwable th) {
        String text = th == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(th);
        Log.println(prio, tag, text);
        LogListenerHolder.LogListener listener = LogListenerHolder.getListener();
        if (listener != null) {
            listener.onMessage(tag + ": " + text);
        }
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable th) {
        println(Log.ERROR, tag, msg, th);
    }

}
