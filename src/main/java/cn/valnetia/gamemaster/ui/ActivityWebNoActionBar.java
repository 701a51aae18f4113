/*
 * Base class for web screens that use a toolbar inside their own layout instead of the activity
 * action bar. initActionBar sets the title, hides the toolbar when showActionBar is false, and
 * inflates the subclass layout into a ViewStub. It then calls initViews, so subclass views exist
 * by that point. Events from the page can hide the toolbar, close the screen, or route a back
 * press to the subclass's handleBackPress.
 */
package cn.valnetia.gamemaster.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.view.Web;

public abstract class ActivityWebNoActionBar extends ActivityWeb {
    private final NoActionBarWebCallback webCallback = new NoActionBarWebCallback();

    /**
     * Assigned in initActionBar and read later by the web callback's hideToolbar.
     */
    private View toolbar;

    @Override
    protected Web.WebEvents getWebCallback() {
        return webCallback;
    }

    @Override
    protected View getActionBarView() {
        return findViewById(R.id.h5_toolbar);
    }


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_web_no_action_bar);
    }

    @Override
    protected View initActionBar() {
        toolbar = findViewById(R.id.h5_toolbar);
        TextView title = toolbar.findViewById(R.id.text_title);
        title.setText(getTitleRes());
        if (!showActionBar()) {
            toolbar.setVisibility(View.GONE);
        }

        ViewStub stub = findViewById(R.id.custom_stub);
        stub.setLayoutResource(getLayoutRes());
        // A ViewStub can be inflated only once, so this method must run a single time per
        // activity.
        stub.inflate();
        initViews();
        return toolbar;
    }

    protected abstract void initViews();


    @Override
    public void onBackPressed() {
        // The web view gets the first chance at a back press. If it handles it, the activity stays
        // open.
        if (webView.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    protected abstract boolean handleBackPress();

    protected abstract int getTitleRes();

    /** Whether the toolbar shows; false for a page that draws its own header. */
    protected boolean showActionBar() {
        return true;
    }

    /**
     * Layout placed into the stub. Subclasses may return their own.
     */
    protected int getLayoutRes() {
        return R.layout.activity_web_view;
    }

    private final class NoActionBarWebCallback implements Web.WebEvents {

        @Override
        public void hideToolbar() {
            toolbar.setVisibility(View.GONE);
        }


        @Override
        public void onReady() {
        }

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public boolean onBackIntercepted() {
            return handleBackPress();
        }

    }
}
