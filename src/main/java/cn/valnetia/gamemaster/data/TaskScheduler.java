package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the home page's prompts one at a time, lowest TaskPriority ordinal first, while the home
 * page is attached, in the foreground and the queue is not paused. Called on the main thread.
 */
public class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    /** Waiting tasks, in priority order; at most one per priority. */
    private final List<PriorityTask> tasks = new ArrayList<>();

    /** The task running; null when none is. */
    @Nullable
    private PriorityTask current;

    @Nullable
    private WeakReference<Object> pageRef;
    private boolean foreground;
    private boolean paused;

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    private TaskScheduler() {
    }

    /** The home page is up; tasks may run while it is in the foreground. */
    public void attach(@NonNull Object page) {
        pageRef = new WeakReference<>(page);
    }

    /** The home page is gone: the queue is dropped. */
    public void detach() {
        pageRef = null;
        tasks.clear();
        current = null;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        runNext();
    }

    /** Queues the task unless one of its priority is already waiting or running. */
    public void addTask(@NonNull PriorityTask task) {
        if (hasTask(task.priority)) {
            return;
        }
        int index = 0;
        while (index < tasks.size() && tasks.get(index).priority.ordinal() <= task.priority.ordinal()) {
            index++;
        }
        tasks.add(index, task);
        runNext();
    }

    public boolean hasTask(@NonNull TaskPriority priority) {
        if (current != null && current.priority == priority) {
            return true;
        }
        for (PriorityTask task : tasks) {
            if (task.priority == priority) {
                return true;
            }
        }
        return false;
    }

    /** The running task is done: the next one runs. */
    public void finishTask() {
        current = null;
        runNext();
    }

    /** The running task was left (the user went elsewhere): the next one waits for the page to come back. */
    public void cancelTask() {
        current = null;
    }

    /** The game update bar closed: its task is done. */
    public void onSnackBarClosed() {
        if (current != null && current.priority == TaskPriority.GAME_UPDATE_SNACK_BAR) {
            finishTask();
        }
    }

    public void pauseTasks() {
        paused = true;
    }

    public void resumeTasks() {
        paused = false;
        runNext();
    }

    private void runNext() {
        if (current != null || paused || !foreground || pageRef == null || pageRef.get() == null
                || tasks.isEmpty()) {
            return;
        }
        current = tasks.remove(0);
        current.execute();
    }
}
