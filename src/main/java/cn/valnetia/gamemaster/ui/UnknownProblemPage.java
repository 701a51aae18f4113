/*
 * Problem page for a general network error, in the bad colour, hinting with the activity's network
 * advice.
 */
package cn.valnetia.gamemaster.ui;

class UnknownProblemPage extends ProblemPage {

    UnknownProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "网络异常";
    }

    @Override
    String getHint() {
        return activity.getNetworkAdvice();
    }
}
