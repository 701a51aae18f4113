package com.vallavan.lib.leto.main;

import android.os.Bundle;
import android.webkit.WebView;

/** The payment server's cash-desk page ("url" extra); refresh loads it again after a sign-in. */
public class WebPayActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void refresh() {
        webView.reload();
    }
}
