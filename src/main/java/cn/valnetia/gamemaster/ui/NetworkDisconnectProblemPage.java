/*
 * Problem page for no network connection, in the default bad colour, with the activity's network
 * advice as its hint.
 */
package cn.valnetia.gamemaster.ui;

class NetworkDisconnectProblemPage extends ProblemPage {

    NetworkDisconnectProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "网络未连接";
    }

    @Override
    String getHint() {
        return activity.getNetworkAdvice();
    }
}
