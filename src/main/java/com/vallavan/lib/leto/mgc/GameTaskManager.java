/*
 * Keeps a static, process-wide map from app id to that app's game task list, and uses it to look
 * up a task by id or to find which task a reported progress snapshot meets. Lists are stored and
 * returned as given, so callers share them with the map.
 */
package com.vallavan.lib.leto.mgc;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.vallavan.lib.leto.mgc.bean.GameTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@Keep
public class GameTaskManager {
    /**
     * Keyed by app id. An app with no entry has no tasks, and every lookup then returns null or 0.
     */
    public static HashMap<String, List<GameTask>> mGameTasks = new HashMap<String, List<GameTask>>();

    /**
     * Any list already stored for the app id is replaced; a null list is stored as is.
     */
    public static void addGameTask(String appId, List<GameTask> gameTasks) {
        if (mGameTasks.containsKey(appId)) {
            mGameTasks.remove(appId);
        }
        mGameTasks.put(appId, gameTasks);
    }

    public static List<GameTask> getGameTasks(String appId) {
        if (mGameTasks.containsKey(appId)) {
            return mGameTasks.get(appId);
        }
        return null;
    }

    /**
     * Scans the app's list in order and returns the first task with a matching id, or null.
     */
    public static GameTask getGameTask(String appId, int taskId) {
        if (mGameTasks.containsKey(appId)) {
            List<GameTask> gameTasks = mGameTasks.get(appId);
            if (gameTasks == null || gameTasks.size() == 0) {
                return null;
            }
            for (GameTask gt : gameTasks) {
                if (gt.getTask_id() == taskId) {
                    return gt;
                }
            }
        }

        return null;
    }

    /**
     * Returns the id of the first task, in list order, whose state is below 2 and whose progress
     * is met. Progress is met when taskData's value under the task's progress_type key is an
     * integer at least the task's progress. For example, progress "100" with taskData
     * {"score":"120"} under key "score" matches. The result is 0 when no task qualifies.
     */
    public static int isCompleteTask(String appId, JSONObject taskData) {
        if (mGameTasks.containsKey(appId)) {
            List<GameTask> gameTasks = mGameTasks.get(appId);
            if (gameTasks != null && gameTasks.size() > 0) {
                for (GameTask gt : gameTasks) {
                    String key = gt.getProgress_type();
                    // Tasks whose progress key is missing from taskData, or maps to an empty
                    // string, are skipped.
                    if (!TextUtils.isEmpty(taskData.optString(key))) {
                        int taskState = gt.getTaskState();
                        String progress = gt.getProgress();
                        try {
                            if (taskState < 2 && (Integer.parseInt(taskData.optString(key)) >= Integer.parseInt(progress))) {
                                return gt.getTask_id();
                            }
                        } catch (NumberFormatException e) {
                            // Not an integer, so this task is not met.
                        }
                    }
                }
            }
        }
        return 0;
    }
}
