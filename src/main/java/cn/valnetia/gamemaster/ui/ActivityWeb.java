/*
 * Hosts a Web view that loads a URL given in the launching intent, either directly or through a
 * proxy. The action bar's title tap acts like back, and its right button can share, close the page
 * or be hidden. onCreate sets the layout before the base onCreate, then initWebView reads the
 * extras and loads the page. Subclasses change the behaviour by overriding the protected hooks.
 * The static starters write the "url", "title", "closeCtl", "share_switch" and proxy extras that
 * readIntentExtras reads back. Leaving by back, title tap or close all go through the same reauth
 * check.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;

/**
 * 显示web内容的界面
 */
public class ActivityWeb extends ActivityBase {

    /**
     * This callback ignores every page event and returns false from onRetry. It is used unless
     * getWebCallback is overridden.
     */
    private final DefaultWebCallback callback = new DefaultWebCallback();

    /**
     * Assigned in initWebView and null before it, which is why onDestroy checks it.
     */
    protected Web webView;

    /**
     * Assigned only in createActionBar. A subclass that overrides createActionBar leaves it null,
     * and readIntentExtras then skips the button setup.
     */
    private TextView rightButton;

    private String url;

    /** Proxy the page's requests go through; empty or null: directly. */
    private String proxyHost;
    /**
     * Read from the "proxy_port" extra as a string, and only used when proxyHost is non-empty.
     */
    private String proxyPort;
    /**
     * First tells the page to share through triggerShare, then opens the share dialog with the
     * invite origin.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.triggerShare();
            ShareDialog.showFrom(ActivityWeb.this, ShareOrigin.SHARE_FROM_INVITE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the Tencent SDK with no listener, so results from its
        // flows that the page starts get processed.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate runs and the page is loaded after it.
        // Subclasses overriding setContentLayout keep that order.
        setContentLayout();
        super.onCreate(savedInstanceState);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected View createActionBar() {
        // The base bar comes through the overridable getActionBarView hook, and both the right
        // button and the title are looked up inside it.
        View actionBar = getActionBarView();
        rightButton = actionBar.findViewById(R.id.text_right_button);
        View titleTv = actionBar.findViewById(R.id.text_title);
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap behaves like back: it steps through the page history first and
                // leaves only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    clearWebCache();
                    finish();
                }
            }
        });

        return actionBar;
    }

    /**
     * Share takes priority over close. With both flags true only share is shown, and with neither
     * the button is hidden.
     */
    protected void setupRightButton(@NonNull TextView rightBtn, boolean shareEnabled,
                                    boolean closeEnabled) {
        if (shareEnabled) {
            rightBtn.setText(R.string.action_bar_activity_web_share);
            rightBtn.setOnClickListener(shareClickListener);
        } else if (closeEnabled){
            showCloseButton();
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses return false to show the content without loading the url.
     */
    protected boolean shouldLoadUrl() {
        return true;
    }

    private void initWebView() {
        readIntentExtras();

        // The view is looked up only after readIntentExtras has run, so an override of
        // readIntentExtras must not use webView.
        webView = findViewById(R.id.img_view_ad);
        if (shouldLoadUrl()) {
            loadUrl();
        } else {
            loadWithoutUrl();
        }
    }

    protected void loadUrl() {
        // The host alone decides the path: a port without a host is ignored.
        if (TextUtils.isEmpty(proxyHost)) {
            webView.loadUrl(url, false, getWebCallback());
        } else {
            webView.loadWithProxy(url, proxyHost, proxyPort, getWebCallback());
        }
    }

    /** Loads the page again. */
    protected void reloadPage() {
        loadUrl();
    }

    protected void loadWithoutUrl() {
        webView.showContent();
    }

    /**
     * Unlike loadWithoutUrl, this only shows the content when the web view has already created it.
     */
    protected void resumeWebView() {
        webView.showContentIfCreated();
    }

    protected View getActionBarView() {
        return super.createActionBar();
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected int getActionBarLayoutResId() {
        return R.layout.action_bar_for_activity_web;
    }

    /**
     * Subclasses override this to receive page events; the default ignores them.
     */
    protected Web.WebCallback getWebCallback() {
        return callback;
    }

    /**
     * 可以根据需要读出传入的参数
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing or empty title leaves the existing title unchanged.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        url = intent.getStringExtra("url");
        proxyHost = intent.getStringExtra("proxy_host");
        proxyPort = intent.getStringExtra("proxy_port");

        // Both flags default to false, so an intent without them ends with the right button
        // hidden.
        boolean shareSwitch = intent.getBooleanExtra("share_switch", false);
        boolean showCloseBtn = intent.getBooleanExtra("closeCtl", false);
        if(rightButton != null) {
            setupRightButton(rightButton, shareSwitch, showCloseBtn);
        }
    }

    private void showCloseButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.action_bar_activity_web_close);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearWebCache();
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            clearWebCache();
            super.onBackPressed();
        }
    }

    /**
     * Runs Web's reauth only while it is flagged as needed, then clears the flag so later exits
     * don't repeat it.
     */
    private void clearWebCache() {
       if (Web.isReAuthNeeded()) {
            Web.reAuth();
            Web.clearReAuthNeeded();
        }
    }

    /**
     * 启动运行web界面
     *
     * @param context 作为启动来源的上下文
     * @param url 待显示的网页地址
     * @param showCloseBtn 是否添加返回提示显示
     */
    public static void startWebPage(@NonNull Context context, @NonNull String url,
                                    @StringRes int titleId, boolean showCloseBtn) {
        launchWebPage(context, url, ActivityWeb.class, titleId, showCloseBtn);
    }

    /**
     * 启动运行web界面
     *
     * @param context 作为启动来源的上下文
     * @param url 待显示的网页地址
     * @param pageClass 待显示网页界面实现
     */
    public static void startWebPageWithClass(@NonNull Context context, @NonNull String url,
                                    @NonNull Class pageClass,@StringRes int titleId) {
        launchWebPage(context, url, pageClass, titleId, false);
    }

    private static void launchWebPage(@NonNull Context context, @NonNull String url,
                                      @NonNull Class pageClass, int titleId, boolean isCloseBtn) {
        Intent intent = new Intent(context, pageClass);
        intent.putExtra("url", url);
        // A titleId of 0 or less skips the string lookup and adds no title, leaving the page with
        // its default title.
        final String title = (titleId > 0) ? UiUtils.getString(context, titleId) : "";
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // This path never sets "share_switch", so pages started here show close or nothing, never
        // share.
        intent.putExtra("closeCtl", isCloseBtn);
        context.startActivity(intent);
    }

    /**
     * The only starter that sets "share_switch" and expects a result back under requestCode.
     */
    public static void startWebPageForResult(@NonNull Activity activity, @NonNull String url,
                                             @NonNull Class pageClass, @Nullable String title,
                                             int requestCode, boolean showCloseBtn, boolean showShareBtn) {
        Intent intent = new Intent(activity, pageClass);
        intent.putExtra("url", url);
        intent.putExtra("closeCtl", showCloseBtn);
        intent.putExtra("share_switch", showShareBtn);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the page in pageClass with its requests going through the given proxy (an empty host:
     * directly).
     */
    public static void openWebViewForRequestWithProxy(@NonNull Activity activity, @NonNull Class pageClass,
                                                      @NonNull String url, @Nullable String proxyHost,
                                                      @Nullable String proxyPort, @Nullable String title,
                                                      boolean showCloseBtn) {
        // A null host or port is stored as a null extra and read back as null, which gives a
        // direct load.
        Intent intent = new Intent(activity, pageClass);
        intent.putExtra("url", url);
        intent.putExtra("proxy_host", proxyHost);
        intent.putExtra("proxy_port", proxyPort);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("closeCtl", showCloseBtn);
        activity.startActivity(intent);
    }

    private final class DefaultWebCallback implements Web.WebCallback {

        @Override
        public void onPageStarted(String url) {
            // ignore
        }

        @Override
        public void onPageFinished(@NonNull Web web, String url) {
            // ignore
        }

        @Override
        public void onPageClose(String url) {
            // ignore
        }

        @Override
        public boolean onRetry() {
            return false;
        }
    }
}
