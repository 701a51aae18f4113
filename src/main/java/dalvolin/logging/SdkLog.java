/*
 * Static facade for SDK logging. Every log and configuration call goes to one replaceable
 * LogDelegate. init switches log reporting off and stores the message listener. initDefaults marks
 * logging as initialized, flushes, then attaches logcat and file handlers. isLoggable bypasses the
 * delegate and asks android.util.Log directly.
 */
package dalvolin.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.logger.reporter.LogReportController;

import loghandler.FileLogHandler;
import loghandler.LogHandler;
import loghandler.LogcatHandler;

/**
 * 日志 Facade
 */
public final class SdkLog {

    /**
     * 从 {@link android.util.Log} 中 copy 的常量
     */
    public static final int VERBOSE = 2;
    /**
     * Same numeric levels as android.util.Log, from VERBOSE 2 to ASSERT 7.
     */
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Replaceable through setDelegate. Calls made before that go to the DefaultLogDelegate.
     */
    @NonNull
    private static LogDelegate delegate = new DefaultLogDelegate();

    private static boolean initialized;

    private SdkLog() {
    }

    /**
     * Does not set initialized, so isInitialized stays false until initDefaults runs.
     */
    public static void init(@Nullable LogListenerHolder.LogListener listener) {
        LogReportController.setLogReporting(false, "init");
        LogListenerHolder.setListener(listener);
    }


    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The flush runs before the two handlers are added.
     */
    public static void initDefaults() {
        initialized = true;
        SdkLog.flush();
        SdkLog.addHandler(new LogcatHandler());
        SdkLog.addHandler(new FileLogHandler());
    }

    public static void flush() {
        delegate.flush();
    }

    public static void addHandler(@NonNull LogHandler handler) {
        delegate.addHandler(handler);
    }


    public static void setTag(@Nullable String tag) {
        delegate.setTag(tag);
    }

    public static void setPrefix(@Nullable String prefix) {
        delegate.setPrefix(prefix);
    }


    /**
     * Later calls go to the new delegate. Handlers and tags set earlier were given to the previous
     * delegate object.
     */
    public static void setDelegate(@NonNull LogDelegate delegate) {
        SdkLog.delegate = delegate;
    }

    public static void dump(@Nullable Object obj) {
        delegate.dump(obj);
    }

    public static LogDelegate withTag(@Nullable String tag) {
        return delegate.withTag(tag);
    }

    public static void logAssert(@NonNull String format, @Nullable Object... args) {
        delegate.logAssert(format, args);
    }

    public static void logVerbose(@NonNull String format, @Nullable Object... args) {
        delegate.logVerbose(format, args);
    }

    public static void logDebug(@NonNull String format, @Nullable Object... args) {
        delegate.logDebug(format, args);
    }

    public static void logInfo(@NonNull String format, @Nullable Object... args) {
        delegate.logInfo(format, args);
    }

    public static void logWarn(@NonNull String format, @Nullable Object... args) {
        delegate.logWarn(format, args);
    }

    /**
     * Forwards to logException with a null throwable instead of to the delegate's logError.
     */
    public static void logError(@NonNull String format, @Nullable Object... args) {
        delegate.logException(null, format, args);
    }

    public static void logException(@Nullable Throwable th, @NonNull String format, @Nullable Object... args) {
        delegate.logException(th, format, args);
    }

    /**
     * Checks DEBUG level for the tag through android.util.Log, regardless of the delegate or its
     * handlers.
     */
    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

}
