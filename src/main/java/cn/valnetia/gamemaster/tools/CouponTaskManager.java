package cn.valnetia.gamemaster.tools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.task.AccelTaskReporter;
import cn.valnetia.gamemaster.task.TaskReporter;
import cn.valnetia.gamemaster.task.TaskReporterFactory;

import com.dalvolin.common.utils.StringUtils2;

import java.util.Timer;

/**
 * Process-wide entry point that starts and stops per-game tasks chosen by a string type. An
 * exchange-coupon task fetches the game's coupons through AccTaskCouponManager and schedules a
 * CouponExchangeTask for each coupon delivered. An accel-time task builds an acceleration reporter
 * and keeps it in currentTask so that stopTask can later cancel its countdown. Coupon timers are
 * not held here; they end through their own callbacks.
 */
public class CouponTaskManager {

    /** 兑换优惠券任务 */
    public static final String TASK_EXCHANGE_COUPON = "task_exchange_coupon";
    /** 加速时间任务 */
    public static final String TASK_ACCEL_TIME = "task_accel_time_task";

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile CouponTaskManager instance;


    public static CouponTaskManager getInstance() {
        if (instance == null) {
            synchronized (CouponTaskManager.class) {
                if (instance == null) {
                    instance = new CouponTaskManager();
                }
            }
        }
        return instance;
    }


    /**
     * Coupons with an empty id are skipped. Each coupon gets a fresh Timer, so cancelling one
     * exchange leaves the others running. The task duration becomes the delay in milliseconds.
     */
    private static void startCouponTask(GameIconInfo game, AccTaskCouponManager.AccTaskCoupon coupon) {
        String couponId = coupon.getCouponId();
        if (StringUtils2.isEmpty(couponId))
            return;

        Timer couponExchangeTimer = new Timer();
        // 定时兑换优惠券
        CouponExchangeTask couponExchangeTask = new CouponExchangeTask(game, couponExchangeTimer);
        couponExchangeTask.scheduleExchangeCoupon(couponId, coupon.getTaskDuration(), game, couponExchangeTimer);
    }

    /**
     * 查询优惠券任务，查到后开始定时兑换
     *
     * @param game 加速中的游戏
     */
    private void queryCouponTasks(@NonNull GameIconInfo game) {
        // The lambda captures game, so every coupon that is delivered is scheduled against the
        // game that was being accelerated when the query began.
        new AccTaskCouponManager(coupon -> startCouponTask(game, coupon)).fetchCoupon(game.getPackageName());
    }

    /**
     * Holds the reporter from the latest startAccelTimeTask call; a later call overwrites it, and
     * stopAccelTimeTask reads it.
     */
    private TaskReporter currentTask;

    /**
     * 开始加速时间任务
     *
     * @param game 加速中的游戏
     */
    private void startAccelTimeTask(@NonNull GameIconInfo game) {
        int taskType;
        // Foreign games are reported with type 3 and all others with type 2. The type goes to the
        // factory together with the game's uid.
        if (game.isForeign()) {
            taskType = 3;
        } else {
            taskType = 2;
        }
        currentTask = TaskReporterFactory.buildAccelReporter(
                AppMain.getContext(),
                taskType,
                game.getGameUid());
    }

    /**
     * 停止加速时间任务
     */
    private void stopAccelTimeTask() {
        // Only an AccelTaskReporter has a countdown to cancel. A reporter of any other type stays
        // in place and is not cleared.
        if (currentTask instanceof AccelTaskReporter) {
            ((AccelTaskReporter) currentTask).cancelCountDown();
            currentTask = null;
        }
    }

    /**
     * 开始任务
     *
     * @param taskType 任务类型
     * @param game     加速中的游戏
     */
    public void handleTask(String taskType, @Nullable GameIconInfo game) {
        // A null game means the request is ignored. Unrecognised task types also do nothing.
        if (game == null) {
            return;
        }

        if (TASK_EXCHANGE_COUPON.equals(taskType)) {
            queryCouponTasks(game);
        } else if (TASK_ACCEL_TIME.equals(taskType)) {
            startAccelTimeTask(game);
        }
    }


    /**
     * 停止所有任务
     */
    public void stopAllTasks() {
        stopTask(TASK_EXCHANGE_COUPON);
        stopTask(TASK_ACCEL_TIME);
    }

    /**
     * 停止任务
     *
     * @param taskType 任务类型
     */
    public void stopTask(String taskType) {
        if (TASK_ACCEL_TIME.equals(taskType)) {
            stopAccelTimeTask();
        }
    }

}
