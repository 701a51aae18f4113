/*
 * Grid layout manager whose vertical scrolling can be switched off at run time, for example to let
 * an enclosing scroll view handle the drag.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class NoScrollGridLayoutManager extends GridLayoutManager{

	private boolean scrollEnabled = true;

	public NoScrollGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public NoScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public NoScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setScrollEnabled(boolean flag){
		this.scrollEnabled = flag;
	}

	@Override
	public boolean canScrollVertically() {
		// Vertical scroll is allowed only when enabled and the grid itself scrolls vertically;
		// horizontal scrolling is unaffected.
		return scrollEnabled && super.canScrollVertically();
	}
}
