/*
 * Supplies one lazily started HandlerThread as a serial ThreadExecutor, whose tasks run one at a
 * time in posting order, and passes named pool requests to ThreadHelper.
 */
package com.dalvolin.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * The shared serial background thread (a HandlerThread) and named pools over {@link ThreadHelper}.
 */
public final class ThreadPools {

    private static ThreadExecutor executor;

    private ThreadPools() {
    }

    /**
     * Handler already has post and postDelayed with the same signatures, so it satisfies
     * ThreadExecutor with no code of its own.
     */
    private static final class SerialHandler extends Handler implements ThreadExecutor {
        SerialHandler(HandlerThread thread) {
            super(thread.getLooper());
        }
    }

    /**
     * Synchronized so concurrent first callers start only one thread; the thread then lives for
     * the process.
     */
    public static synchronized ThreadExecutor getExecutor() {
        if (executor == null) {
            HandlerThread thread = new HandlerThread("thread-pools");
            thread.start();
            executor = new SerialHandler(thread);
        }
        return executor;
    }

    public static Executor getExecutor(String name) {
        return ThreadHelper.getExecutor(name);
    }
}
