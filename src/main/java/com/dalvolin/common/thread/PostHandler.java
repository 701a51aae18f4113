package com.dalvolin.common.thread;

/**
 * A background handler that posts (and re-posts with a delay) report tasks.
 */
public interface PostHandler extends ThreadExecutor {
}
