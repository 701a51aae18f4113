/*
 * Gives ActivityBase a centered-title action bar layout and attaches the inherited listener to
 * that bar's back image.
 */
package cn.valnetia.gamemaster.ui;

import android.view.View;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;

// 居中标题的布局
public class ActivityCenterTitleBase extends ActivityBase {

    @Override
    protected int getActionBarLayoutResId() {
        return R.layout.center_title_action_bar;
    }

    @Override
    protected View initActionBar() {
        View mActionBarView = initActionBarView();
        // Skips the wiring when initActionBarView returns no view; in that case null is returned
        // as is.
        if(mActionBarView != null) {
            ImageView back = mActionBarView.findViewById(R.id.action_bar_back);
            setOnClickListener(back, listener);
        }
        return mActionBarView;
    }

}
