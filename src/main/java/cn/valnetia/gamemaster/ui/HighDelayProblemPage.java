/*
 * Problem page for a high network delay, in the default bad colour, with the activity's network
 * advice as its hint.
 */
package cn.valnetia.gamemaster.ui;

class HighDelayProblemPage extends ProblemPage {

    HighDelayProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "当前网络延迟较高";
    }

    @Override
    String getHint() {
        return activity.getNetworkAdvice();
    }
}
