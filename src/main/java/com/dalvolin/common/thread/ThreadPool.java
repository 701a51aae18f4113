/*
 * Hands out ThreadHelper's shared pool under a fixed name; execute instead runs on the pool named
 * by the caller.
 */
package com.dalvolin.common.thread;

import java.util.concurrent.Executor;

/**
 * The app's general background pool, over {@link ThreadHelper}.
 */
public final class ThreadPool {

    private static final String NAME = "thread-pool";

    private ThreadPool() {
    }

    public static Executor getExecutor() {
        return ThreadHelper.getExecutor(NAME);
    }

    public static void execute(String name, Runnable task) {
        ThreadHelper.execute(name, task);
    }
}
