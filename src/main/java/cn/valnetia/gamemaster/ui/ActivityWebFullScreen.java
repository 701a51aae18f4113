/*
 * Shows the web page full screen with no action bar, started for a result with no title, share or
 * close button.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

public class ActivityWebFullScreen extends ActivityWeb {

    public static void startFullScreenWebPage(@NonNull Activity activity,
                                              @NonNull String url, int requestCode) {
        startWebPageForResult(activity, url, ActivityWebFullScreen.class,
                null, requestCode, false, false);
    }

    /**
     * Because this never calls the parent's createActionBar, rightButton stays null and the right
     * button setup is skipped.
     */
    @Override
    protected View createActionBar() {
        // do not show ActionBar
        return null;
    }
}
