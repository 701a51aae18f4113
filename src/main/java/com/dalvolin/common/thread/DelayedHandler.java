package com.dalvolin.common.thread;

/**
 * A background handler that re-posts upload tasks with a delay.
 */
public interface DelayedHandler extends ThreadExecutor {
}
