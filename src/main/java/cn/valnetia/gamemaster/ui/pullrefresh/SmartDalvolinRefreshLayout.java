/*
 * Extends the library's SmartRefreshLayout so that both constructors install a SmartRefreshHeader
 * as the pull-down header, and any layout using this view gets that animated header with no
 * further setup.
 */
package cn.valnetia.gamemaster.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * 自定义下拉刷新组件SmartDalvolinRefreshLayout 继承 SmartRefreshLayout
 * */
public class SmartDalvolinRefreshLayout extends SmartRefreshLayout {

    public SmartDalvolinRefreshLayout(Context context) {
        super(context);
        initHeader();
    }

    public SmartDalvolinRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    private void initHeader() {
        setRefreshHeader(new SmartRefreshHeader(getContext()));
    }
}
