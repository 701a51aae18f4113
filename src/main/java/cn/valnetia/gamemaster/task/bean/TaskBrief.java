/*
 * Holds one task as delivered in JSON and parsed by Gson, and works out from its raw fields how
 * the client should treat it. Most derived answers read the appClientParas string map first and
 * fall back to serialized fields or defaults. The task identifier in that map can override the
 * serialized action, and the test plan, accel duration, game ids and watch time all come from the
 * same map. The effective action type then drives the is*Task checks, isValid, isBackgroundRecord
 * and needAddToRetryReportList. Only taskProgress can change after construction:
 * updateProgressItem replaces it and notifies UserTaskManager observers.
 */
package cn.valnetia.gamemaster.task.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.TaskProgressElem;
import cn.valnetia.gamemaster.bean.TimeInterval;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.task.UserTaskManager;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import accel.AccelManager;

public class TaskBrief {
    /**
     * Default returned by getAccelDuration when the parameter is absent, empty or not an integer.
     */
    private static final int ACCEL_DURATION = 10;
    public static final int ACTION_ACCEL_SPECIFIED_GAME = 17;
    //app client action type
    public static final int ACTION_ACTIVE = 1;
    public static final int ACTION_ACTIVITY_FOCUS = 21;
    public static final int ACTION_BENEFIT = 20;
    public static final int ACTION_BIND_PHONE = 8;
    public static final int ACTION_COMMUNITY = 6;
    public static final int ACTION_DOMESTIC_ACCEL = 2;
    public static final int ACTION_DOWNLOAD = 4;
    public static final int ACTION_FOREIGN_ACCEL = 3;
    public static final int ACTION_FREE_VIP = 5;
    public static final int ACTION_FREE_VIP_LEAD_REWARD = 15;
    public static final int ACTION_GROWTH_CENTER = 7;
    public static final int ACTION_HAND_BOOK_VIDEO = 18;
    public static final int ACTION_OPEN_NOTIFICATION = 9;
    public static final int ACTION_PURCHASE = 11;
    public static final int ACTION_PURCHASE_TRANSLATE = 19;
    public static final int ACTION_REAL_NAME = 10;
    public static final int ACTION_SHARE = 12;
    public static final int ACTION_SHARE_WEEK_REPORT = 13;
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_VIDEO_REWARD = 14;
    public static final int ACTION_VIDEO_VIP = 16;
    /**
     * Lookup from the string identifiers found under KEY_TASK_IDENTIFIER to action codes. It is
     * filled once in the static block and read only by transClientParamsToActionType. Two keys,
     * "videoReward" and "videoRewardSF", share ACTION_VIDEO_REWARD.
     */
    private static final Map<String, Integer> ACTION_MAP = new HashMap<>();
    public static final int AWARD_TYPE_ACCEL = 2;//任务完成奖励是加速券
    public static final int AWARD_TYPE_COIN = 3;//任务完成奖励是代金券
    public static final int AWARD_TYPE_COUPON = 4;//任务完成奖励是礼券
    public static final int AWARD_TYPE_FREE_ACCEL = 6;//任务完成奖励是免费加速
    public static final int AWARD_TYPE_GROWTH = 5;//任务完成奖励是成长体验
    public static final int AWARD_TYPE_HAND_BOOK = 7;//任务完成奖励是福利礼包卡
    public static final int AWARD_TYPE_POINT = 1;//任务完成奖励是积分
    public static final String CLIENT_PARAS_KEY_GROUP = "task_type";
    public static final String CLIENT_PARAS_VALUE_MULTIPLE = "multiple";
    /**
     * Seconds in one day; getGroup uses it to convert day intervals and to recognise a daily check
     * interval.
     */
    private static final int DAY_SECOND = 86400;
    public static final int GROUP_DAILY = 1;
    public static final int GROUP_MULTIPLE = 3;
    public static final int GROUP_SINGLE = 2;
    public static final int GROUP_UNKNOWN = 4;
    public static final String KEY_AB_TEST_A = "A";
    public static final String KEY_AB_TEST_B = "B";
    public static final String KEY_AB_TEST_C = "C";
    public static final String KEY_ACCEL_DURATION = "key_accel_duration";
    public static final String KEY_GAME_IDS = "key_game_ids";
    public static final String KEY_TASK_IDENTIFIER = "key_task_identifier";
    public static final String KEY_TEST_PLAN = "testPlan";
    public static final String KEY_WATCH_TIME = "key_watch_time";
    public static final int TASK_APERIODIC = 1;//非周期性任务
    public static final int TASK_PERIODIC = 2;//周期性任务
    /**
     * Seconds in one week, used by getGroup to convert week-based check intervals.
     */
    private static final int WEEK_SECOND = 604800;
    //是否是活动任务
    public final boolean isActivityTask;
    static {
        ACTION_MAP.put("share", Integer.valueOf(ACTION_SHARE));
        ACTION_MAP.put("share week report", Integer.valueOf(ACTION_SHARE_WEEK_REPORT));
        ACTION_MAP.put("videoReward", Integer.valueOf(ACTION_VIDEO_REWARD));
        ACTION_MAP.put("videoRewardSF", Integer.valueOf(ACTION_VIDEO_REWARD));
        ACTION_MAP.put("freeVipLeadReward", Integer.valueOf(ACTION_FREE_VIP_LEAD_REWARD));
        ACTION_MAP.put("videoVip", Integer.valueOf(ACTION_VIDEO_VIP));
        ACTION_MAP.put("accelSpecifiedGame", Integer.valueOf(ACTION_ACCEL_SPECIFIED_GAME));
        ACTION_MAP.put("handBookVideo", Integer.valueOf(ACTION_HAND_BOOK_VIDEO));
        ACTION_MAP.put("purchaseTranslation", Integer.valueOf(ACTION_PURCHASE_TRANSLATE));
        ACTION_MAP.put("benefit", Integer.valueOf(ACTION_BENEFIT));
        ACTION_MAP.put("activityFocus", Integer.valueOf(ACTION_ACTIVITY_FOCUS));
    }
    public final int accumulativeUnit;// 任务前缀unit
    public final TimeInterval checkInterval;// 任务检测周期字段
    public final int checkType;// 任务检测类型
    public final HashMap<String, Integer> checkPoints;//分段检测点，用于任务完成进度展示
    public final int completedTimes;//已完成任务次数
    public final String taskDescription; //任务描述
    public final String followedTaskId;//活动关注任务ID
    // app灰度任务的一些条件
    public final HashMap<String, String> appClientParas;
    public final String taskId; //任务编码，用于上报
    public final String taskName; //任务名称
    public final int taskNum; //任务要求数量阈值
    public final TimeInterval period; //任务循环周期
    public final int points; //任务完成积分数
    public final int allTimes;//至少完成（活动）任务次数
    public final String activityTaskUrl;//跳转活动详情页
    @TaskType
    public final int taskType;//任务类型（周期性 非周期性）
    public final int taskStat; //任务状态
    /**
     * Left non-final so that updateProgressItem can swap in a new progress list.
     */
    public List<TaskProgressElem> taskProgress;//任务进度信息
    @AwardType
    private final int awardType;//任务完成奖励类型
    @ActionType
    @SerializedName("action")
    private final int actionType;//app客户端行为类型
    @SerializedName("icon")
    private final String iconUrl;     //任务icon
    @SerializedName("turnType")
    private final String turnType;//任务完成后文案
    /**
     * Stores each argument unchanged, without validation and without copying the maps or the list.
     */
    public TaskBrief(String taskId, int taskStat, int taskNum, String taskName, String taskDescription,
                     int taskType, TimeInterval period, int checkType,
                     int accumulativeUnit, HashMap<String, Integer> checkPoints,
                     TimeInterval checkInterval, int points,
                     HashMap<String, String> appClientParas,
                     boolean isActivityTask, String activityTaskUrl,
                     String followedTaskId, List<TaskProgressElem> taskProgress, int completedTimes,
                     int allTimes, String iconUrl, String turnType, int actionType, int awardType) {
        this.taskId = taskId;
        this.taskStat = taskStat;
        this.taskNum = taskNum;
        this.taskName = taskName;
        this.taskDescription = taskDescription;
        this.taskType = taskType;
        this.period = period;
        this.checkType = checkType;
        this.accumulativeUnit = accumulativeUnit;
        this.checkPoints = checkPoints;
        this.checkInterval = checkInterval;
        this.points = points;
        this.appClientParas = appClientParas;
        this.isActivityTask = isActivityTask;
        this.activityTaskUrl = activityTaskUrl;
        this.followedTaskId = followedTaskId;
        this.taskProgress = taskProgress;
        this.completedTimes = completedTimes;
        this.allTimes = allTimes;
        this.iconUrl = iconUrl;
        this.turnType = turnType;
        this.actionType = actionType;
        this.awardType = awardType;
    }

    @Nullable
    public static TaskBrief deSerialize(String json) {
        return GsonUtils.parseJson(json, TaskBrief.class);
    }

    /**
     * Maps the testPlan entry to a lowercase variant: "B" gives "b" and "C" gives "c". "A", any
     * other value, an empty value or a missing map all give "a".
     */
    public String getABTestParams() {
        if (this.appClientParas == null) {
            return "a";
        }
        String tag = this.appClientParas.get(KEY_TEST_PLAN);
        boolean empty = StringUtils2.isEmpty(tag);
        String abTestParams = "a";
        if (empty) {
            return abTestParams;
        }
        char c = '\uffff';
        int hashCode = tag.hashCode();
        if (hashCode != 65) {
            if (hashCode != 66) {
                if (hashCode == 67 && tag.equals(KEY_AB_TEST_C)) {
                    c = 1;
                }
            } else if (tag.equals(KEY_AB_TEST_B)) {
                c = 0;
            }
        } else if (tag.equals(KEY_AB_TEST_A)) {
            // An explicit "A" gets its own code, but it still ends in the default "a" return
            // below.
            c = 2;
        }
        if (c == 0) {
            return String.valueOf("b".charAt(0));
        }
        if (c != 1) {
            return abTestParams;
        }
        return String.valueOf("c".charAt(0));
    }

    /**
     * Reads key_accel_duration as an integer, so "30" gives 30. A missing map, an empty value or
     * unparsable text such as "30m" falls back to 10.
     */
    public int getAccelDuration() {
        if (this.appClientParas == null) {
            return ACCEL_DURATION;
        }
        try {
            String duration = this.appClientParas.get(KEY_ACCEL_DURATION);
            if (StringUtils2.isEmpty(duration)) {
                return ACCEL_DURATION;
            }
            return Integer.parseInt(duration);
        } catch (Exception e) {
            return ACCEL_DURATION;
        }
    }

    /**
     * A known identifier under key_task_identifier wins over the serialized action:
     * "handBookVideo" yields 18 even if the JSON said 4. An unknown or empty identifier maps to 0
     * and falls through to the serialized value.
     */
    public int getActionType() {
        if (this.appClientParas != null) {
            int typeByTag = transClientParamsToActionType(this.appClientParas.get(KEY_TASK_IDENTIFIER));
            if (typeByTag != 0) {
                return typeByTag;
            }
        }
        return this.actionType;
    }

    public int getAwardType() {
        return this.awardType;
    }

    @NonNull
    public List<String> getGameIdList() {
        // Splits key_game_ids on hyphens, so "101-205" gives ["101", "205"]. A fresh list is
        // returned each time, and it is empty when the map or the value is missing.
        List<String> result = new ArrayList<>();
        if (appClientParas == null) {
            return result;
        }
        String ids = appClientParas.get(KEY_GAME_IDS);
        if (StringUtils2.isEmpty(ids)) {
            return result;
        }
        result.addAll(Arrays.asList(ids.split("-")));
        return result;
    }

    /**
     * 获取周期分组
     *
     * @return 任务所属组别
     */
    @Group
    public int getGroup() {
        //优先判断是否为多日任务
        if (this.appClientParas != null && StringUtils2.isEqual(this.appClientParas.get(CLIENT_PARAS_KEY_GROUP), CLIENT_PARAS_VALUE_MULTIPLE)) {
            return GROUP_MULTIPLE;
        }
        //判断是否为单日任务
        if (taskType == TASK_APERIODIC) {
            return GROUP_SINGLE;
        }
        // A periodic task must carry a non-null checkInterval here, since it is read directly. The
        // interval is converted to seconds: 1 day or 86400 seconds give GROUP_DAILY. 2 days, 1
        // week or an unlisted unit such as "hour" give GROUP_UNKNOWN.
        int checkSeconds;
        String unit = this.checkInterval.intervalUnit;
        if ("second".equals(unit)) {
            checkSeconds = this.checkInterval.interval;
        } else if ("week".equals(unit)) {
            checkSeconds = this.checkInterval.interval * WEEK_SECOND;
        } else if ("day".equals(unit)) {
            checkSeconds = this.checkInterval.interval * DAY_SECOND;
        } else {
            return GROUP_UNKNOWN;
        }
        if (checkSeconds == DAY_SECOND) {
            return GROUP_DAILY;
        }
        return GROUP_UNKNOWN;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getTurnType(){return this.turnType;}

    /**
     * 用于手册视频任务中，视频任务所需要的观看时间(s)
     */
    public int getVideoWatchTime() {
        // A missing map, an empty value or non-numeric text gives 0 seconds; "15" gives 15.
        if (appClientParas == null) {
            return 0;
        }
        String second = this.appClientParas.get(KEY_WATCH_TIME);// 观看视频的秒数
        if (StringUtils2.isEmpty(second)) {
            return 0;
        }
        try {
            return Integer.parseInt(second);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 判断任务是否带有ab测试标志
     *
     * @return true存在ab测试
     */
    public boolean hasTestPlanConfiguration() {
        // Only checks that the key is present. An empty testPlan still counts here, although
        // getABTestParams then returns "a".
        return this.appClientParas != null && this.appClientParas.get(KEY_TEST_PLAN) != null;
    }

    /**
     * Returns true for the video-reward, free-VIP lead-reward and video-VIP actions regardless of
     * other fields. It also returns true for any negative taskNum, and for aperiodic tasks that
     * already hold progress elements. A periodic task with a positive taskNum and another action
     * returns false.
     */
    public boolean isBackgroundRecord() {
        final int actionType = getActionType();
        if (ACTION_VIDEO_REWARD == actionType || ACTION_FREE_VIP_LEAD_REWARD == actionType || ACTION_VIDEO_VIP == actionType) {
            return true;
        }
        if (this.taskNum < 0) {
            return true;
        }
        return this.taskType == TASK_APERIODIC && !isTaskProgressElemmentsEmpty();
    }

    /**
     * These action checks go through getActionType, so an identifier in appClientParas can change
     * which of them holds.
     */
    public boolean isDomesticAccelTask() {
        return getActionType() == ACTION_DOMESTIC_ACCEL;
    }

    public boolean isForeignAccelTask() {
        return getActionType() == ACTION_FOREIGN_ACCEL;
    }

    /**
     * Award checks read the raw awardType, which appClientParas never overrides.
     */
    public boolean isGrowthTask() {
        return this.awardType == AWARD_TYPE_GROWTH;
    }

    public boolean isHandBookTask() {
        return this.awardType == AWARD_TYPE_HAND_BOOK;
    }

    public boolean isHandBookVideoTask() {
        return getActionType() == ACTION_HAND_BOOK_VIDEO;
    }

    public boolean isSpecifiedAccelTask() {
        return getActionType() == ACTION_ACCEL_SPECIFIED_GAME;
    }

    public boolean isTaskProgressElemmentsEmpty() {
        return this.taskProgress == null || this.taskProgress.isEmpty();
    }

    /**
     * With allTimes 3, two completions give true and three give false. An allTimes of 0 always
     * gives false.
     */
    public boolean isUnComplete() {
        return this.completedTimes < this.allTimes;
    }

    @SuppressLint("SwitchIntDef")
    public boolean isValid() {
        // Download tasks depend on the compliance H5 download switch. Free-VIP and video actions
        // depend on AccelManager availability. Every other action, including the unknown code 0,
        // is valid.
        switch (getActionType()) {
            case ACTION_DOWNLOAD://下载
                return ComplianceStrategyManager.isEnableH5Download();
            case ACTION_FREE_VIP://免费加速开启
            case ACTION_VIDEO_REWARD://看免广告视频
            case ACTION_VIDEO_VIP://看加速券广告视频
            case ACTION_HAND_BOOK_VIDEO://手册看视频
                return AccelManager.getInstance().isAvailable();
            default:
                return true;
        }
    }

    /**
     * Returns false for free-VIP tasks with a growth award and for any hand-book award. Every
     * other combination is added for retry.
     */
    public boolean needAddToRetryReportList() {
        if (getActionType() == ACTION_FREE_VIP && this.awardType == AWARD_TYPE_GROWTH) {
            return false;
        }
        return this.awardType != AWARD_TYPE_HAND_BOOK;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the effective action type from getActionType rather than the raw field, and
        // leaves out progress, the icon and the texts.
        return "TaskBrief{ taskId=" + this.taskId + ", taskNum=" + this.taskNum
                + ", taskName=" + this.taskName + ", taskType=" + taskType + ", actionType="
                + getActionType() + ", awardType=" + awardType + ", checkType=" + this.checkType +
                ", accumulativeUnit=" + this.accumulativeUnit + ", checkInterval=" + this.checkInterval
                + ", points=" + this.points + ", appClientParas=" + this.appClientParas + ", completedTimes="
                + this.completedTimes + ", allTimes=" + this.allTimes + "}";
    }

    public int transClientParamsToActionType(String actionIdentifier) {
        // Returns ACTION_UNKNOWN for a null or empty identifier and for any string missing from
        // ACTION_MAP.
        if (TextUtils.isEmpty(actionIdentifier)) {
            return ACTION_UNKNOWN;
        }
        Integer actionType = ACTION_MAP.get(actionIdentifier);
        return actionType != null ? actionType : ACTION_UNKNOWN;
    }

    public void updateProgressItem(List<TaskProgressElem> progress) {
        // A new list of the same size as the current one is ignored, even if its items differ. In
        // every other case, including null on either side, the list is replaced and
        // UserTaskManager observers are notified.
        if (this.taskProgress != null && progress != null && this.taskProgress.size() == progress.size()) {
            return;
        }
        this.taskProgress = progress;
        UserTaskManager.getInstance().notifyObservers();
    }

    /**
     * Source-only marker for action-code fields, methods and parameters; it declares no allowed
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface ActionType {
    }

    /**
     * Source-only marker for the GROUP_* values returned by getGroup; it declares no allowed
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface Group {
    }

    @interface TaskType {
    }

    @interface AwardType {
    }
}
