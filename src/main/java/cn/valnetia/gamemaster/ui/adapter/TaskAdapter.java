/*
 * Renders the task records handed to LoadMoreAdapter as task center rows, reusing convertView when
 * one is given. Each row's button text and enabled state come from the record's isUncomplete. A
 * click routes by actionType, either to the page's TaskAdapterListener or to TaskExecutor.
 * needsUpdate is a static check over a record list and does not touch the adapter.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.task.TaskExecutor;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.task.bean.TaskBrief;

import java.util.List;

/**
 * The task center's list: each task's name, description, points and progress, with a button that
 * starts the task (a rewarded video task goes to the page's listener, any other to TaskExecutor).
 */
public class TaskAdapter extends LoadMoreAdapter<UserTaskManager.TaskRecord> {

    public interface TaskAdapterListener {
        void onTaskClick(String taskId, int count);
    }

    @Nullable
    private TaskAdapterListener taskListener;

    public TaskAdapter(Context context) {
        super(context);
    }

    public void setTaskListener(@Nullable TaskAdapterListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Whether the shown tasks may look different now (an unfinished task's state can change while
     * the page is away), so the list is drawn again.
     */
    public static boolean needsUpdate(@NonNull List<UserTaskManager.TaskRecord> records) {
        for (UserTaskManager.TaskRecord record : records) {
            // Null records are skipped. An empty list, or one with only completed or null records,
            // gives false.
            if (record != null && record.isUncomplete()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasMore() {
        // Returns false in every case, so this adapter never reports further items beyond those it
        // holds.
        return false;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_center, parent, false);
        }
        UserTaskManager.TaskRecord record = getItem(position);
        if (record == null) {
            // A null record leaves the row as it was inflated or recycled, without binding.
            return convertView;
        }
        TaskBrief brief = record.brief;
        ((TextView) convertView.findViewById(R.id.task_center_name)).setText(brief.taskName);
        ((TextView) convertView.findViewById(R.id.task_center_description)).setText(brief.taskDescription);
        ((TextView) convertView.findViewById(R.id.task_center_points)).setText("+" + brief.points);
        TextView button = convertView.findViewById(R.id.task_center_go);
        boolean uncompleted = record.isUncomplete();
        button.setText(uncompleted ? R.string.task_center_go : R.string.task_center_done);
        button.setEnabled(uncompleted);
        // The listener is replaced on every bind, so a recycled button always acts on the record
        // now shown.
        button.setOnClickListener(v -> onGoClick(record));
        return convertView;
    }

    private void onGoClick(@NonNull UserTaskManager.TaskRecord record) {
        if (record.actionType == TaskBrief.ACTION_VIDEO_REWARD) {
            if (taskListener != null) {
                // The task id and completedTimes are passed on. Without a listener, a click on a
                // video task does nothing.
                taskListener.onTaskClick(record.brief.taskId, record.brief.completedTimes);
            }
        } else {
            TaskExecutor.execute(record.brief.taskId, record.actionType);
        }
    }
}
