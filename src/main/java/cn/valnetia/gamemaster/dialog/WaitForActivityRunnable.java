package cn.valnetia.gamemaster.dialog;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.store.ActivityVip;

/**
 * Activity 正在 finishing 时延迟重试
 */
class WaitForActivityRunnable implements Runnable {

    final PayResultDialogs.BaseResultDialog resultDialog;
    final Runnable afterWait;

    WaitForActivityRunnable(PayResultDialogs.BaseResultDialog resultDialog, Runnable afterWait) {
        this.resultDialog = resultDialog;
        this.afterWait = afterWait;
    }

    @Override
    public void run() {
        // Only posted while resultDialog.activity is non-null and finishing. This keeps polling
        // every 100 ms until it is destroyed, then opens ActivityVip and hands over to
        // ActivityRetryRunnable.
        if (!resultDialog.activity.isDestroyed()) {
            MainThreadHandler.getInstance().postDelayed(this,
                    100);
        } else {
            ActivityVip.startFromSource(AppMain.getContext(), "else");
            MainThreadHandler.getInstance().postDelayed(new ActivityRetryRunnable(this), 100);
        }
    }
}
