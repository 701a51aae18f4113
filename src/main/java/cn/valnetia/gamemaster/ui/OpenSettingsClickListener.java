/*
 * On each click, starts the intent given at construction from the detail activity; the caller
 * decides which settings screen that intent opens.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the system settings screen that mends the problem shown.
 */
class OpenSettingsClickListener implements View.OnClickListener {

    private final ActivityDetailsSecondPage activity;
    /**
     * Launched unchanged on every click, so the same screen opens each time.
     */
    private final Intent intent;

    OpenSettingsClickListener(ActivityDetailsSecondPage activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(intent);
    }
}
