/*
 * Wraps the list of task briefs that Gson parses from a JSON object; deSerialize returns null when
 * the JSON is malformed.
 */
package cn.valnetia.gamemaster.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * 包含任务进度的任务部分列表
 */
public class TaskBriefs {

    /**
     * Gson fills this field from the JSON key of the same name, "taskList".
     */
    private final List<TaskBrief> taskList;

    TaskBriefs(List<TaskBrief> taskList) {
        this.taskList = taskList;
    }

    public List<TaskBrief> getTaskList() {
        return taskList;
    }

    public static TaskBriefs deSerialize(String jsonData) {
        try {
            return new Gson().fromJson(jsonData, TaskBriefs.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }
}
