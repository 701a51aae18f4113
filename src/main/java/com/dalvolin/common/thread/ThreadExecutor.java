package com.dalvolin.common.thread;

import java.util.concurrent.Executor;

/**
 * A queue of tasks on one background thread, shaped like android.os.Handler so a Handler
 * subclass can implement it as it stands.
 */
public interface ThreadExecutor extends Executor {

    boolean post(Runnable task);

    boolean postDelayed(Runnable task, long delayMillis);

    @Override
    default void execute(Runnable task) {
        post(task);
    }
}
