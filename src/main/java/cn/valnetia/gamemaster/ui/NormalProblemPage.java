/*
 * Problem page for a healthy network, in the good colour, and the only one here with no hint of
 * its own.
 */
package cn.valnetia.gamemaster.ui;

class NormalProblemPage extends ProblemPage {

    NormalProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "网络状况良好";
    }

    @Override
    int getTextColor() {
        return COLOR_GOOD;
    }
}
