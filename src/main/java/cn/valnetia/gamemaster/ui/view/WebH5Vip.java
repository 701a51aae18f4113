/*
 * Hosts a VIP H5 page. A webapp bridge lets the page raise needReAuth, which callers read and
 * clear, and the other methods call named JavaScript functions on the page or load a new URL.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisario.viewcommon.view.CustomWebView;
import com.dalvolin.common.DalvolinLog;

public class WebH5Vip extends Web {
    private static final String TAG = "DalvolinVipH5";
    /**
     * volatile since the bridge method runs on a WebView JavaScript thread, not the thread that
     * reads the flag.
     */
    private volatile boolean needReAuth;

    public WebH5Vip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addJavascriptBridge(@NonNull CustomWebView view) {
        class H5VipJsInterface extends JsInterface {

            @JavascriptInterface
            public void setNeedReAuthForH5Vip() {
                needReAuth = true;
            }
        }
        view.addJavascriptInterface(new H5VipJsInterface(), "webapp");
    }

    public boolean isNeedReAuth() {
        return needReAuth;
    }

    public void clearNeedReAuth() {
        needReAuth = false;
    }

    public void showVipTab(String vipPageTabName) {
        // Logs the tab name under TAG, then calls onTabChangeToVip with the name inside single
        // quotes.
        DalvolinLog.debug(TAG, String.format("Web onTabChangeToVip vipPageTabName:%s", vipPageTabName));
        loadJavascript(String.format("javascript:onTabChangeToVip('%s')", vipPageTabName));
    }

    public void reportEntry(@NonNull String entry) {
        loadJavascript(String.format("javascript:reportEntryFromEvent('%s')", entry));
    }

    /**
     * Opens the VIP page of a product type (VipH5Presenter.buildPageUrl).
     */
    public void loadProductPage(String url) {
        loadUrl(url);
    }
}
