package com.vallavan.lib.leto.mgc.bean;

/**
 * The user's state in a game reward task: the task, its current progress and status (done, rewarded).
 */
public class GameTaskState {

    private int task_id;
    private String current_progress;
    private int status;

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getCurrent_progress() {
        return current_progress;
    }

    public void setCurrent_progress(String current_progress) {
        this.current_progress = current_progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
