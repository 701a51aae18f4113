/*
 * Wraps the task list that Gson reads from one JSON object. deSerialize may return null, and
 * getTaskList returns the stored list as is.
 */
package cn.valnetia.gamemaster.task.bean;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

public class TaskBriefs {

    private final List<TaskBrief> taskList;

    TaskBriefs(List<TaskBrief> taskList) {
        this.taskList = taskList;
    }

    @Nullable
    public static TaskBriefs deSerialize(String json) {
        return GsonUtils.parseJson(json, TaskBriefs.class);
    }

    public List<TaskBrief> getTaskList() {
        return taskList;
    }
}
