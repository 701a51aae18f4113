/*
 * Holds one free-membership trial task built from server data. Its identity, coupon and reward
 * fields are fixed, and a mutable progress counter starts at 0 and climbs toward target. Instances
 * order by priority, and the manager sorts them in reverse so the highest priority comes first.
 */
package cn.valnetia.gamemaster.ui.freeVip;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可以领取免费会员体验的任务
 */
public class FreeVipTask implements Comparable<FreeVipTask> {

    /**
     * 任务ID，云端返回
     */
    @NonNull
    private final String taskId;
    /**
     * 兑换后需要赠予的优惠券ID
     */
    @NonNull
    private final String couponId;
    /**
     * 活动优先级，值越高排序越靠前
     */
    private final int priority;
    /**
     * 云端配置的奖励值
     */
    private final int rewardAmount;
    /**
     * 当前任务需要执行的次数
     */
    private final int allTimes;
    /**
     * 已经完成的次数
     */
    private final int completedTimes;
    /**
     * 需要达到的进度，进度等于该值时任务完成
     */
    private final int target;
    /**
     * 该任务活动的链接
     */
    private final String activityUrl;
    /**
     * “isSFActivityTask” 标志
     */
    private final String sfActivityFlag;
    /**
     * 当前进度
     */
    private int progress;


    public FreeVipTask(@NonNull String taskId,
                       @NonNull String couponId,
                       int priority,
                       int rewardAmount,
                       int allTimes,
                       int completedTimes,
                       int target,
                       @Nullable String isSfActivityTask,
                       @Nullable String activityUrl) {
        this.taskId = taskId;
        this.couponId = couponId;
        this.priority = priority;
        this.rewardAmount = rewardAmount;
        this.allTimes = allTimes;
        this.completedTimes = completedTimes;
        this.target = target;
        this.progress = 0;
        this.sfActivityFlag = isSfActivityTask;
        this.activityUrl = activityUrl;
    }

    /**
     * Progress is capped at target, so with target 3 repeated calls give 1, 2, 3 and then stay at
     * 3; a target of zero or less never advances.
     */
    public void increaseProgress() {
        //若目前进度已达到最大进度，则不再前进
        if (this.progress < target) {
            this.progress++;
        }
    }

    /**
     * 重置任务的完成进度
     */
    public void resetProgress() {
        this.progress = 0;
    }


    @Override
    public int compareTo(@NonNull FreeVipTask another) {
        // Orders by ascending priority: 5 against 2 gives 3, a positive result, so the task with
        // priority 5 sorts after the other; the manager's reverse sort puts it first.
        return this.priority - another.priority;
    }

    public int getAllTimes() {
        return allTimes;
    }

    public int getCompletedTimes() {
        return completedTimes;
    }

    @NonNull
    public String getCouponId() {
        return couponId;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * This is zero once the cap is reached, because increaseProgress never moves progress past
     * target.
     */
    public int getRemainingProgress() {
        return target - progress;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Nullable
    public String getActivityUrl() {
        return activityUrl;
    }

    public int getTarget() {
        return target;
    }

    @NonNull
    public String getTaskId() {
        return taskId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Counts the runs left from the two server counts, for example 5 total and 2 done gives 3; it
     * is independent of progress.
     */
    public int getRemainingTimes() {
        return allTimes - completedTimes;
    }

    /**
     * Exact equality with target; it turns true when increaseProgress reaches the cap and false
     * again after resetProgress when target is nonzero.
     */
    public boolean isCompleted() {
        return progress == target;
    }

    /**
     * Only the exact string "true" counts; null or any other text, such as "TRUE", gives false.
     */
    public boolean isSfActivityTask() {
        return TextUtils.equals("true", sfActivityFlag);
    }

    @Override
    public String toString() {
        return "FreeVipTask{ taskId=" + taskId + "}";
    }
}
