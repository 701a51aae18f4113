/*
 * Sends one "google_login_in" tracking event for each reported Google login result of a game
 * package, carrying the login source, the current page, the game name and whether the login
 * succeeded.
 */
package cn.valnetia.gamemaster.space;

import android.text.TextUtils;

import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

public class GoogleLoginStatistics {

    /**
     * 上报谷歌登录
     *
     * @param packageName 游戏包名
     * @param loginResult 结果
     */
    public static void reportGoogleLogin(String packageName, int loginResult) {
        // An empty or null package name sends no event.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        SpaceGameInfo gameInfo = SpaceGameHelper.getSpaceGameInfoByPackage(packageName);
        boolean needLoginGoogle = gameInfo != null && gameInfo.needLoginGoogle();

        String eventLabel = "login_result";
        String loginFrom = "from";
        String isLogin = "accel_before";
        String notLogin = "other";
        String gameName = "from_game";

        // "accel_before" is chosen only when the game needs Google login and the sandbox is not
        // yet logged in; an unknown package gives "other".
        String loginFromType = needLoginGoogle && !SpaceSandboxHelper.isGoogleLoggedIn() ? isLogin : notLogin;
        // Only -1 counts as failure; any other code, such as 0 or 1, is reported as success.
        String loginResultString = loginResult == -1 ? "login_fail" : "login_success";
        SensorsStatistic.trackEventWithParams(
                "google_login_in",
                loginFrom, loginFromType,
                "from_page", EventReporter.getFromPage(),
                gameName, gameInfo == null ? "" : gameInfo.getGameName(),
                eventLabel, loginResultString);
    }

}
