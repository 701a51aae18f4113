package cn.valnetia.gamemaster.ui;

import android.view.View;

/**
 * The guide's button: leaves the guide for the main activity.
 */
final class GoToMainClickListener implements View.OnClickListener {

    private final ActivityGuidePhoneIncoming activity;

    GoToMainClickListener(ActivityGuidePhoneIncoming activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goToMain();
    }
}
