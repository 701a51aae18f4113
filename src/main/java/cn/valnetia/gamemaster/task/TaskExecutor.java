/*
 * Maps a task action type to a TaskExecutor subclass and runs its perform method. It does nothing
 * when AccelManager reports it is disabled or when the type is not mapped.
 */
package cn.valnetia.gamemaster.task;

import accel.AccelManager;

import com.dalvolin.common.DalvolinLog;

public abstract class TaskExecutor {

    public static void execute(String taskId, int actionType) {
        if (!AccelManager.getInstance().isEnabled()) {
            return;
        }
        DalvolinLog.debug("DalvolinUserTask", String.format("TaskExecutor taskId:%s, actionType:%s", taskId, actionType));
        TaskExecutor executor;
        // Several types share one subclass, which receives the type to tell them apart. Any type
        // not listed here leaves executor null and is ignored.
        switch (actionType) {
            case 1:
                executor = new MainActivityTaskExecutor(taskId, actionType);
                break;
            case 2:
            case 3:
                executor = new ActivityTaskExecutor(taskId, actionType);
                break;
            case 17:
                executor = new SpecifiedAccelTaskExecutor(taskId, actionType);
                break;
            case 11:
            case 19:
            case 20:
            case 21:
                executor = new TaskJumpAction(taskId, actionType);
                break;
            case 18:
                executor = new HandBookVideoTaskExecutor(taskId, actionType);
                break;
            default:
                executor = null;
                break;
        }
        if (executor != null) {
            executor.perform();
        }
    }

    public abstract void perform();

}
