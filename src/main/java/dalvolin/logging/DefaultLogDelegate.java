/*
 * Formats each log call, puts the shared prefix in front, and hands the line to every added
 * handler and then to the LogListenerHolder listener. withTag makes a new delegate that shares the
 * same handler list and prefix holder but keeps its own tag. So addHandler and setPrefix on any
 * copy affect all copies, while setTag changes only the one it is called on.
 */
package dalvolin.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import loghandler.LogHandler;

/**
 * SdkLog's delegate: formats each call, puts the prefix before it and hands the line to every
 * added handler and to the LogListenerHolder listener. withTag shares the handlers and prefix.
 */
public class DefaultLogDelegate implements LogDelegate {

    /**
     * A copy-on-write list, so the loops in println and flush run over a snapshot, and a handler
     * added meanwhile takes effect from the next line.
     */
    private final List<LogHandler> handlers;
    /**
     * A one-element array, so every delegate made by withTag sees a prefix change made through any
     * of them.
     */
    private final String[] prefix;
    /**
     * Not shared: each delegate has its own tag, and the one-argument println and setTag use only
     * this one.
     */
    @Nullable
    private String tag;

    public DefaultLogDelegate() {
        // A new delegate starts with no handlers, no prefix and the tag "Dalvolin".
        this(new CopyOnWriteArrayList<>(), new String[1], "Dalvolin");
    }

    private DefaultLogDelegate(List<LogHandler> handlers, String[] prefix, @Nullable String tag) {
        this.handlers = handlers;
        this.prefix = prefix;
        this.tag = tag;
    }

    @Override
    public LogDelegate withTag(@Nullable String tag) {
        // The new delegate is not linked back, so setting its tag later leaves this one unchanged.
        return new DefaultLogDelegate(handlers, prefix, tag);
    }

    private void log(int prio, @Nullable Throwable th, @NonNull String format, @Nullable Object... args) {
        // Without args the format is logged as-is, so a lone "%" is not parsed. With args,
        // ("id=%d", 5) becomes "id=5".
        String msg = args == null || args.length == 0 ? format : String.format(format, args);
        println(prio, tag, msg, th);
    }

    @Override
    public void logAssert(@NonNull String format, @Nullable Object... args) {
        log(Log.ASSERT, null, format, args);
    }

    @Override
    public void logVerbose(@NonNull String format, @Nullable Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    @Override
    public void logDebug(@NonNull String format, @Nullable Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    @Override
    public void logInfo(@NonNull String format, @Nullable Object... args) {
        log(Log.INFO, null, format, args);
    }

    @Override
    public void logWarn(@NonNull String format, @Nullable Object... args) {
        log(Log.WARN, null, format, args);
    }

    @Override
    public void logError(@NonNull String format, @Nullable Object... args) {
        log(Log.ERROR, null, format, args);
    }

    @Override
    public void logException(@Nullable Throwable th, @NonNull String format, @Nullable Object... args) {
        // Exceptions are logged at ERROR level, with the throwable passed on to each handler.
        log(Log.ERROR, th, format, args);
    }

    @Override
    public void addHandler(@NonNull LogHandler handler) {
        // Handlers are never removed, and adding the same one twice makes it get every line twice.
        handlers.add(handler);
    }

    @Override
    public void flush() {
        for (LogHandler handler : handlers) {
            // Each handler is asked in turn to flush.
            handler.flush();
        }
    }

    @Override
    public void dump(@Nullable Object obj) {
        // Objects are turned into text with String.valueOf, so a null object logs "null" at DEBUG.
        println(Log.DEBUG, tag, String.valueOf(obj), null);
    }

    @Override
    public void println(int prio, @Nullable String tag, @NonNull String msg, @Nullable Throwable throwable) {
        // With no prefix the message is kept as it is. Prefix "[A] " with message "x" gives "[A]
        // x".
        String line = prefix[0] == null ? msg : prefix[0] + msg;
        // A tag passed by the caller wins. Null falls back to this delegate's tag, which can
        // itself be null.
        String lineTag = tag == null ? this.tag : tag;
        for (LogHandler handler : handlers) {
            handler.publish(prio, lineTag, line, throwable);
        }
        LogListenerHolder.LogListener listener = LogListenerHolder.getListener();
        if (listener != null) {
            // The listener sees only "tag: line". The throwable is not included, and a null tag
            // shows as "null".
            listener.onMessage(lineTag + ": " + line);
        }
    }

    @Override
    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Override
    public void setPrefix(@Nullable String prefix) {
        // This writes into the shared array, so the new prefix applies to all related delegates at
        // once.
        this.prefix[0] = prefix;
    }
}
