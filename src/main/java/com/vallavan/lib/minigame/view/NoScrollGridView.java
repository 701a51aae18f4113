/*
 * Grid view that measures tall enough to hold every row, so inside a scrolling parent it lays out
 * all its items.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 *
 * 按内容高度完全展开，屏蔽滑动
 */
public class NoScrollGridView extends GridView{
	public NoScrollGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public NoScrollGridView(Context context){
		super(context);
	}
	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can carry, and AT_MOST with it lets the grid take the full height of its rows.
		final int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
