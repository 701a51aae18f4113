package com.dalvolin.common.thread;

import java.util.concurrent.Executor;

/**
 * The executor for the app's AsyncTasks, over {@link ThreadHelper}.
 */
public final class AsyncExecutor {

    private AsyncExecutor() {
    }

    public static Executor get() {
        return ThreadHelper.getExecutor("async-task");
    }
}
