/*
 * Automates an Epic or Steam page inside a Web view by injecting a platform script from the app
 * assets and reacting to the states that script reports. handleParams parses the JSON parameters
 * and resets the Epic URL counters. When a platform is set, loadJsIfSupported waits 500 ms,
 * evaluates the asset script and then calls its entry function after a short delay. onJsState
 * answers each reported state by scheduling another script function on the same Web, moving to the
 * next Epic URL, or showing a ResultDialog. All state is static and shared, so one run is tracked
 * at a time; reset clears the web, parameters and login flag but leaves the Epic counters to
 * handleParams.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.accel.progress.AccelManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.Callback;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XJYAccelController {

    @StringDef({
            STATE_EPIC_FIND_BIRTHDAY,
            STATE_EPIC_FIND_BIRTHDAY_CONTINUE,
            STATE_EPIC_CLICK_BIRTHDAY_CONTINUE,
            STATE_EPIC_CLICK_FETCH,
            STATE_EPIC_FIND_ALREADY_DONE,
            STATE_EPIC_FIND_LOGIN,
            STATE_EPIC_CLICK_LOGIN,
            STATE_EPIC_NOT_FIND_ANYTHING,
            STATE_EPIC_CLICK_ORDER,
            STATE_EPIC_NOT_FIND_ORDER,
            STATE_EPIC_NOT_FIND_IFRAME,
            STATE_EPIC_FIND_SUCCESS,
            STATE_EPIC_NOT_FIND_SUCCESS,
            STATE_STEAM_PARAM_ERROR,
            STATE_STEAM_ERROR,
            STATE_STEAM_CATCH,
            STATE_STEAM_START,
            STATE_STEAM_DONE,
            STATE_STEAM_ERR_DONE,
            STATE_STEAM_LOGIN
    })
    @interface XJYMarker {
    }

    /**
     * These are the values compared with XJYAccelParams.getPlatform(). Any other value, including
     * PLATFORM_NONE, makes shouldLoadJs false, so no script is injected.
     */
    public static final int PLATFORM_NONE = 0;
    public static final int PLATFORM_EPIC = 1;
    public static final int PLATFORM_STEAM = 2;

    /**
     * onJsState switches on these exact strings, so a state with any other spelling is logged and
     * otherwise ignored.
     */
    public static final String STATE_EPIC_FIND_BIRTHDAY_CONTINUE = "epic_find_birthday_continue";
    public static final String STATE_EPIC_FIND_BIRTHDAY = "epic_find_birthday";
    public static final String STATE_EPIC_CLICK_BIRTHDAY_CONTINUE = "epic_click_birthday_continue";
    public static final String STATE_EPIC_CLICK_FETCH = "epic_click_fetch";
    public static final String STATE_EPIC_FIND_ALREADY_DONE = "epic_find_already_done";
    public static final String STATE_EPIC_FIND_LOGIN = "epic_find_login";
    public static final String STATE_EPIC_CLICK_LOGIN = "epic_click_login";
    public static final String STATE_EPIC_NOT_FIND_ANYTHING = "epic_not_find_anything";
    public static final String STATE_EPIC_CLICK_ORDER = "epic_click_order";

    public static final String STATE_EPIC_NOT_FIND_ORDER = "epic_not_find_order";
    public static final String STATE_EPIC_NOT_FIND_IFRAME = "epic_not_find_iframe";
    public static final String STATE_EPIC_FIND_SUCCESS = "epic_find_success";
    public static final String STATE_EPIC_NOT_FIND_SUCCESS = "epic_not_find_success";
    public static final String STATE_STEAM_PARAM_ERROR = "steam_param_error";
    public static final String STATE_STEAM_LOGIN = "steam_login";
    public static final String STATE_STEAM_ERROR = "steam_error";
    public static final String STATE_STEAM_CATCH = "steam_catch";
    public static final String STATE_STEAM_START = "steam_start";
    public static final String STATE_STEAM_DONE = "steam_done";
    public static final String STATE_STEAM_ERR_DONE = "steam_err_done";

    private static final long WEB_LOAD_DELAY_MS = 500;

    /**
     * Set by loadJs and read only when each delayed evaluation fires, so scripts go to the Web
     * that last received the injected script. Once reset sets it to null, pending evaluations do
     * nothing.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    private static Web currentWeb = null;

    @Nullable
    private static XJYAccelParams currentParams = null;

    /**
     * Set when the Epic script reports a login click and cleared only by reset. It decides whether
     * STATE_EPIC_NOT_FIND_ANYTHING is answered with the creating or the seeking function.
     */
    private static boolean loginClicked = false;

    // 1-based index of the epic url currently being processed
    private static int epicUrlIndex = 0;
    /**
     * Size of the Epic URL list captured in handleParams; it is 0 when the parameters or the list
     * are null.
     */
    private static int epicUrlCount = 0;

    public static void reset() {
        XJYHelper.logInfo("accel stop:clear");

        currentWeb = null;
        currentParams = null;
        loginClicked = false;

        ResultDialog.dismissCurrent();
    }

    /**
     * Only reached from nextEpicGame after its pre-increment, so epicUrlIndex is at least 1 and
     * the URL read is at position epicUrlIndex - 1.
     */
    private static void continueEpicGame() {
        if (currentWeb == null) {
            XJYHelper.logInfo("continue get epic game error:null web");
            return;
        }
        if (currentParams == null) {
            XJYHelper.logInfo("continue get epic game error:null accel param");
            return;
        }
        if (currentParams.getEpicUrls() == null) {
            XJYHelper.logInfo("continue get epic game error:null epic url");
            return;
        }
        if (currentParams.getEpicUrls().size() < epicUrlIndex) {
            XJYHelper.logInfo("continue get epic game error:already done");
            return;
        }
        final String epicUrl = currentParams.getEpicUrls().get(epicUrlIndex - 1);
        XJYHelper.logInfo("continue get epic game:" + epicUrl + ", index:" + (epicUrlIndex - 1));
        // Loaded once, through the accelerator's proxy.
        currentWeb.loadWithProxy(epicUrl, AccelManager.getInstance().getProxyHost(), AccelManager.getInstance().getProxyPort());
    }

    /**
     * Advances epicUrlIndex first, then loads the next URL while the new index is at most
     * epicUrlCount. With two URLs after handleParams, the first call makes the index 1 and loads
     * URL 0, and the second makes it 2 and loads URL 1. The third makes it 3, fails 3 > 3 and runs
     * the fallback.
     */
    private static void nextEpicGame(@NonNull Callback<Void> fallback) {
        if ((epicUrlCount + 1) > (++epicUrlIndex)) {
            continueEpicGame();
        } else {
            fallback.call(null);
        }
    }

    /**
     * A null parse result gives a count of 0 and makes both platform checks false, so no script
     * loads until valid parameters arrive.
     */
    public static void handleParams(String paramsJS) {
        currentParams = XJYAccelParams.deserialize(paramsJS);
        epicUrlIndex = 0;
        epicUrlCount = (currentParams == null || currentParams.getEpicUrls() == null) ?
                0 : currentParams.getEpicUrls().size();
        XJYHelper.logInfo(String.format("handle xjy accel params:%s, %s, epic to get games:%s",
                paramsJS, currentParams, epicUrlCount));
    }

    /**
     * The platform check runs now, but the script name and entry call are chosen again from the
     * parameters when the delayed task runs. The url only appears in log lines.
     */
    public static void loadJsIfSupported(@NonNull Web web, String url) {
        if (shouldLoadJs(url)) {
            MainThread2.getInstance().postDelayed(() -> {
                                loadJsForUrl(web, url);
                            }
                    , WEB_LOAD_DELAY_MS
            );
        }
    }

    private static boolean isEpicPlatform() {
        return currentParams != null && PLATFORM_EPIC == currentParams.getPlatform();
    }

    private static boolean isSteamPlatform() {
        return currentParams != null && PLATFORM_STEAM == currentParams.getPlatform();
    }

    private static void loadJsForUrl(Web web, String url) {
        loadJs(web, url);
    }

    private static void logEvaluateResult(String s) {
        XJYHelper.logInfo("load xjy js evaluate javascript value:" + s);
    }

    /**
     * reportFailure and reportSuccess are the fallbacks nextEpicGame runs once the Epic list is
     * used up. reportFailure shows result type -1 and reportSuccess shows type 0, both with a null
     * title.
     */
    private static void reportFailure(Void unused) {
        ResultDialog.showByType(-1, null);
    }

    private static void reportSuccess(Void unused) {
        ResultDialog.showByType(0, null);
    }

    /**
     * Reads currentWeb when the script runs, not when it was scheduled, and discards the
     * evaluation result.
     */
    private static void evaluateScript(String js) {
        if (currentWeb != null && currentWeb.webView != null) {
            currentWeb.webView.evaluateJavascript(js, null);
        }
    }

    /**
     * Making web the current one here is what lets onJsState's delayed calls reach it. The asset
     * script is evaluated first, and its entry function is called in a separate evaluation 300 ms
     * later for Epic or 100 ms later for Steam. With uids ["a","b"] the Steam call is
     * evaluateJavaScriptForSteam(["a","b"]);.
     */
    private static void loadJs(@NonNull Web web, @Nullable String url) {
        if (web.webView == null) {
            return;
        }
        currentWeb = web;
        String jsName = getJsAssetName();
        XJYHelper.logInfo(String.format("load xjy js name:[%s] of url:[%s]", jsName, url));
        String js = readAssetScript(jsName);
        web.webView.evaluateJavascript(js, s -> logEvaluateResult(s));
        if (isEpicPlatform()) {
            evaluateDelayed("evaluateJavaScriptSeeking();", 300);
        } else if (isSteamPlatform()) {
            String json = currentParams == null ? "[]" : currentParams.toJSSteamUids();
            evaluateDelayed(String.format("evaluateJavaScriptForSteam(%s);", json), 100);
        }
    }

    @NonNull
    private static String readAssetScript(String scriptName) {
        try {
            Context context = AppContextProvider.getAppContext();
            InputStream inputStream = context.getAssets().open(scriptName);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            br.close();

            return sb.toString();
        } catch (Throwable ex) {
            XJYHelper.logError(ex);
            return "";
        }
    }

    /**
     * Every reply is posted to the main thread after a delay. Epic states chain the seeking,
     * creating and finishing functions, and the final Steam states show a result dialog. States
     * that only break are logged and get no reply.
     */
    public static void onJsState(@XJYState String state) {
        XJYHelper.logInfo("notify js state:" + state);

        switch (state) {
            case STATE_STEAM_START:
                break;
            case STATE_STEAM_PARAM_ERROR:
                ResultDialog.showByType(
                        -1,
                        UiUtils.getStringById(AppContextProvider.getAppContext(), R.string.xjy_fail_title_1)
                );
                break;
            case STATE_STEAM_CATCH:
                break;
            case STATE_STEAM_ERROR:
                break;
            // Calls the Steam entry function again 3000 ms later with the current uid list, or
            // with "[]" when no parameters are held.
            case STATE_STEAM_LOGIN:
            {
                String json = currentParams == null ? "[]" : currentParams.toJSSteamUids();
                evaluateDelayed(String.format("evaluateJavaScriptForSteam(%s);", json), 3000);
            }
            break;
            case STATE_EPIC_FIND_LOGIN:
                break;
            case STATE_EPIC_CLICK_LOGIN:
                loginClicked = true;
                break;
            case STATE_EPIC_CLICK_BIRTHDAY_CONTINUE:
                evaluateDelayed("evaluateJavaScriptSeeking();", 2000);
                break;
            case STATE_EPIC_CLICK_ORDER:
                evaluateDelayed("evaluateJavaScriptFinishing();", 2000);
                break;
            case STATE_EPIC_NOT_FIND_SUCCESS:
                evaluateDelayed("evaluateJavaScriptFinishing();", 2000);
                break;
            case STATE_EPIC_CLICK_FETCH:
                evaluateDelayed("evaluateJavaScriptCreating();", 2000);
                break;
            case STATE_EPIC_NOT_FIND_IFRAME:
                evaluateDelayed("evaluateJavaScriptCreating();", 2000);
                break;
            case STATE_EPIC_NOT_FIND_ORDER:
                evaluateDelayed("evaluateJavaScriptCreating();", 2000);
                break;
            case STATE_EPIC_FIND_BIRTHDAY_CONTINUE:
                break;
            case STATE_EPIC_FIND_BIRTHDAY:
                break;
            // FIND_SUCCESS and FIND_ALREADY_DONE both move to the next Epic URL. They differ only
            // once the list is exhausted: the former shows a success dialog, the latter a failure
            // dialog.
            case STATE_EPIC_FIND_SUCCESS:
                nextEpicGame(u -> reportSuccess(u));
                break;
            case STATE_EPIC_FIND_ALREADY_DONE:
                nextEpicGame(u -> reportFailure(u));
                break;
            case STATE_EPIC_NOT_FIND_ANYTHING:
                // Before any login click the seeking function is retried; after one, the creating
                // function runs instead.
                if (loginClicked) {
                    evaluateDelayed("evaluateJavaScriptCreating();", 2000);
                } else {
                    evaluateDelayed("evaluateJavaScriptSeeking();", 2000);
                }
                break;
            case STATE_STEAM_ERR_DONE:
                ResultDialog.showByType(
                        -1,
                        UiUtils.getStringById(AppContextProvider.getAppContext(), R.string.xjy_fail_title_1)
                );
                break;
            case STATE_STEAM_DONE:
                ResultDialog.showByType(0, null);
                break;
        }
    }

    /**
     * Posts to the main thread; the target Web is resolved only when the delay ends.
     */
    private static void evaluateDelayed(@NonNull String js, long delayMillis) {
        MainThread2.getInstance().postDelayed(() -> {
                    evaluateScript(js);
                }
                , delayMillis
        );
    }

    /**
     * For other platforms the empty name is reached only if the parameters change during
     * loadJsIfSupported's 500 ms wait.
     */
    private static String getJsAssetName() {
        if (isEpicPlatform()) {
            return "xijiayi/epic.js";
        } else if (isSteamPlatform()) {
            return "xijiayi/steam.js";
        }
        return "";
    }

    private static boolean shouldLoadJs(String url) {
        boolean match = isEpicPlatform() || isSteamPlatform();
        XJYHelper.logInfo(String.format("should load xjy js:%s of [%s]", match, url));
        return match;
    }

    /**
     * Lint-only constraint on onJsState's argument; the compiler accepts any String.
     */
    @StringDef({
            STATE_EPIC_FIND_BIRTHDAY,
            STATE_EPIC_FIND_BIRTHDAY_CONTINUE,
            STATE_EPIC_CLICK_BIRTHDAY_CONTINUE,
            STATE_EPIC_CLICK_FETCH,
            STATE_EPIC_FIND_ALREADY_DONE,
            STATE_EPIC_FIND_LOGIN,
            STATE_EPIC_CLICK_LOGIN,
            STATE_EPIC_NOT_FIND_ANYTHING,
            STATE_EPIC_CLICK_ORDER,
            STATE_EPIC_NOT_FIND_ORDER,
            STATE_EPIC_NOT_FIND_IFRAME,
            STATE_EPIC_FIND_SUCCESS,
            STATE_EPIC_NOT_FIND_SUCCESS,
            STATE_STEAM_PARAM_ERROR,
            STATE_STEAM_LOGIN,
            STATE_STEAM_ERROR,
            STATE_STEAM_CATCH,
            STATE_STEAM_START,
            STATE_STEAM_ERR_DONE,
            STATE_STEAM_DONE
    })
    public @interface XJYState {

    }
}
