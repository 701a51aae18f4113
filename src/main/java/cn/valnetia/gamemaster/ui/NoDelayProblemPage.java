/*
 * Problem page for when no delay has been measured yet, in the warning colour, telling the user to
 * accelerate a game first.
 */
package cn.valnetia.gamemaster.ui;

class NoDelayProblemPage extends ProblemPage {

    NoDelayProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "暂未获取到网络延迟";
    }

    @Override
    String getHint() {
        return "请加速游戏后再查看";
    }

    @Override
    int getTextColor() {
        return COLOR_WARN;
    }
}
