/*
 * Request reporting the user's progress in one reward task. It extends BaseRequestBean directly,
 * so no app id is set on construction, and the user is named by the mobile field.
 */
package com.vallavan.lib.leto.mgc.bean;

import com.pelnefen.game.base.bean.BaseRequestBean;

/**
 * A game reward task's progress of the user, reported to the server.
 */
public class UpdateProgressReportRequestBean extends BaseRequestBean {

    private int game_id;
    /**
     * The task id is text here, while GameTask and GameTaskState keep it as an int, so callers
     * must convert it.
     */
    private String task_id;
    private String progress;
    private String mobile;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
