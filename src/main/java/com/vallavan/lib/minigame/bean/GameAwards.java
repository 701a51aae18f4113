/*
 * Holds a try-play game's details and task list as a serializable bean with plain getters and
 * setters. debugFakeData builds one filled in locally: a name, an intro, three hint texts and
 * three tasks, with icon, APK URL and package name left null.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A try-play game's page: the game (name, icon, intro, APK and package), the hints of its three task kinds and its tasks.
 */
public class GameAwards implements Serializable {

    private String name;
    private String icon;
    private String desc;
    private String apkUrl;
    private String packageName;
    /**
     * One hint per task kind, named for the newcomer, condition and top-up kinds.
     */
    private String newer_task_hint;
    private String condition_task_hint;
    private String recharge_task_hint;
    /**
     * Null on a bean never given tasks; getTasks returns this list itself, not a copy.
     */
    private List<GameAwardTask> tasks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNewer_task_hint() {
        return newer_task_hint;
    }

    public void setNewer_task_hint(String newer_task_hint) {
        this.newer_task_hint = newer_task_hint;
    }

    public String getCondition_task_hint() {
        return condition_task_hint;
    }

    public void setCondition_task_hint(String condition_task_hint) {
        this.condition_task_hint = condition_task_hint;
    }

    public String getRecharge_task_hint() {
        return recharge_task_hint;
    }

    public void setRecharge_task_hint(String recharge_task_hint) {
        this.recharge_task_hint = recharge_task_hint;
    }

    public List<GameAwardTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<GameAwardTask> tasks) {
        this.tasks = tasks;
    }

    /** The try-play page's demo game and tasks (the page has no server of its own). */
    public static GameAwards debugFakeData() {
        // Fields are set directly; icon, apkUrl and packageName stay null, so a page that loads
        // the icon or the APK must handle null.
        GameAwards game = new GameAwards();
        game.name = "试玩游戏";
        game.desc = "下载试玩，完成任务领金币";
        game.newer_task_hint = "新手任务";
        game.condition_task_hint = "达成条件即可领取";
        game.recharge_task_hint = "充值任务";
        game.tasks = new ArrayList<>();
        // One task per kind 0, 1 and 2, with title number and award both taken from type + 1: kind
        // 1, for example, gets title number 2 and award 200, and kind 0 gets "100 金币".
        for (int type = 0; type < 3; type++) {
            GameAwardTask task = new GameAwardTask();
            task.setType(type);
            task.setTitle("任务 " + (type + 1));
            task.setAward((type + 1) * 100 + " 金币");
            game.tasks.add(task);
        }
        return game;
    }
}
