package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

/**
 * A home page prompt queued in TaskScheduler. execute() runs on the main thread when its turn
 * comes; the task must then call TaskScheduler's finishTask (or cancelTask) when it is done.
 */
public abstract class PriorityTask {

    @NonNull
    final TaskPriority priority;

    public PriorityTask(@NonNull TaskPriority priority) {
        this.priority = priority;
    }

    public abstract void execute();
}
