/*
 * Runs parallel requests one at a time in arrival order. enqueue adds each request to a shared
 * queue and starts it only when the queue was empty, so the queue's head is the request in flight.
 * When a task finishes, its callback removes the head and starts the next one, so each completion
 * chains the rest of the queue.
 */
package com.dalvolin.common.parallel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.thread.ThreadExecutor;
import com.dalvolin.common.thread.ThreadPools;

import paralleltask.Request;
import paralleltask.Settings;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 并发任务
 *
 */
public class ParallelTaskQueue {

    private final Context context;
    private final Settings settings;

    public ParallelTaskQueue(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
    }

    private static class PendingRequest {

        final ParallelResultListener listener;
        final Request request;

        public PendingRequest(ParallelResultListener listener, Request request) {
            this.listener = listener;
            this.request = request;
        }
    }

    private final Queue<PendingRequest> pending = new LinkedList<>();
    private final ThreadExecutor executor = ThreadPools.getExecutor();

    private void startRequest(@NonNull PendingRequest pendingRequest) {

        ParallelTask task = new ParallelTask(this.context, this.settings,
                pendingRequest.request, pendingRequest.listener, this.executor, new ParallelTask.Callback() {
            @Override
            public void onFinished() {
                PendingRequest next;
                // Removal and peek share one lock so a racing enqueue cannot see a stale size and
                // start a second task.
                synchronized (pending) {
                    pending.poll();
                    next = pending.peek();
                }
                if (next != null) {
                    startRequest(next);
                }
            }
        });
        // 执行 request
        this.executor.post(task);
    }

    public void enqueue(@NonNull Request request, @NonNull ParallelResultListener pListener) {

        boolean needStartRequest;
        PendingRequest pendingRequest = new PendingRequest(pListener, request);

        synchronized (this.pending) {
            this.pending.add(pendingRequest);
            // Size 1 means nothing was running; with three queued, the new request just waits for
            // the chain.
            needStartRequest = (this.pending.size() == 1);
        }

        if (needStartRequest) {
            startRequest(pendingRequest);
        }
    }
}
