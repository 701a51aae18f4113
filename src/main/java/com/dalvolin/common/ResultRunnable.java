package com.dalvolin.common;

import java.util.concurrent.CountDownLatch;

/**
 * A Runnable that hands back one result: run() calls setResult, and getResult waits until it
 * has, so the work can be posted to another thread and its answer read by the poster.
 */
public abstract class ResultRunnable<T> implements Runnable {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;

    protected void setResult(T result) {
        this.result = result;
        done.countDown();
    }

    public T getResult() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
