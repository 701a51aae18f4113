/*
 * Carries out a task by opening the main activity's home tab from the current activity, whatever
 * task id and action type the constructor received.
 */
package cn.valnetia.gamemaster.task;

import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;

public class MainActivityTaskExecutor extends TaskExecutor {

    private final String taskId;
    private final int actionType;

    public MainActivityTaskExecutor(String taskId, int actionType) {
        this.taskId = taskId;
        this.actionType = actionType;
    }
    @Override
    public void perform() {
        ActivityMain.openTab(ActivityBase.getCurrentActivity(), ActivityMain.TAB_HOME, 0, null);
    }
}
