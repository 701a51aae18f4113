/*
 * Builds every server address by joining one static base URL with a fixed relative path. The base
 * is read when each getter runs, so setBaseUrl changes every address asked for afterwards but not
 * strings already handed out. getCommonHttpParams gives the shared headers with an optional data
 * parameter, for requests not built through HttpParamsBuild.
 */
package com.pelnefen.game.base.http;

import com.kymjs.rxvolley.client.HttpParams;

/**
 * Addresses of the mini-game server. They hang off one base URL, a setting: the system property
 * "gamemaster.mgc.baseUrl" when set, else this machine; runs and tests point it at their server
 * with setBaseUrl.
 */
public class SdkApi {

    private static String baseUrl = System.getProperty("gamemaster.mgc.baseUrl", "http://127.0.0.1:8080") + "/mgc/";

    public static boolean isTestServer = false;

    public static void setBaseUrl(String url) {
        baseUrl = url + "/mgc/";
    }

    private static String api(String path) {
        return baseUrl + path;
    }

    /** The request's headers and its "data" parameter (there even when empty: the H5 page posts the parameters after their first character). */
    public static HttpParams getCommonHttpParams(String data) {
        HttpParams params = HttpParamsBuild.createHeaders();
        // A null argument leaves the data parameter out entirely; an empty string still adds it.
        if (data != null) {
            params.put("data", data);
        }
        return params;
    }

    /** The mini games' runtime framework, a zip. */
    public static String getFramework() {
        return api("play/framework.zip");
    }

    public static String getSendCode() {
        return api("user/sms/send");
    }

    public static String getQuickLogin() {
        return api("user/login/mobile");
    }

    public static String checkUserStatus() {
        return api("user/status");
    }

    public static String getMinigameList() {
        return api("game/list");
    }

    public static String searchGame() {
        return api("game/search");
    }

    public static String getSearchWord() {
        return api("game/search/words");
    }

    public static String getGameReward() {
        return api("game/reward");
    }

    public static String getCoinConfig() {
        return api("coin/config");
    }

    public static String getUserCoin() {
        return api("coin/user");
    }

    /**
     * The third-party variants use the same path as their plain counterpart with a trailing
     * "/third" segment.
     */
    public static String getThirdUserCoin() {
        return api("coin/user/third");
    }

    public static String preAppAddCoin() {
        return api("coin/pre_add");
    }

    public static String preAppAddThirdpartyCoin() {
        return api("coin/pre_add/third");
    }

    public static String appAddCoin() {
        return api("coin/add");
    }

    public static String getWithdrawList() {
        return api("withdraw/list");
    }

    public static String getWithdrawHistory() {
        return api("withdraw/history");
    }

    public static String getThirdWithdrawHistory() {
        return api("withdraw/history/third");
    }

    public static String withdraw() {
        return api("withdraw");
    }

    public static String getUserBankInfo() {
        return api("bank/get");
    }

    public static String setUserBankInfo() {
        return api("bank/set");
    }

    public static String reportThirdMintage() {
        return api("report/third_mintage");
    }

    public static String reportThirdWithdraw() {
        return api("report/third_withdraw");
    }

    public static String reportGameStatus() {
        return api("report/game_status");
    }

    public static String updateUserTaskStatus() {
        return api("task/update");
    }

    public static String signin() {
        return api("signin");
    }

    public static String getSigninStatus() {
        return api("signin/status");
    }

    public static String getTodaySigninStatus() {
        return api("signin/today");
    }

    public static String getGameCenterConfig() {
        return api("gamecenter/config");
    }

    public static String getPrivacyContent() {
        return api("privacy");
    }

    public static String reportEvent() {
        return api("report/event");
    }

    /**
     * GetGameInfoInteract calls this as a GET, with the request JSON URL-encoded into a data query
     * parameter.
     */
    public static String getGameInfo() {
        return api("game/info");
    }

    /** An address of the game centre's requests (ApiUtil). */
    public static String gameCenter(String path) {
        // The path is used as given, relative to the /mgc/ base, so it should carry no leading
        // slash: gameCenter("x/y") gives baseUrl + "x/y".
        return api(path);
    }

    public static String spendCoin() {
        return api("coin/spend");
    }

    /**
     * SyncUserInfoInteract posts mem_id and user_token here.
     */
    public static String syncUserInfo() {
        return api("user/info");
    }

    /**
     * CodeInteract posts here to get a one-time code.
     */
    public static String getUserCode() {
        return api("user/code");
    }

    public static String queryOrder() {
        return api("pay/order");
    }

    public static String checkBlackList() {
        return api("blacklist");
    }

    public static String getSmsLogin() {
        return api("user/login/sms");
    }

    public static String syncAccount() {
        return api("user/sync");
    }

    public static String setUserInfo() {
        return api("user/info/set");
    }

    public static String getThirdGameAccount() {
        return api("user/third_game");
    }

    public static String getAppUserInfo() {
        return api("user/app_user");
    }

    public static String syncThirdGameAccount() {
        return api("user/third_game/sync");
    }

    /**
     * GuessYouLikeInteract calls this as a GET, with {"app_id": ...} in the query string.
     */
    public static String getGuessYouLike() {
        return api("game/guess");
    }
}
