/*
 * Shows home-page dialogs one at a time. It queues loader tasks in HomePageDialogType order and
 * starts the head task only when the attached page is visible and its activity is on top. addTask
 * inserts a task and starts a repeating main-thread tick, and each tick calls tryExecuteTask. That
 * either stops the tick because the page cannot show dialogs, or marks the queue executing and
 * calls fetch on the head. The running task stays at index 0 until finishCurrentTask removes it,
 * and the tick exists only after attachPage, so timer calls before that do nothing.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.tabmain.VipPlaceholder;

import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomePageDialogQueue {
    /**
     * Marks int parameters that take one of the REASON_ values; the code only writes the reason to
     * the log.
     */
    @interface ReasonCode {
    }

    private static final String LOG_TAG = "DalvolinDialogHP";
    private static final String DIALOG_NAME = "HomePageDialog";

    public static final int REASON_IDLE = 0;
    public static final int REASON_SHOWING = 1;
    public static final int REASON_PAGE_NOT_READY = 2;
    public static final int REASON_ACTIVITY_MISMATCH = 3;
    public static final int REASON_NO_PAGE = 4;
    public static final int REASON_TASK_DONE_EMPTY = 5;
    public static final int REASON_QUEUE_EMPTY = 6;
    public static final int REASON_TASK_FINISHED = 7;
    public static final int REASON_EXECUTING = 8;

    /**
     * Sorted by ascending dialog-type ordinal, with at most one task per type. Index 0 is the
     * running task while executing is true.
     */
    private final List<BaseConfigLoader> tasks = new ArrayList<>();
    private DialogTicker ticker;
    private boolean executing;
    /**
     * Weak, so the queue does not keep a destroyed page alive; a cleared reference stops the tick.
     */
    private WeakReference<VipPlaceholder.MainView> pageRef;

    private static final HomePageDialogQueue INSTANCE = new HomePageDialogQueue();

    private VipPlaceholder.MainView getPage() {
        return pageRef == null ? null : pageRef.get();
    }

    public static HomePageDialogQueue getInstance() {
        return INSTANCE;
    }

    /**
     * 添加 Task
     * @param task task
     */
    public void addTask(BaseConfigLoader task) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - add task priority:%s", DIALOG_NAME,
                task == null ? "null" : task.getDataSource()));
        if (task == null) {
            return;
        }
        insertByPriority(this.tasks, task);
        // Restarts the tick even if it was stopped, so a task added after the queue ran dry is
        // checked at once through postTick.
        setTimerRunning(true, REASON_SHOWING);
    }

    void insertByPriority(@NonNull List<BaseConfigLoader> tasks, @NonNull BaseConfigLoader task) {
        int listSize = tasks.size();
        // An empty list takes the task without the duplicate check, since no type can be present
        // yet.
        if (listSize < 1) {
            tasks.add(task);
            return;
        }
        // A second task of a type already queued is dropped, even when the queued one is the
        // running head.
        if (hasTaskOfType(task.getDataSource())) {
            return;
        }
        // Skipping index 0 while executing keeps a higher-priority newcomer from displacing the
        // running task. For example, with VIP_EXPIRED running, adding IMPORTANT_NOTICE gives
        // [VIP_EXPIRED, IMPORTANT_NOTICE]; with nothing running it gives [IMPORTANT_NOTICE,
        // VIP_EXPIRED].
        int startIndex = executing ? 1 : 0;
        int taskTag = task.getDataSource().ordinal();
        for (int i = startIndex; i < listSize; i++) {
            BaseConfigLoader curTask = tasks.get(i);
            int curTag = curTask.getDataSource().ordinal();
            if (taskTag < curTag) {
                tasks.add(i, task);
                return;
            }
        }
        // Ties cannot occur after the duplicate check, so a task that ranks after all others goes
        // to the end.
        tasks.add(task);
    }

    /**
     * 重置
     */
    public void reset() {
        // The ticker is left alone: a tick already posted runs, finds no page and stops the timer.
        this.pageRef = null;
        this.tasks.clear();
        this.executing = false;
    }

    /**
     * 队列中是否有指定类型的task
     * @param type Task 类型
     * @return true 有， false 无
     */
    public boolean hasTaskOfType(HomePageDialogType type) {
        for (BaseConfigLoader loader : tasks) {
            if (loader.getDataSource() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试执行 Task
     */
    public void tryExecuteTask() {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - executing:%s", DIALOG_NAME, executing));
        VipPlaceholder.MainView view = getPage();
        if (view == null) {
            // page 销毁了，停止定时器计数
            setTimerRunning(false, REASON_NO_PAGE);
            return;
        }
        if (!view.isPageVisible()) {
            // page 不能执行任务
            setTimerRunning(false, REASON_PAGE_NOT_READY);
            return;
        }
        if (view.getAliveActivity() != ActivityBase.getCurrentActivity()) {
            // page不在栈顶，停止执行
            setTimerRunning(false, REASON_ACTIVITY_MISMATCH);
            return;
        }
        if (executing) {
            // 任务执行中
            return;
        }
        if (tasks.isEmpty()) {
            // 任务队列为空
            setTimerRunning(false, REASON_QUEUE_EMPTY);
            return;
        }
        BaseConfigLoader task = tasks.get(0);
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - will execute dialog:%s",
                DIALOG_NAME, task.getDataSource()));
        // Set before fetch because, if fetch ends the task at once through finishCurrentTask,
        // setting it afterwards would leave the queue marked as executing.
        this.executing = true;
        setTimerRunning(false, REASON_EXECUTING);
        task.fetch();
    }

    /**
     * 如果当前有 task 在执行
     * 1.结束当前的 task
     * 2.尝试执行新的 task
     */
    public void finishAndContinue() {
        finishCurrentTask();
        tryExecuteTask();
    }

    /**
     * 结束当前的 task
     */
    public void finishCurrentTask() {
        // Removes index 0 whether or not it was started, so it assumes the head is the task that
        // just ran.
        this.executing = false;
        if (tasks.isEmpty()) {
            setTimerRunning(false, REASON_TASK_DONE_EMPTY);
            return;
        }
        BaseConfigLoader task = tasks.remove(0);
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - finishCurrentTask:%s",
                DIALOG_NAME, task.getDataSource()));
    }

    /**
     * 跳过当前任务并停止定时器
     */
    public void skipCurrentTask() {
        finishCurrentTask();
        // Unlike finishAndContinue, this leaves the next task waiting until something restarts the
        // tick, such as addTask.
        setTimerRunning(false, REASON_TASK_FINISHED);
    }

    /**
     * 添加 page
     * @param view 主页
     */
    public void attachPage(VipPlaceholder.MainView view) {
        // A new page replaces the old reference. The 3000 ms ticker is created once and reused for
        // later pages.
        this.pageRef = new WeakReference<>(view);
        if (this.ticker == null) {
            this.ticker = new DialogTicker(3000);
        }
    }

    /**
     * 返回当前队列是否为空
     * @return 当前队列是否为空
     */
    public boolean isQueueEmpty() {
        return tasks.isEmpty();
    }

    /**
     * @return true 表示正在执行任务，false表示没有执行任务
     */
    boolean isExecuting() {
        return executing;
    }

    /**
     * 启动或停止定时事件
     * @param start true为启动，false为停止
     */
    public void setTimerRunning(boolean start, @ReasonCode int reason) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - dialog queue check:[%s], reason code:%s",
                DIALOG_NAME, start ? "start" : "stop", reason));
        if (ticker == null) {
            return;
        }
        if (start) {
            DialogTicker.startTimer(ticker);
        } else {
            DialogTicker.stopTimer(ticker);
        }
    }

    private HomePageDialogQueue() {
    }

    private static class DialogTicker {
        /**
         * Reposts itself before checking the queue, so a stop issued inside tryExecuteTask removes
         * this fresh post and ends the loop. Reposting after the check would undo that stop.
         */
        private final Runnable tickTask = new Runnable() {
            @Override
            public void run() {
                MainThreadHandler.getInstance().postDelayed(tickTask, intervalMillis);
                HomePageDialogQueue.getInstance().tryExecuteTask();
            }
        };
        private final long intervalMillis;
        /**
         * Prevents tickTask from being posted twice, which would run two interleaved loops.
         */
        private boolean scheduled;

        DialogTicker(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            this.scheduled = false;
        }

        private void postTick() {
            if (this.scheduled) {
                return;
            }
            this.scheduled = true;
            // The first check runs immediately, and later ones follow every intervalMillis.
            MainThreadHandler.getInstance().post(tickTask);
        }

        private void removeTick() {
            this.scheduled = false;
            MainThreadHandler.getInstance().removeCallbacks(tickTask);
        }

        static void startTimer(DialogTicker ticker) {
            ticker.postTick();
        }

        static void stopTimer(DialogTicker ticker) {
            ticker.removeTick();
        }
    }
}
