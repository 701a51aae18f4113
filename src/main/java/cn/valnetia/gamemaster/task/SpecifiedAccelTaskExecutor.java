/*
 * Starts acceleration for the first of a task's listed games that is found locally. If none is
 * found, or the task is unknown, it opens the home tab and shows a toast instead.
 */
package cn.valnetia.gamemaster.task;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * 指定游戏加速
 */
public class SpecifiedAccelTaskExecutor extends TaskExecutor {

    private final String taskId;
    private final int actionType;

    public SpecifiedAccelTaskExecutor(String taskId, int actionType) {
        this.taskId = taskId;
        this.actionType = actionType;
    }

    @Override
    public void perform() {
        String gameId = getSpecifiedGameUid();
        // A null or empty uid takes the fallback branch.
        if (!TextUtils.isEmpty(gameId)) {
            H5GamePresenter.getInstance().startAccFromWeb(gameId, "task_specified_accel");
        } else {
            ActivityMain.openTab(ActivityBase.getCurrentActivity(), ActivityMain.TAB_HOME, 0, null);
            ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
        }
    }

    @Nullable
    public String getSpecifiedGameUid() {
        // An unknown task id yields null, which perform treats as no installed game.
        UserTaskManager.TaskRecord taskRecord = UserTaskManager.getInstance().findTaskById(taskId);
        if (null == taskRecord) return null;
        // List order decides: the first id with local info wins, and that info's own game uid is
        // returned.
        for (String gameId : taskRecord.brief.getGameIdList()) {
            GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByGameUid(gameId, false);
            if (null != gameIconInfo) {
                return gameIconInfo.getGameUid();
            }
        }
        return null;
    }
}
