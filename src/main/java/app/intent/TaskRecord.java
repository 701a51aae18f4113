/*
 * Tracks one task: its id, launch mode, name and launching Intent, plus an ordered list of
 * entries. New entries are pushed on the end, so the top is the last entry that is not finished.
 */
package app.intent;

import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

public class TaskRecord {

    public final List<TaskEntry> entries = new LinkedList<TaskEntry>();

    /**
     * 任务Id
     */
    public int taskId;

    /**
     * 启动模式
     */
    public int launchMode;

    /**
     * 启动
     */
    public Intent intent;

    public String name;

    public TaskRecord(int taskId, int launchMode, String name) {
        this.taskId = taskId;
        this.launchMode = launchMode;
        this.name = name;
    }

    /**
     * Walks backwards from the newest entry, skipping finished ones. Returns null when the list is
     * empty or every entry is finished.
     */
    public TaskEntry findTop() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            TaskEntry e = entries.get(i);
            if (e.finished) continue;
            return e;
        }
        return null;
    }

    public void push(TaskEntry proxy) {
        entries.add(proxy);
    }

    public void remove(TaskEntry entry) {
        entries.remove(entry);
    }

    /**
     * True for an empty list, and true when every entry is finished.
     */
    public boolean isAllFinished() {
        for (TaskEntry entry : entries) {
            if (entry.finished) continue;
            return false;
        }
        return true;
    }
}
