package com.brisario.viewcommon.loading;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * The turning material loading indicator: it turns between startLoading and stopLoading.
 */
public class LoadingProgress extends MaterialHeader {

    public LoadingProgress(Context context) {
        super(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        onUIRefreshBegin(null);
    }

    public void stopLoading() {
        onUIRefreshComplete(null);
    }

    public void start() {
        startLoading();
    }

    public void stop() {
        stopLoading();
    }

    public void startAnimation() {
        startLoading();
    }

    public void stopAnimation() {
        stopLoading();
    }
}
