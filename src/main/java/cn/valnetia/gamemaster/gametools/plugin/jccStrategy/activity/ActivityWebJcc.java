/*
 * Web page for the lineup database with a centered-title action bar, whose back image gets the
 * base class's shared listener. H5Callback logs page start, finish and close, and on each finished
 * page it hands the WebView and URL to JccJSHelper.handleDataBaseJS. JccJSHelper.clear runs when
 * the activity is destroyed, after super.onDestroy, which resets the helper state set before this
 * page opened.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccJSHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.view.Web;

public class ActivityWebJcc extends ActivityWeb {

    private static final String TAG_SUB = "ActivityWebJcc";

    /**
     * One callback instance per activity, returned each time the base class asks for it.
     */
    private final H5Callback h5Callback = new H5Callback();

    @Override
    protected int getActionBarLayoutResId() {
        return R.layout.center_title_action_bar;
    }

    @Override
    protected Web.WebCallback getWebCallback() {
        return h5Callback;
    }

    @Override
    protected View initActionBar() {
        View actionBarView = initActionBarView();
        // The back listener is attached only when the base class produced an action bar view.
        if(actionBarView != null) {
            ImageView back = actionBarView.findViewById(R.id.action_bar_back);
            setOnClickListener(back, listener);
        }
        return actionBarView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JccJSHelper.clear();
    }

    /**
     * Static, so it keeps no reference to the activity; it only logs and forwards to JccJSHelper.
     */
    private static final class H5Callback implements Web.WebCallback {

        @Override
        public void onPageStarted(String url) {
            JccUtils.log(String.format("[%s] - load url call back:[onPageStarted] of [%s]", TAG_SUB, url));
        }

        @Override
        public void onPageFinished(@NonNull Web web, String url) {
            JccUtils.log(String.format("[%s] - load url call back:[onPageFinished] of [%s]", TAG_SUB, url));
            JccJSHelper.handleDataBaseJS(web, url);
        }

        @Override
        public void onPageClose(String url) {
            JccUtils.log(String.format("[%s] - load url call back:[onPageClose] of [%s]", TAG_SUB, url));
        }

        @Override
        public boolean onRetry() {
            return false;
        }
    }
}
