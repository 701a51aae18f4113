/*
 * Problem page shown while an IP address is still being obtained, in the warning colour, with a
 * hint to wait or reconnect WiFi.
 */
package cn.valnetia.gamemaster.ui;

class AssignAddressProblemPage extends ProblemPage {

    AssignAddressProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "正在获取IP地址";
    }

    @Override
    String getHint() {
        return "请稍候，或重新连接WiFi";
    }

    @Override
    int getTextColor() {
        return COLOR_WARN;
    }
}
