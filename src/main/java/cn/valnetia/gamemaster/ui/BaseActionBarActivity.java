package cn.valnetia.gamemaster.ui;

import android.view.LayoutInflater;
import android.view.View;

import cn.valnetia.gamemaster.R;

/**
 * A screen whose action bar is a header view: the layout named by getActionBarLayoutId, built by
 * createHeaderView, which subclasses extend to wire their own header buttons (for example the
 * report page's instructions link).
 */
public class BaseActionBarActivity extends ActivityBase {

    /** Layout of the header view; the plain action bar by default. */
    protected int getActionBarLayoutId() {
        return R.layout.action_bar;
    }

    /** Inflates the header layout; subclasses call this and then set up their own views. */
    protected View createHeaderView() {
        return LayoutInflater.from(this).inflate(getActionBarLayoutId(), null, false);
    }

    @Override
    protected int getActionBarLayoutResId() {
        return getActionBarLayoutId();
    }

    @Override
    protected View createActionBar() {
        return createHeaderView();
    }
}
