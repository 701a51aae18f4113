/*
 * Contract behind the SdkLog facade. It covers leveled formatted logging, handler registration,
 * flushing, dumping and raw println, plus tag and prefix settings.
 */
package dalvolin.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import loghandler.LogHandler;

/**
 * 日志代理
 */
public interface LogDelegate {

    LogDelegate withTag(@Nullable String tag);

    void logAssert(@NonNull String format, @Nullable Object... args);

    void logVerbose(@NonNull String format, @Nullable Object... args);

    void logDebug(@NonNull String format, @Nullable Object... args);

    void logInfo(@NonNull String format, @Nullable Object... args);

    void logWarn(@NonNull String format, @Nullable Object... args);

    void logError(@NonNull String format, @Nullable Object... args);

    /**
     * SdkLog.logError routes here with a null throwable instead of calling logError.
     */
    void logException(@Nullable Throwable th, @NonNull String format, @Nullable Object... args);

    void addHandler(@NonNull LogHandler handler);

    void flush();

    void dump(@Nullable Object obj);

    void println(int prio, @Nullable String tag, @NonNull String msg, @Nullable Throwable throwable);

    void setTag(@Nullable String tag);

    void setPrefix(@Nullable String prefix);
}
