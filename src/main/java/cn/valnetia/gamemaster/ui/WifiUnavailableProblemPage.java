/*
 * Problem page for a WiFi network that cannot reach the internet, in the bad colour, hinting with
 * the activity's network advice.
 */
package cn.valnetia.gamemaster.ui;

class WifiUnavailableProblemPage extends ProblemPage {

    WifiUnavailableProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "当前WiFi无法访问网络";
    }

    @Override
    String getHint() {
        return activity.getNetworkAdvice();
    }
}
