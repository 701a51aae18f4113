/*
 * Holds one process-wide listener for log messages in a static field.
 */
package dalvolin.logging;

import androidx.annotation.Nullable;

/**
 * 日志持有者
 */
public class LogListenerHolder {
    /**
     * Starts null. Each setListener call replaces the previous listener, and passing null clears
     * it.
     */
    @Nullable
    private static LogListener listener = null;

    /**
     * 日志回调接口
     */
    public interface LogListener {
        void onMessage(String message);
    }

    /**
     * 设置日志回调
     */
    public static void setListener(@Nullable LogListener listener) {
        LogListenerHolder.listener = listener;
    }

    @Nullable
    public static LogListener getListener() {
        return listener;
    }
}
