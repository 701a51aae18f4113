package com.vallavan.lib.leto.utils;

import android.view.View;
import android.view.ViewGroup;

/** Moves a view by its left and top margins (the coin float being dragged). */
public class MarginLayoutAnimator {

    private final View view;
    private final ViewGroup.MarginLayoutParams params;

    public MarginLayoutAnimator(View view, ViewGroup.MarginLayoutParams params) {
        this.view = view;
        this.params = params;
    }

    public void setTranslation(float x, float y) {
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        view.setLayoutParams(params);
    }
}
