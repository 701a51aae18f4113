/*
 * Retries every 100 ms on the main-thread handler until a current activity exists, stores it on
 * the waiting dialog, then runs the step it was waiting to run.
 */
package cn.valnetia.gamemaster.dialog;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.ActivityBase;

class ActivityRetryRunnable implements Runnable {

    final WaitForActivityRunnable waitRunnable;

    ActivityRetryRunnable(WaitForActivityRunnable waitRunnable) {
        this.waitRunnable = waitRunnable;
    }

    @Override
    public void run() {
        waitRunnable.resultDialog.activity = ActivityBase.getCurrentActivity();
        if (waitRunnable.resultDialog.activity == null) {
            MainThreadHandler.getInstance().postDelayed(this,
                    100);
        } else {
            // afterWait is null when dismissDialog is the one waiting, so polling simply stops
            // here.
            if (waitRunnable.afterWait != null) {
                waitRunnable.afterWait.run();
            }
        }
    }
}
