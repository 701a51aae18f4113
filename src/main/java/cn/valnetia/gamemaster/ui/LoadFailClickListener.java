package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.view.View;

/**
 * The button shown in place of the list: loads the page again.
 */
class LoadFailClickListener implements View.OnClickListener {

    private final Activity activity;

    LoadFailClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recreate();
    }
}
