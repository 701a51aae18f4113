package cn.valnetia.gamemaster.ui;

import android.view.animation.Animation;

import cn.valnetia.gamemaster.diagnosis.ProblemType;
import cn.valnetia.gamemaster.netcheck.NetworkCheck;

/**
 * Checks the network while the loading icon turns. A working network is judged by its delay; the
 * result goes to the page in use unless the page was closed meanwhile.
 */
class LoadingAnimationListener implements Animation.AnimationListener {

    private final ActivityDetailsSecondPage activity;

    LoadingAnimationListener(ActivityDetailsSecondPage activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        NetworkCheck.check(activity, summary -> {
            if (activity.isFinishing()) {
                return;
            }
            ProblemType problemType = ProblemType.of(summary);
            if (problemType == ProblemType.Normal) {
                problemType = activity.detectDelayProblem();
            }
            activity.pageHolder.showResult(problemType);
        });
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
