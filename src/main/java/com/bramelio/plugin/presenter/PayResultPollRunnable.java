/*
 * Busy-waits on its own thread until baiduPayResultReceived becomes true or 20 ms have passed
 * since startTime; on timeout it posts CancelOnUiRunnable to the UI thread. Example: started at t
 * with no result by t+25 ms, so the cancel is posted and the loop exits.
 */
package com.bramelio.plugin.presenter;

import java.util.Date;

final class PayResultPollRunnable implements Runnable {
    final PayMethodActivity payMethodActivity;
    private final Date startTime;

    PayResultPollRunnable(PayMethodActivity payMethodActivity2, Date date) {
        super();
        payMethodActivity = payMethodActivity2;
        startTime = date;
    }

    @Override
    public final void run() {
        boolean taskShouldRun = true;

        while (taskShouldRun) {
            Date nowTime = new Date(System.currentTimeMillis());
            // The elapsed time is checked before the result flag, so if both hold on the same pass
            // a cancel is still posted.
            if (nowTime.getTime() - startTime.getTime() >= 20) {
                payMethodActivity.runOnUiThread(new CancelOnUiRunnable(this));
                taskShouldRun = false;
            } else if (payMethodActivity.baiduPayResultReceived) {
                taskShouldRun = false;
            }
        }
    }
}
