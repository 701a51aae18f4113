/*
 * Fills the full detail page before each check: network type, current delay and first address are
 * set at once and the status reads as checking, then super.show starts the loading animation. That
 * animation's listener later calls showResult, which writes normal or abnormal into the status
 * before the shared result handling hides the loader and shows the problem.
 */
package cn.valnetia.gamemaster.ui;

import android.view.View;

import cn.valnetia.gamemaster.diagnosis.ProblemType;

import com.dalvolin.common.net.NetUtils;

import accel.AccelManager;

/**
 * The full page: network type, delay, IP address and status above the problem and its hint.
 */
class DetailPageHolder extends CurrentPageHolder {

    DetailPageHolder(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    /**
     * A negative delay means none is known and shows as three dashes; for example 42 becomes 42ms
     * and -1 becomes ---.
     */
    static String formatDelay(long delay) {
        return delay < 0 ? "---" : delay + "ms";
    }

    @Override
    void show() {
        activity.hintLayout.setVisibility(View.VISIBLE);
        activity.showNetworkType();
        activity.networkDelayText.setText(formatDelay(AccelManager.getInstance().getDelayMonitor().getDelay()));
        String address = NetUtils.getFirstAddress();
        // No address from NetUtils shows the same dashes as an unknown delay.
        activity.ipAddressText.setText(address == null ? "---" : address);
        activity.networkStatusText.setText("检测中…");
        super.show();
    }

    @Override
    void showResult(ProblemType problemType) {
        activity.networkStatusText.setText(problemType == ProblemType.Normal ? "正常" : "异常");
        super.showResult(problemType);
    }
}
