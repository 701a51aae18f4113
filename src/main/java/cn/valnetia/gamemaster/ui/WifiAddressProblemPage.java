/*
 * Problem page for WiFi failing to get an IP address, whose hint is two numbered steps on separate
 * lines.
 */
package cn.valnetia.gamemaster.ui;

class WifiAddressProblemPage extends ProblemPage {

    WifiAddressProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "WiFi获取IP地址失败";
    }

    @Override
    String getHint() {
        return "1.重新连接WiFi\n2.重启无线路由器";
    }
}
