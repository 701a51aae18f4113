/*
 * Swipe-menu list that measures at the full height of its rows so it can sit inside a scrolling
 * parent.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brisario.viewcommon.swipemenulistview.SwipeMenuListView;

public class NoScrollSwipeMenuListView extends SwipeMenuListView
{
	public NoScrollSwipeMenuListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollSwipeMenuListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit makes ListView measure every row and take their total height;
		// shifting by 2 keeps the size within the 30 bits a MeasureSpec leaves beside its mode.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
