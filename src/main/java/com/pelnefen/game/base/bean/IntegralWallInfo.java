package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * The integral-wall (try-a-game task wall) part of a task log: the wall's own app and task ids.
 */
public class IntegralWallInfo implements Serializable {

    private String app_id;
    private String task_id;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }
}
