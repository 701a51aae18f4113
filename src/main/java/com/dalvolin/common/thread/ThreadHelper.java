package com.dalvolin.common.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work under a thread name: a shared pool per name, fresh pools, or a one-off thread.
 */
public final class ThreadHelper {

    private static final Map<String, Executor> executors = new HashMap<>();

    private ThreadHelper() {
    }

    private static ThreadFactory namedFactory(String name) {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * The pool shared by every caller of this name; made on first use.
     */
    public static synchronized Executor getExecutor(String name) {
        Executor executor = executors.get(name);
        if (executor == null) {
            executor = createExecutor(name);
            executors.put(name, executor);
        }
        return executor;
    }

    /**
     * A new pool of its own whose threads carry the name.
     */
    public static ExecutorService createExecutor(String name) {
        return Executors.newCachedThreadPool(namedFactory(name));
    }

    public static ExecutorService newExecutor(String name) {
        return createExecutor(name);
    }

    public static void execute(String name, Runnable task) {
        getExecutor(name).execute(task);
    }

    public static void runInBackground(String name, Runnable task) {
        execute(name, task);
    }

    public static void runOnThread(String name, Runnable task) {
        execute(name, task);
    }

    public static void runAsync(String name, Runnable task) {
        execute(name, task);
    }

    /**
     * A one-off thread with the name, started now.
     */
    public static Thread start(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.start();
        return thread;
    }

    public static Thread startThread(String name, Runnable task) {
        return start(name, task);
    }

    public static Thread runInNewThread(String name, Runnable task) {
        return start(name, task);
    }

    public static Thread runInThread(String name, Runnable task) {
        return start(name, task);
    }
}
