/*
 * Problem page telling the user that airplane mode is on and should be turned off, shown in the
 * default bad colour.
 */
package cn.valnetia.gamemaster.ui;

class AirplaneModeProblemPage extends ProblemPage {

    AirplaneModeProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "飞行模式已开启";
    }

    @Override
    String getHint() {
        return "请关闭飞行模式";
    }
}
