/*
 * Receives the outcome of one acceleration attempt from the progress holder that
 * ActivityGameDetails.openAccelDetail creates, and works on the page only through that page's
 * static accessors. onStart handles a successful start: it clears the starting flag, refreshes the
 * button and moves the state views on. It then shows the feed ad, hands the game to the coupon
 * tasks and the accel state machine, and reports success. onProgress reports a failure with its
 * code. onFinish clears the starting flag once the attempt is over.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.tools.CouponTaskManager;
import cn.valnetia.gamemaster.ui.accel.progress.ProgressViewHolder;
import cn.valnetia.gamemaster.utils.GpAccelManager;


class AccelResultCallback implements ProgressViewHolder.ProgressListener {

    ActivityGameDetails details;

    AccelResultCallback(ActivityGameDetails details) {
        this.details = details;
    }

    @Override
    public void onStart() {
        GameIconInfo accelGameInfo = ActivityGameDetails.getAccelGameInfo(details);
        // Account-register games return at once, so accelStarting stays true until onFinish clears
        // it.
        if (accelGameInfo != null && accelGameInfo.isAccountRegister()) {
            return;
        }
        ActivityGameDetails.setAccelStarting(details, false);
        ActivityGameDetails.getActionButton(details).refreshState();
        // Moves from STATE_READY (0): with dataCompliance true the target is 2 (pending state
        // view); after a failed details load it is 3, which opens the running monitor.
        details.onSelected(0, ActivityGameDetails.isDataCompliance(details) ? 2 : 3);
        ActivityGameDetails.callShowFeedAd(details);
        CouponTaskManager taskManager = CouponTaskManager.getInstance();
        // Both coupon tasks receive the page's record; the accel state machine below receives the
        // same record.
        taskManager.handleTask(CouponTaskManager.TASK_EXCHANGE_COUPON, ActivityGameDetails.getGameIconInfo(details));
        taskManager.handleTask(CouponTaskManager.TASK_ACCEL_TIME, ActivityGameDetails.getGameIconInfo(details));
        GpAccelManager accelManager = GpAccelManager.getInstance();
        accelManager.startStateMachine(details, ActivityGameDetails.getGameIconInfo(details));
        GameIconInfo gameIconInfo = ActivityGameDetails.getGameIconInfo(details);
        // A null record counts as not foreign. The flag picks which profile property is set and is
        // sent with each event.
        boolean foreign = gameIconInfo != null && gameIconInfo.isForeign();
        AppEventReporter.getInstance().postEvent("accelSucceeded", foreign);
        SensorsStatistic.setProfileProperty(true,
                foreign ? "is_accel_oversea" : "is_accel_cn", "true");
        SensorsStatistic.trackEventWithParams("app_accel_result",
                "game_name", ActivityGameDetails.getGameName(details),
                "accel_privilege_type", EventReporter.getGameRegionType(ActivityGameDetails.getGameIconInfo(details)),
                "area_name", EventReporter.getGameAccelType(ActivityGameDetails.getGameIconInfo(details)),
                "is_oversea", foreign, "is_succeed", Boolean.TRUE,
                "from", ActivityGameDetails.isSpaceMode(details) ? "space" : "local");
    }

    @Override
    public void onProgress(int code) {
        GameIconInfo gameIconInfo = ActivityGameDetails.getGameIconInfo(details);
        // Every code that reaches onProgress is reported as a failure, under the same event name
        // as the success in onStart, with is_succeed false and the code as failed_reason.
        SensorsStatistic.trackEventWithParams("app_accel_result",
                "game_name", ActivityGameDetails.getGameName(details),
                "area_name", EventReporter.getGameAccelType(gameIconInfo),
                "is_oversea", gameIconInfo != null && gameIconInfo.isForeign(),
                "accel_privilege_type", EventReporter.getGameRegionType(gameIconInfo),
                "is_succeed", Boolean.FALSE, "failed_reason", code,
                "from", ActivityGameDetails.isSpaceMode(details) ? "space" : "local");
    }

    /**
     * The acceleration attempt is over: the button shows the game's state again.
     */
    @Override
    public void onFinish() {
        ActivityGameDetails.setAccelStarting(details, false);
        ActivityGameDetails.getActionButton(details).refreshState();
    }
}
