package cn.valnetia.gamemaster.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A web page screen (ActivityWeb) whose subclass sets its own content (initContentView) and its
 * title (initTitle).
 */
public abstract class BaseContentActivity extends ActivityWeb {

    protected abstract void initTitle();

    protected abstract void initContentView();

    @Override
    protected void setContentLayout() {
        initContentView();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
    }
}
