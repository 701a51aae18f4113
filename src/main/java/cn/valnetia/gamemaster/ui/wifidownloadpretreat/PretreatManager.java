/*
 * Singleton that starts the pretreat chain and records which step is current and which user it
 * runs for. `start` does nothing unless auto download is enabled; otherwise it stores the game ids
 * and a weak activity reference, then executes `ImmediateDownloadAction`. `currentAction` and
 * `useId` are static and compared by `PretreatAction.runIfCurrent`. `setUseId` must store the
 * logged-in user's id before `start`, or a non-null user id stops the chain after its first step.
 */
package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PretreatManager {

    private static volatile PretreatManager instance;

    /**
     * Read by `WifiPretreatAction` as the raw id list; it is replaced, not copied, on each
     * `start`.
     */
    private List<String> games;
    private WeakReference<Activity> activityRef;

    private PretreatManager() {
    }

    private static PretreatAction currentAction;
    private static String useId;

    /**
     * Double-checked locking on a `volatile` field, so all threads see one fully built instance.
     */
    public static PretreatManager getInstance() {
        if (instance == null) {
            synchronized (PretreatManager.class) {
                if (instance == null) {
                    instance = new PretreatManager();
                }
            }
        }

        return instance;
    }

    public PretreatAction getCurrentAction() {
        return currentAction;
    }

    public List<String> getGames() {
        return games;
    }

    public String getUseId() {
        return useId;
    }

    public void start(@NonNull Activity activity, @NonNull List<String> games) {
        if (!AccelManager.getInstance().isAutoDownloadEnabled()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.games = games;
        // 开启下载预处理流程
        execute(new ImmediateDownloadAction(), activityRef.get());
    }

    public void setUseId(@Nullable String useId) {
        PretreatManager.useId = useId;
    }


    public void execute(@NonNull PretreatAction action, @Nullable Activity activity) {
        // A gone activity leaves `currentAction` unchanged and runs nothing.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // Set before `doAction`, so a nested `execute` from `runIfCurrent` overwrites it with the
        // next step.
        currentAction = action;
        action.doAction(activity);
    }
}
