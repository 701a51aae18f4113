package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * A list screen: the subclass names its layout, which holds the list (android:id/list), and its
 * title.
 */
public abstract class BaseLayoutActivity extends ActivityBase {

    protected ListView listView;

    /**
     * A list with an empty hint (android:id/empty), for screens that name no layout of their own.
     */
    protected int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        listView = findViewById(android.R.id.list);
    }

    protected void setTitleText(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Shows the hint in place of the (empty) list.
     */
    protected void showEmptyHint(String hint) {
        TextView hintView = findViewById(android.R.id.empty);
        hintView.setText(hint);
        listView.setEmptyView(hintView);
    }
}
