package cn.valnetia.gamemaster.ui;

import android.view.View;

/**
 * The page's action text checks the network again.
 */
class ActionClickListener implements View.OnClickListener {

    private final ActivityDetailsSecondPage activity;

    ActionClickListener(ActivityDetailsSecondPage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageHolder.show();
    }
}
