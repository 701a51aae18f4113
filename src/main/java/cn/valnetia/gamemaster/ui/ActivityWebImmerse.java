package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Web page drawn under a transparent status bar, without the action bar.
 */
public class ActivityWebImmerse extends ActivityWeb {

    /**
     * Whether the status bar draws light text (for dark pages). Read by the next page that opens.
     */
    public static boolean lightText;

    public static void open(@NonNull Activity activity, @NonNull String url, boolean lightText, int requestCode) {
        ActivityWebImmerse.lightText = lightText;
        startWebPageForResult(activity, url, ActivityWebImmerse.class, null, requestCode, false, false);
    }

    @Override
    protected View createActionBar() {
        return null;
    }

    @Override
    protected void loadUrl() {
        initWeb();
        super.loadUrl();
    }

    /**
     * Lays the page out under the status bar before it loads.
     */
    public void initWeb() {
        Window window = getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!lightText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
