/*
 * A WebView that swallows any exception thrown while setting the over-scroll mode, leaving the
 * mode as the superclass left it; otherwise it behaves as a plain WebView.
 */
package com.brisario.viewcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public class CustomWebView extends WebView {
    public CustomWebView(@NonNull Context context) {
        super(context);
    }

    public CustomWebView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
        }
    }
}
