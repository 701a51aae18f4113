package com.vallavan.lib.leto.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallavan.lib.leto.config.AppConfig;

/** Keeps a mini game's pages in their own web view: links load in place. */
public class PageWebViewClient extends WebViewClient {

    protected final AppConfig appConfig;

    public PageWebViewClient(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
