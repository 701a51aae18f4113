package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.view.View;

import cn.valnetia.gamemaster.R;

/**
 * The achievement page's progress indicator, running while the list is shown.
 */
class LoadingController {

    private final View progress;

    LoadingController(Activity activity) {
        this.progress = activity.findViewById(R.id.achieve_loading);
    }

    void start() {
        progress.setVisibility(View.VISIBLE);
    }

    void stop() {
        progress.setVisibility(View.GONE);
    }
}
