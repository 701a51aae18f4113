/*
 * Problem page for a mobile network that cannot reach the internet, in the bad colour, hinting
 * with the activity's network advice.
 */
package cn.valnetia.gamemaster.ui;

class MobileUnavailableProblemPage extends ProblemPage {

    MobileUnavailableProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "当前移动网络无法访问网络";
    }

    @Override
    String getHint() {
        return activity.getNetworkAdvice();
    }
}
