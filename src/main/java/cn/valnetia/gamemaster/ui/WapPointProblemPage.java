/*
 * Problem page for a WAP access point, in the bad colour, hinting to switch the APN to a NET
 * access point.
 */
package cn.valnetia.gamemaster.ui;

class WapPointProblemPage extends ProblemPage {

    WapPointProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "当前使用的是WAP接入点";
    }

    @Override
    String getHint() {
        return "请将接入点(APN)改为NET接入点";
    }
}
