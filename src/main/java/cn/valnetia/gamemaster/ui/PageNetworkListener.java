/*
 * Hands each delay update to runOnUiThread, so the delay text is only touched on the UI thread
 * whichever thread reports it.
 */
package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.net.NetworkListener;

/**
 * Shows each new delay on the page.
 */
class PageNetworkListener implements NetworkListener {

    private final ActivityDetailsSecondPage activity;

    PageNetworkListener(ActivityDetailsSecondPage activity) {
        this.activity = activity;
    }

    @Override
    public void onDelayChanged(long delay) {
        // Uses the detail page's formatting, so a negative delay shows as dashes here too.
        activity.runOnUiThread(() -> activity.networkDelayText.setText(DetailPageHolder.formatDelay(delay)));
    }
}
