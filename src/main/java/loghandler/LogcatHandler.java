/*
 * Prints each line to logcat at its priority and tag, with any throwable's stack trace on the
 * following lines.
 */
package loghandler;

import android.util.Log;

/**
 * Writes log lines to logcat.
 */
public class LogcatHandler implements LogHandler {

    @Override
    public void publish(int prio, String tag, String msg, Throwable throwable) {
        Log.println(prio, tag, throwable == null ? msg : msg + '\n' + Log.getStackTraceString(throwable));
    }

    @Override
    public void flush() {
    }
}
