/*
 * Problem page for WiFi that needs a login, in the bad colour, hinting to finish that login in a
 * browser.
 */
package cn.valnetia.gamemaster.ui;

class WifiAuthProblemPage extends ProblemPage {

    WifiAuthProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "当前WiFi需要登录认证";
    }

    @Override
    String getHint() {
        return "请打开浏览器完成WiFi登录认证";
    }
}
