/*
 * Shows a 290 by 258 dp reminder whose text view displays the awarded points after a plus sign.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

/**
 * 任务完成提醒
 */
public class TaskFinishedReminderDialog extends SizedDialog {

    public static void show(@NonNull Activity activity, int addPoints) {
        // A finishing activity gets no dialog at all.
        if (activity.isFinishing()) {
            return;
        }
        TaskFinishedReminderDialog dialog = new TaskFinishedReminderDialog(activity,
                R.layout.dialog_task_finished_reminder, 290, 258);

        TextView textViewAddPointInfo = dialog.findViewById(R.id.text_add_points);
        // For 5 points this yields "+5".
        String point = String.format("+%d", addPoints);
        textViewAddPointInfo.setText(point);

        dialog.show();
    }

    private TaskFinishedReminderDialog(@NonNull Activity activity, @LayoutRes int layoutResId, int width, int height) {
        super(activity, layoutResId, width, height);
    }
}
