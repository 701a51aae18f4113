/*
 * Problem page for WiFi and mobile data both being off, in the bad colour, with a hint to turn
 * either on.
 */
package cn.valnetia.gamemaster.ui;

class WifiMobileClosedProblemPage extends ProblemPage {

    WifiMobileClosedProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "WiFi和移动数据均已关闭";
    }

    @Override
    String getHint() {
        return "请打开WiFi或移动数据";
    }
}
