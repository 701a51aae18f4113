package cn.valnetia.gamemaster.ui;

import android.view.View;

/**
 * The short page: only the problem, without the hint.
 */
class SimplePageHolder extends CurrentPageHolder {

    SimplePageHolder(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    void show() {
        activity.hintLayout.setVisibility(View.GONE);
        super.show();
    }
}
