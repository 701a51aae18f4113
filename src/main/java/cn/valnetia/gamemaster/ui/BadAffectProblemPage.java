/*
 * Problem page for a middling delay that may hurt play, in the warning colour, whose hint is the
 * detail activity's getNetworkAdvice text.
 */
package cn.valnetia.gamemaster.ui;

class BadAffectProblemPage extends ProblemPage {

    BadAffectProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "当前网络延迟一般，可能影响游戏体验";
    }

    @Override
    String getHint() {
        return activity.getNetworkAdvice();
    }

    @Override
    int getTextColor() {
        return COLOR_WARN;
    }
}
