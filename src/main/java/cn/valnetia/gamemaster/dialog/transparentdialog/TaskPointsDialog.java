/*
 * Shows a 290 by 258 dp reminder with the awarded points written as a plus sign and a number; it
 * is created and shown only through showPointsAdded.
 */
package cn.valnetia.gamemaster.dialog.transparentdialog;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

/**
 * 领取任务奖励积分后显示的弹窗提醒。
 */
public class TaskPointsDialog extends TransDialogBase {


    private TaskPointsDialog(@NonNull Activity activity, @LayoutRes int layoutResID, int widthDp, int heightDp) {
        super(activity, layoutResID, widthDp, heightDp);
    }

    public static void showPointsAdded(@NonNull Activity activity, int points) {
        // Nothing is shown while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        TaskPointsDialog result = new TaskPointsDialog(activity, R.layout.dialog_task_finished_reminder, 290, 258);
        TextView textView = result.findViewById(R.id.text_add_points);
        // Example: 30 points displays "+30".
        textView.setText(String.format("+%d", points));
        result.show();
    }

}
