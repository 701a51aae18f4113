package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

/**
 * A list screen: the subclass names its layout, which holds the list (android:id/list), and its
 * title.
 */
public abstract class BaseLayoutActivity extends ActivityBase {

    protected ListView listView;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        listView = findViewById(android.R.id.list);
    }

    protected void setTitleText(int titleResId) {
        setTitle(titleResId);
    }
}
