/*
 * Hosts an H5 game page and talks to it in both directions. The page calls setNeedReAuthForH5Game
 * on the webapp bridge to raise needReAuth, which callers read and reset. When AppCacheDir is
 * enabled, loadUrl arms a timeout of 10000L under KEY_H5_GAME_LOAD whose callback shows the
 * loading view through H5GamePresenter. onPageLoad cancels that timeout and hides the loading
 * view. The remaining methods call named JavaScript functions on the page through loadJavascript.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;

import com.brisario.viewcommon.utils.TimeoutUtil;
import com.brisario.viewcommon.view.CustomWebView;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.Callback;
import com.dalvolin.common.thread.ThreadHelper;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 自定义WebView: H5游戏
 */
public class WebH5Game extends Web {

    /**
     * volatile because the bridge method runs on a WebView JavaScript thread, while readers check
     * the flag from other threads.
     */
    private volatile boolean needReAuth;
    private final Callback<?> authCallback = (param) -> {
        onAuthCallback(param);
    };

    public WebH5Game(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private static void onAuthCallback(Object param) {
        H5GamePresenter.getInstance().setLoadingVisible(true);
    }

    //------------------------------
    // Web的必要方法

    @Override
    public void addJavascriptBridge(@NonNull CustomWebView view) {
        class H5GameJsInterface extends JsInterface {
            @JavascriptInterface
            public void setNeedReAuthForH5Game() {
                needReAuth = true;
            }
        }
        view.addJavascriptInterface(new H5GameJsInterface(), "webapp");
    }

    @Override
    public void loadUrl(@NonNull String url, @Nullable WebCallback callback) {
        if (AppCacheDir.getInstance().isEnabled()) {
            // Scheduled under the same key that onPageLoad cancels, so the callback fires only if
            // no page load is reported first.
            TimeoutUtil.scheduleTimeout(TimeoutUtil.KEY_H5_GAME_LOAD, 10000L, authCallback);
        }
        loadUrlInternal(url, null, null, callback);
    }

    @Override
    public void onPageClose() {
        H5GamePresenter.getInstance().loadDefaultPage();
    }

    @Override
    public void onPageLoad(String url, @PageEvent int event) {
        TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_H5_GAME_LOAD);
        H5GamePresenter.getInstance().setLoadingVisible(false);
        super.onPageLoad(url, event);
    }

    public void onPageReady() {
    }

    //------------------------------
    // 一些特定方法

    public boolean isNeedReAuth() {
        return needReAuth;
    }

    public void clearNeedReAuth() {
        needReAuth = false;
    }

    public void pushLocalGameList() {
        // Builds the JSON on a named ThreadHelper task instead of the calling thread, then hands
        // it to the page.
        ThreadHelper.execute("push-local-game-list", this::evaluatePushLocalGameList);
    }

    private void evaluatePushLocalGameList() {
        String json = DisplayGameListManager.getInstance().getWebGamesJson(context);
        // The JSON is embedded as a quoted, escaped string argument of the page's pushLocalGameList.
        loadJavascript(String.format("javascript:pushLocalGameList(%s)", JSONObject.quote(json)));
    }

    /** Shows the page's tab with the given id. */
    public void setCurrentPage(int tabId) {
        // Locale.ROOT keeps %d in ASCII digits whatever the device locale.
        loadJavascript(String.format(Locale.ROOT, "javascript:setCurrentPage(%d)", tabId));
    }

    /** Hands the page the game's server list (JSON) to pick from. */
    public void loadServerList(String serverList) {
        // quote wraps the list as a JavaScript string literal, so the page receives a string, not
        // a parsed object.
        loadJavascript(String.format("javascript:loadServerList(%s)", JSONObject.quote(serverList)));
    }

    public void reportEntry(@NonNull String entry) {
        loadJavascript(String.format("javascript:reportEntryFromEvent('%s')", entry));
    }
}
