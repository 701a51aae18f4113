/*
 * Problem page for network access being forbidden, hinting to allow this app network use in the
 * system settings.
 */
package cn.valnetia.gamemaster.ui;

class AuthForbiddenProblemPage extends ProblemPage {

    AuthForbiddenProblemPage(ActivityDetailsSecondPage activity) {
        super(activity);
    }

    @Override
    String getMessage() {
        return "网络访问被禁止";
    }

    @Override
    String getHint() {
        return "请在系统设置中允许本应用使用网络";
    }
}
