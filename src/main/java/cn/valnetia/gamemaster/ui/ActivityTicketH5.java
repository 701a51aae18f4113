/*
 * Ticket-grabbing web page on ActivityWebNoActionBar, with its own layout and the toolbar hidden.
 * reloadPage hides the error layout, shows the web view and asks TicketLoader to load through the
 * shared callback. Load failure and network errors hide the error layout and call loadUrl. A
 * server error hides the web view and shows the error layout, whose refresh button reloads. A back
 * press intercepted by the web page also reloads.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.net.ticket.TicketLoader;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class ActivityTicketH5 extends ActivityWebNoActionBar {

    /**
     * One callback instance, reused for every TicketLoader.load call.
     */
    private final TicketWebCallback ticketCallback = new TicketWebCallback();

    private View errorView;

    @Override
    protected boolean handleBackPress() {
        reloadPage();
        return true;
    }

    @Override
    protected void initViews() {
        errorView = findViewById(R.id.layout_server_exception);
        findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadPage();
            }
        });
    }

    @Override
    protected void reloadPage() {
        super.reloadPage();
        UiUtils.setVisibilitySafe(errorView, View.GONE);
        UiUtils.setVisibilitySafe(webView, View.VISIBLE);
        TicketLoader.load(ticketCallback);
    }

    private void hideErrorAndReload() {
        UiUtils.setVisibilitySafe(errorView, View.GONE);
        loadUrl();
    }

    /**
     * Starts this screen with the page address under the "url" extra.
     */
    public static void openTicketPage(Context context, String url) {
        Intent intent = new Intent(context, ActivityTicketH5.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleRes() {
        return R.string.text_title_grab_ticket;
    }

    @Override
    protected boolean showActionBar() {
        return false;
    }


    private final class TicketWebCallback extends TicketLoader.TicketLoadCallback {

        TicketWebCallback() {
        }


        @Override
        protected void onLoadFailed() {
            // A result may arrive after the screen began finishing. In that case it is ignored.
            if (isActivityGone()) {
                return;
            }
            hideErrorAndReload();
        }

        @Override
        protected void onNetworkError() {
            if (isActivityGone()) {
                return;
            }
            hideErrorAndReload();
        }

        @Override
        protected void onServerError() {
            if (isActivityGone()) {
                return;
            }
            ActivityTicketH5.this.resumeWebView();
            UiUtils.setVisibilitySafe(ActivityTicketH5.this.webView, View.GONE);
            UiUtils.setVisibilitySafe(errorView, View.VISIBLE);
        }


        private boolean isActivityGone() {
            return ActivityTicketH5.this.isFinishing();
        }

    }

    /**
     * Inflated by the base class into custom_stub before initViews runs, so
     * layout_server_exception and button_refresh can be found there.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ticket_h5;
    }
}
