package com.vallavan.lib.leto.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A web view of the mini-game runtime (a page or the service), with scripts and DOM storage on. */
public class LetoWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public LetoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** The view's name in the runtime's logs. */
    public String getViewName() {
        return "LetoWebView";
    }
}
