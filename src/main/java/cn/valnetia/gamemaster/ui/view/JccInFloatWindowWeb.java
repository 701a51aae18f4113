package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The line-up detail page inside the auto-chess float panel. The overlay window stays up while the
 * page is hidden, so the page only runs while it is shown.
 */
public class JccInFloatWindowWeb extends Web {

    public JccInFloatWindowWeb(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageVisible(boolean visible) {
        if (webView == null) {
            return;
        }
        if (visible) {
            webView.onResume();
        } else {
            webView.onPause();
        }
    }

    public void loadPage(@NonNull String url, @Nullable WebCallback callback) {
        setPageVisible(true);
        load(url, callback);
    }
}
