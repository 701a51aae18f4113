package com.vallavan.lib.leto.mgc.bean;

/**
 * A reward task of a mini game (server list "rewardTaskList"). progress_type names the key in
 * the game's reported task data whose value must reach progress; taskState below 2 means not yet
 * rewarded.
 */
public class GameTask {

    private int task_id;
    private String progress_type;
    private String progress;
    private String cur_progress;
    private int taskState;

    public int getTask_id() {
        return task_id;
    }

    public String getProgress_type() {
        return progress_type;
    }

    public String getProgress() {
        return progress;
    }

    public void setCur_progress(String cur_progress) {
        this.cur_progress = cur_progress;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }
}
