package com.pelnefen.game.base.view.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    /** The tab already selected was tapped again. */
    void onTabReselect(int position);
}
