/*
 * Immutable holder for a task-completion reply. It carries a result code, error text, points
 * acquired, a points total, a timestamp string and per-task progress entries, all set once in the
 * constructor and read through getters.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.Nullable;

import java.util.List;

public class AccomplishTasksResponse {
    private final int resultCode;
    private final String errorInfo;
    private final int acquiredPoints;
    private final int totalPoints;
    private final String timeStamp;
    /**
     * Stored exactly as passed, and getTaskProgressList returns the same list object, so callers
     * share it.
     */
    private final List<TaskProgressElem> taskProgress;

    public AccomplishTasksResponse(int resultCode, String errorInfo, int acquiredPoints, int totalPoints, String timeStamp, List<TaskProgressElem> taskProgress) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.acquiredPoints = acquiredPoints;
        this.totalPoints = totalPoints;
        this.timeStamp = timeStamp;
        this.taskProgress = taskProgress;
    }

    public int getAcquiredPoints() {
        return this.acquiredPoints;
    }

    /**
     * Both errorInfo and timeStamp are marked Nullable, and the constructor does not check any
     * argument.
     */
    @Nullable
    public String getErrorInfo() {
        return this.errorInfo;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public List<TaskProgressElem> getTaskProgressList() {
        return this.taskProgress;
    }

    @Nullable
    public String getTimeStamp() {
        return this.timeStamp;
    }

    public int getTotalPoints() {
        return this.totalPoints;
    }
}
