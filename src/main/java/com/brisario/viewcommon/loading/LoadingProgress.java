package com.brisario.viewcommon.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The turning loading indicator: shown and turning between startLoading and stopLoading.
 */
public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context) {
        this(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        setVisibility(GONE);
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
