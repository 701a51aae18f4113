/*
 * Problem page for a broadband fault, in the bad colour, hinting to restart the wireless router or
 * contact the broadband provider.
 */
package cn.valnetia.gamemaster.ui;

class WideNetworkProblemPage extends ProblemPage {

    WideNetworkProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "宽带网络异常";
    }

    @Override
    String getHint() {
        return "请重启无线路由器或联系宽带运营商";
    }
}
