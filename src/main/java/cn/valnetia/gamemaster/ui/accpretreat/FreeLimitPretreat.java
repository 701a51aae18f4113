/*
 * Gates acceleration of foreign games behind free-limit rules before handing off through
 * applyMode. prepare checks, in order, non-foreign kind, free-time-limit games, a restricted app
 * status and VIP-only games. The first three proceed at once, while VIP-only games open a purchase
 * dialog instead. Video-gated games proceed only while the login countdown still has time left.
 * Otherwise showVideoFreeAccelTask looks up the first background task of the free-time type and
 * offers its watch-video dialog, or requests the task list again when none exists.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.dialog.ExpiryPopupDialog;
import cn.valnetia.gamemaster.dialog.ForeignGameVideoDialog;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.ui.user.LoginCountdown;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

import java.util.List;

/**
 * 加速前处理：限时免费
 *
 * <p>主要是确保加速前已经经过限时免费规则检查<br></p>
 */
public class FreeLimitPretreat extends PretreatmentMode {

    private static final String TAG = "DalvolinAcc";

    /**
     * Returns the first task of that type, or null when the list is empty, so callers must
     * null-check.
     */
    @Nullable
    private UserTaskManager.TaskRecord findFreeAccelTask() {
        // 16: 免费加速时长任务类型
        List<UserTaskManager.TaskRecord> taskList = UserTaskManager.getInstance().getBackgroundTasks(16);
        if (taskList.isEmpty()) {
            return null;
        }
        return taskList.get(0);
    }

    /**
     * A task counts as complete only when the completed count equals the allowed total exactly.
     * For example, 3 of 3 is complete, while 2 of 3 still opens the dialog.
     */
    private boolean isTaskComplete(@NonNull UserTaskManager.TaskRecord taskRecord) {
        TaskBrief brief = taskRecord.brief;
        return brief.completedTimes == brief.allTimes;
    }

    private void showTaskDialog(@NonNull Activity activity, @NonNull UserTaskManager.TaskRecord taskRecord) {
        ForeignGameVideoDialog.showWatchVideoDialog(activity, taskRecord);
    }

    private void showVipPurchaseDialog(@NonNull Activity activity) {
        // The source tag passed to the dialog depends on whether the user is in the special user
        // group.
        String from = UserAuthManager.isUserGroupSpecial() ? "oversea_accel_sc" : "oversea_accel_purchased";
        ExpiryPopupDialog.show(activity, from, null);
    }

    /**
     * 进入加速前，进行限时免费检查
     *
     * @param accelGameInfo 预加速的游戏信息
     */
    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo accelGameInfo) {
        if (accelGameInfo.getGameKind() != RegionType.FOREIGN) {
            DalvolinLog.debug(TAG, "free limit mode check not foreign game");
            applyMode(activity, accelGameInfo);
            return;
        }
        if (accelGameInfo.isFreeTimeLimit()) {
            DalvolinLog.debug(TAG, "free limit mode check free limit");
            applyMode(activity, accelGameInfo);
            return;
        }
        if (UserAuthManager.isAppStatusRestricted()) {
            DalvolinLog.debug(TAG, "free limit mode check user is vip");
            applyMode(activity, accelGameInfo);
            return;
        }
        if (accelGameInfo.isVipLimit()) {
            DalvolinLog.debug(TAG, "free limit mode check is not vip");
            showVipPurchaseDialog(activity);
            return;
        }
        // A foreign game that matches none of the checks above and is not video-gated leaves this
        // method without calling applyMode or showing anything.
        if (accelGameInfo.isForeignGameAccelVideo()){
            boolean hasFreeAccelTime = hasFreeAccelTime();
            DalvolinLog.debug(TAG, String.format(
                    "free limit mode check is video, has free accel time:%s", hasFreeAccelTime
            ));
            if (hasFreeAccelTime) {
                applyMode(activity, accelGameInfo);
            } else {
                showVideoFreeAccelTask(activity);
            }
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new ContinueAccelPretreatment();
    }

    void showVideoFreeAccelTask(@NonNull Activity activity) {
        UserTaskManager.TaskRecord taskRecord = findFreeAccelTask();
        if (taskRecord != null) {
            DalvolinLog.debug(TAG, String.format("free limit mode check taskRecord:%s", taskRecord));
            if (isTaskComplete(taskRecord)) {
                DalvolinLog.debug(TAG, "free limit mode check complete max");
                // When the task is already finished, no dialog is shown; the toast ends the flow
                // and acceleration does not start.
                ToastUtil.showToastRes(AppMain.getContext(), R.string.video_free_accel_time_task_max);
                return;
            }
            showTaskDialog(activity, taskRecord);
        } else {
            // With no task found, the toast reports failure and requestTasks is called to fetch
            // the list again; this attempt still ends here without accelerating.
            ToastUtil.showToastRes(AppMain.getContext(), R.string.video_free_accel_time_failure_toast);
            UserTaskManager.getInstance().requestTasks();
            DalvolinLog.debug(TAG, "free limit mode check no valid task");
        }
    }

    boolean hasFreeAccelTime(){
        // Strictly more than one second must remain: 1500 ms counts as free time, while exactly
        // 1000 ms sends the user to the video task.
        return LoginCountdown.getInstance().getRemainingMillis() > 1000L;
    }
}
