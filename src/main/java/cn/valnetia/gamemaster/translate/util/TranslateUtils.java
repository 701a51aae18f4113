package cn.valnetia.gamemaster.translate.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.net.http.HttpRequestSender;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.translate.screenrecord.TranslateScreenOperator;
import cn.valnetia.gamemaster.translate.ui.FloatTranslateView;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dalvolin.logging.SdkLog;

/**
 * Screen translation: one round takes a screenshot, sends it to the translate server and hands the
 * server's answer to the listener of the float ball. Also keeps the round's state and the
 * translate reports. Main thread only.
 */
public final class TranslateUtils {

    private static final String LOG_TAG = "DalvolinTranslate";

    private static final long TIMEOUT_MS = 15000L;

    /** Wait before asking again for a shot the projection was not ready for. */
    private static final long RETRY_DELAY_MS = 300L;

    public interface ResultListener {
        void onResult(int code, @Nullable String result);
    }

    @Nullable
    private static ResultListener resultListener;

    private static boolean translating;

    @Nullable
    private static String currentGameName;

    /** Games the server answered as not translatable, by name, for this run of the app. */
    private static final Set<String> excludedGames = new HashSet<>();

    private static int translateCount;

    private static long roundStart;

    private TranslateUtils() {
    }

    /**
     * Translation was switched on from the tool page: the float ball is up, so the page goes to
     * the background and the user is back in the game.
     */
    public static void onTranslateOpened(@NonNull Activity activity) {
        activity.moveTaskToBack(true);
    }

    /**
     * Overlay windows start below the status bar while screenshots start at the screen's edge; full
     * screen overlays move out by this many px to line up with the screenshot.
     */
    public static int getOffscreenOffset() {
        Resources resources = AppMain.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isTranslating() {
        return translating;
    }

    public static void setCurrentGameName(@Nullable String gameName) {
        currentGameName = gameName;
    }

    public static boolean isGameExcluded() {
        return currentGameName != null && excludedGames.contains(currentGameName);
    }

    public static boolean isSystemExcluded() {
        return !DalvolinEnvUtils.isSystemSupported();
    }

    /**
     * Counts the finished rounds; a game the server refused stays refused for the rest of the run.
     */
    public static void recordTranslateResult(int code) {
        translateCount++;
        if (code == FloatTranslateView.RESULT_GAME_EXCLUDED && currentGameName != null) {
            excludedGames.add(currentGameName);
        }
        SdkLog.logDebug("[%s] - result %s, rounds %s", LOG_TAG, code, translateCount);
    }

    @NonNull
    public static String getFailReason(int code) {
        switch (code) {
            case FloatTranslateView.RESULT_BLACKLISTED:
                return "blacklisted";
            case FloatTranslateView.RESULT_NOT_GAME:
                return "not_game";
            case FloatTranslateView.RESULT_NO_PERMISSION:
                return "no_permission";
            case FloatTranslateView.RESULT_THROTTLED:
                return "too_frequent";
            case FloatTranslateView.RESULT_FAILED:
                return "translate_failed";
            case FloatTranslateView.RESULT_NOT_CREDITED:
                return "not_credited";
            case FloatTranslateView.RESULT_GAME_EXCLUDED:
                return "game_excluded";
            case FloatTranslateView.RESULT_SYSTEM_EXCLUDED:
                return "system_excluded";
            default:
                return "unknown";
        }
    }

    public static void reportEvent(@NonNull String event, @NonNull Map<String, String> params) {
        Map<String, String> withGame = new HashMap<>(params);
        withGame.put("game_name", currentGameName);
        SensorsStatistic.trackEventWithMap(event, withGame);
    }

    /**
     * Starts one translation round; its outcome reaches the listener once.
     */
    public static void setResultListener(@NonNull ResultListener listener) {
        resultListener = listener;
        translating = true;
        roundStart = SystemClock.elapsedRealtime();
        takeScreenshot();
    }

    private static void takeScreenshot() {
        TranslateScreenOperator.getInstance().takeScreenshot(AppMain.getContext(), TranslateUtils::onScreenshot);
    }

    private static void onScreenshot(int code, @Nullable byte[] image) {
        // The projection was not ready yet: the operator asks for another shot. A projection that does not come
        // up within the round's time (the consent's projection could not be had) ends the round as failed.
        if (code == TranslateScreenOperator.resultRetry && SystemClock.elapsedRealtime() - roundStart < TIMEOUT_MS) {
            MainThread2.getHandler().postDelayed(TranslateUtils::takeScreenshot, RETRY_DELAY_MS);
            return;
        }
        if (image == null) {
            deliver(FloatTranslateView.RESULT_FAILED, null);
            return;
        }
        URL url;
        try {
            ServerAddress server = AccountApi.getConfig();
            url = new URL(server.scheme, server.host, server.port, String.format(
                    "/api/v1/android/users/%s/screen_translation", UserAuthManager.getUserId()));
        } catch (MalformedURLException e) {
            deliver(FloatTranslateView.RESULT_FAILED, null);
            return;
        }
        HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPost(
                AccountApi.buildAuthHeader(UserAuthManager.getAccelToken()), new TranslateCallback(), url, image),
                TIMEOUT_MS);
    }

    static void deliver(int code, @Nullable String result) {
        translating = false;
        ResultListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onResult(code, result);
        }
    }

    private static class TranslateCallback extends SimpleHttpHandler {

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            if (response.code == 200 && response.body != null) {
                deliver(FloatTranslateView.RESULT_SUCCESS, new String(response.body));
            } else {
                deliver(FloatTranslateView.RESULT_FAILED, null);
            }
        }

        @Override
        protected void onEmptyResponse() {
            deliver(FloatTranslateView.RESULT_FAILED, null);
        }

        @Override
        public void onError(int code, String msg) {
            deliver(code == FloatTranslateView.RESULT_GAME_EXCLUDED ? code : FloatTranslateView.RESULT_FAILED, null);
        }

        @Override
        public void onNetworkError() {
            deliver(FloatTranslateView.RESULT_FAILED, null);
        }
    }
}
