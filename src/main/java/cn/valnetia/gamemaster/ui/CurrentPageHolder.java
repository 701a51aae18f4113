package cn.valnetia.gamemaster.ui;

import android.view.View;

import cn.valnetia.gamemaster.diagnosis.ProblemType;

/**
 * The form of the network detail page in use: show() lays out its views and starts a check of the
 * network (the loading animation runs it), showResult() shows the problem the check found.
 */
abstract class CurrentPageHolder {

    final ActivityDetailsSecondPage activity;

    CurrentPageHolder(ActivityDetailsSecondPage activity) {
        this.activity = activity;
    }

    void show() {
        activity.startLoadingAnimation();
    }

    void showResult(ProblemType problemType) {
        activity.currentProblem = problemType;
        activity.loadingContainer.setVisibility(View.GONE);
        activity.showProblem(problemType, false);
    }
}
